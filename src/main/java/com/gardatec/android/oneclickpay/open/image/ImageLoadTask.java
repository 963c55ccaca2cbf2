/*
 * Downloads one image by id into the cache directory on a background thread, then on the UI thread
 * decodes and scales it and sets it as the background of the waiting view. doInBackground passes
 * the id to loadImage, which returns {id, local path or null}, and onPostExecute passes that array
 * to showImage. The view comes from the static ImageCache.viewMap, and the drawable is stored in
 * the cache's drawableMap.
 */
package com.gardatec.android.oneclickpay.open.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.gardatec.android.net.HttpDownloader;

import java.io.File;

class ImageLoadTask extends AsyncTask
{
    final ImageCache cache;
    boolean cacheEnabled;
    
    public ImageLoadTask(final ImageCache cache , final boolean enabled)
    {
    	super();
    	this.cacheEnabled = true;
    	this.cache = cache;
    	this.cacheEnabled = enabled;
    }
    
    protected void reportProgress(final Void... values)
    {
    }
    
    protected String[] loadImage(final String... imageIds)
    {
        final String[] result = new String[2];
        final String imageId = imageIds[0];
        Logger.debug("CFT", "LoadImgTask doInBackgrond, imageid = ", imageId);
        // Makes sure cacheDir exists as a directory, deleting a plain file that sits at that path.
        final File dir = new File(this.cache.cacheDir);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        else if (dir != null && !dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
        String path = null;
        try {
            final HttpDownloader downloader = new HttpDownloader(this.cacheEnabled);
            downloader.setSavePath(this.cache.cacheDir, imageId + ".png");
            downloader.download("http://203.0.113.10/images/client/android/" + imageId + ".png");
            // Success is judged by the file existing afterwards, not by the download call.
            final File imageFile = new File(this.cache.cacheDir + imageId + ".png");
            if (imageFile.exists()) {
                path = imageFile.toString();
            }
        }
        catch (Exception ex) {
            path = null;
        }
        result[0] = imageId;
        result[1] = path;
        return result;
    }
    
    protected void showImage(final String[] loaded)
    {
        final String imageId = loaded[0];
        final String path = loaded[1];
        if (path != null) {
            final View view = (View)ImageCache.viewMap.get(imageId);
            final Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null && view != null) {
                final BitmapDrawable bitmapDrawable = new BitmapDrawable(this.cache.context.getResources(), CacheUtil.scaleBitmap(this.cache.context, bitmap));
                this.cache.drawableMap.put(imageId, bitmapDrawable);
                view.setBackgroundDrawable(bitmapDrawable);
            }
            // The view entry is removed once a path exists, even if decoding failed; after a
            // failed download it stays in the map.
            ImageCache.viewMap.remove(imageId);
        }
    }
    
    @Override
    protected Object doInBackground(final Object... array)
    {
        // The params array must be a String[] whose first element is the image id.
        return this.loadImage((String[])array);
    }
    
    @Override
    protected void onPostExecute(final Object o)
    {
        this.showImage((String[])o);
    }
    
    @Override
    protected void onPreExecute()
    {
    }
    
    @Override
    protected void onProgressUpdate(final Object... array)
    {
        this.reportProgress((Void[])array);
    }
}
