package com.gardatec.android.net;

import android.os.Bundle;

import com.gardatec.android.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands for the payment SDK maker's download library (not to be had): fetches a URL through
 * the HttpClient stand-in (which points the SDK's fixed host at the app's server) and saves the
 * body as dir + fileName; throws when the server gives no file.
 */
public class HttpDownloader {
    private String dir;
    private String fileName;

    public HttpDownloader(boolean useCache) {
    }

    public void setSavePath(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public void download(String url) throws IOException {
        Bundle reply = new HttpClient(false).execute(url);
        if (reply.getInt("op_code") != HttpClient.OP_OK) {
            throw new IOException("download failed: " + url);
        }
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            out.write(reply.getByteArray("data"));
        } finally {
            out.close();
        }
    }
}
