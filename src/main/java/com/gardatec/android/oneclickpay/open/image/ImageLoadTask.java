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
    
    protected String[] loadImage(final String... array)
    {
        final String[] array2 = new String[2];
        final String s = array[0];
        Logger.debug("CFT", "LoadImgTask doInBackgrond, imageid = ", s);
        final File file = new File(this.cache.cacheDir);
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        else if (file != null && !file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
        String string = null;
        try {
            final HttpDownloader downloader = new HttpDownloader(this.cacheEnabled);
            downloader.setSavePath(this.cache.cacheDir, new StringBuilder(String.valueOf(s)).append(".png").toString());
            downloader.download("http://203.0.113.10/images/client/android/" + s + ".png");
            final File file2 = new File(new StringBuilder(String.valueOf(this.cache.cacheDir)).append(s).append(".png").toString());
            if (file2.exists()) {
                string = file2.toString();
            }
        }
        catch (Exception ex) {
            string = null;
        }
        array2[0] = s;
        array2[1] = string;
        return array2;
    }
    
    protected void showImage(final String[] array)
    {
        final String s = array[0];
        final String s2 = array[1];
        if (s2 != null) {
            final View view = (View)ImageCache.viewMap.get(s);
            final Bitmap decodeFile = BitmapFactory.decodeFile(s2);
            if (decodeFile != null && view != null) {
                final BitmapDrawable bitmapDrawable = new BitmapDrawable(this.cache.context.getResources(), CacheUtil.scaleBitmap(this.cache.context, decodeFile));
                this.cache.drawableMap.put(s, bitmapDrawable);
                view.setBackgroundDrawable(bitmapDrawable);
            }
            ImageCache.viewMap.remove(s);
        }
    }
    
    @Override
    protected Object doInBackground(final Object... array)
    {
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
