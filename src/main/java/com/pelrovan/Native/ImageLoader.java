/*
 * Loads one ad image into an ImageView in the background, waiting if XmlDownloadTask is still
 * writing the file. The constructor starts an ImageLoadTask that reads filesDir/Native plus the
 * last path segment of AdXmlParser.images at the given position. The task retries while a download
 * runs, and onPostExecute sets the bitmap on the UI thread.
 */
package com.pelrovan.Native;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    public ImageLoader(Context appContext,ImageView image, int positon) {
        ImageLoadTask imageLoadTask = new ImageLoadTask();
        imageLoadTask.position = positon;
        imageLoadTask.imageView =image;
        imageLoadTask.context = appContext;
        // Each loader gets its own pool; shutdown right after submitting lets the single task run
        // to completion and then ends the pool's threads.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(60,80,10,TimeUnit.SECONDS,queue);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            imageLoadTask.executeOnExecutor(pool);
        else
            imageLoadTask.execute();
        pool.shutdown();
    }
    /**
     * Returns the text after the last slash, so "a/b/c.png" gives "c.png"; with no slash,
     * lastIndexOf gives -1 and the whole string is returned.
     */
    String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1, url.length());
    }

    private class ImageLoadTask extends AsyncTask<Void,Void,Bitmap>{
        public int position;
        public ImageView imageView;
        public Context context;
        // Waits, with a growing delay, until the downloaded image file appears or the download task has ended without it
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bmp = null;
            int sleepTime = 1000;
            File directory = context.getFilesDir();

            File file = new File(directory, "Native"+"/"+getFileName(AdXmlParser.images.get(position)));

            Boolean fileExist = false;
            // lastTry is captured before the read, so a file finished just as downloading turns
            // false still gets one more attempt. Delays between attempts grow as 1 s, 2 s, 3 s and
            // so on.
            while (fileExist == false) {
                boolean lastTry = !XmlDownloadTask.downloading;
                try (FileInputStream in = new FileInputStream(file)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half width and height, which is a quarter of the pixels; a file
                    // that cannot be decoded yields null but still ends the loop.
                    options.inSampleSize = 2;
                    options.inJustDecodeBounds = false;
                    bmp = BitmapFactory.decodeStream(in, null, options);
                    fileExist = true;
                } catch (IOException e) {
                    if (lastTry)
                        break;
                    try {
                        Thread.sleep(sleepTime);
                        sleepTime = sleepTime + 1000;
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
            return bmp;
        }
        @Override
        protected void onPostExecute(Bitmap bmp){
            imageView.setImageBitmap(bmp);
            super.onPostExecute(bmp);
        }
    }
}
