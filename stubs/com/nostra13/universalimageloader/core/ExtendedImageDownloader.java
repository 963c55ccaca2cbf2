package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Stand-in for the image downloader the app carried beside Universal Image Loader (not in any
 * published UIL release): UIL 1.9.5's BaseImageDownloader already loads the http, file, content,
 * assets and drawable URIs it handled.
 */
public class ExtendedImageDownloader extends BaseImageDownloader {

	public ExtendedImageDownloader(Context context) {
		super(context);
	}
}
