package com.gardatec.android.http;

import android.os.Bundle;

import cn.xs8.app.global.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands for the payment SDK maker's HTTP library (not to be had): a plain GET over
 * HttpURLConnection. The reply Bundle holds "op_code" (1 when the server answered 2xx,
 * 2 otherwise) and "data", the body's bytes. The SDK's fixed payment host (203.0.113.x)
 * is the app's one server setting, AppConfig.getServer() (system property xs8.server).
 */
public class HttpClient {
    public static final int OP_OK = 1;
    public static final int OP_FAILED = 2;

    public HttpClient(boolean wifiConnected) {
    }

    public Bundle execute(String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("op_code", OP_FAILED);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(local(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try {
                if (conn.getResponseCode() / 100 == 2) {
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0;) {
                        out.write(buf, 0, n);
                    }
                    bundle.putByteArray("data", out.toByteArray());
                    bundle.putInt("op_code", OP_OK);
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    public Bundle request(String url) {
        return execute(url);
    }

    static String local(String url) {
        return url.replaceFirst("^https?://203\\.0\\.113\\.\\d+/", AppConfig.getServer());
    }
}
