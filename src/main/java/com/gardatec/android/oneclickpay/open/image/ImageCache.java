/*
 * A process-wide singleton serves icons by image id. A drawable already in drawableMap is set on
 * the view at once. Otherwise the view is parked in the static viewMap under that id and an
 * ImageLoadTask is started for it.
 */
package com.gardatec.android.oneclickpay.open.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Bank icons by image_id: kept in memory once shown, else fetched into the app's cache folder
 * by an ImageLoadTask, which sets the icon on the view waiting for it.
 */
public class ImageCache {
    private static ImageCache instance;
    static Map viewMap = new HashMap();

    final Context context;
    final String cacheDir;
    final Map drawableMap = new HashMap();

    private ImageCache(Context context) {
        // Holding the application context instead of the caller's keeps the singleton from pinning
        // a screen. The files go in a bank_images folder under the app's cache directory.
        this.context = context.getApplicationContext();
        this.cacheDir = context.getCacheDir().getAbsolutePath() + "/bank_images/";
    }

    /**
     * Synchronized so that two threads cannot create two instances. The first caller's context
     * fixes cacheDir for the life of the process.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    public void load(String imageId, ImageView view) {
        Drawable drawable = (Drawable) drawableMap.get(imageId);
        if (drawable != null) {
            view.setBackgroundDrawable(drawable);
            return;
        }
        // There is one parked view per id. A second load of the same id before the first task ends
        // replaces the earlier view.
        viewMap.put(imageId, view);
        new ImageLoadTask(this, true).execute(new String[] { imageId });
    }
}
