package com.pelrovan.video_list;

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

/**
 * Loads one row's thumbnail from the app's files directory on a background thread. Constructing
 * the object starts the load.
 */
public class ImageLoader {
	public ImageLoader(Context context,ImageView imageView,int position) {
		ThreadPoolExecutor executor;
		LoadImageTask task = new LoadImageTask();
		task.position=position;
		task.imageView = imageView;
		task.context=context;
		BlockingQueue<Runnable> worksQueue = new LinkedBlockingQueue<Runnable>(80);
		// Each ImageLoader builds its own pool, with 60 core threads and a queue of 80, for a
		// single task, and shuts it down so that its thread ends with the task.
		executor = new ThreadPoolExecutor(60,80,10,TimeUnit.SECONDS,worksQueue);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(executor);
		else
			task.execute();
		executor.shutdown();
		
	}
	String getFileName(String url){
		// Keeps the last path segment, e.g. ".../a/b.jpg" gives "b.jpg".
		return url.substring(url.lastIndexOf('/') + 1, url.length());
	}
	private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
	      public ImageView imageView;
	      public Context context;
	      public int position;
	      @Override
	      protected Bitmap doInBackground(Void... params) {
	        Bitmap bitmap = null;
	        
		    // The wait starts at 1 s and grows by 1 s per miss. After n misses the total is
		    // n(n+1)/2 s: 1, 3, 6 s and so on. The loop ends when the file opens, or misses it
		    // once more after FetchVideosTask has finished its downloads.
		    int time=1000;
			File filesDir = context.getFilesDir();
		    File  Fl =  new File(filesDir,"video_list_ad/"+ getFileName(VideoData.imageUrls.get(position)));
	        Boolean load=false;
	        // Wait until the image file exists, sleeping a little longer after each miss
	        while (load==false){
		        boolean lastTry = !FetchVideosTask.downloading;
		        try (FileInputStream streamIn = new FileInputStream(Fl)) {
					 BitmapFactory.Options options1 = new BitmapFactory.Options(); 
					 // Halves each dimension, which decodes a quarter of the pixels.
					 options1.inSampleSize = 2;
					options1.inJustDecodeBounds = false;
			        bitmap = BitmapFactory.decodeStream(streamIn, null, options1);
		        	load=true;
				} catch (IOException e) {
					if (lastTry)
						break;
			        try {
				  		Thread.sleep(time);
				  		time += 1000;
			  		} catch (InterruptedException e1) {
			  			e1.printStackTrace();
			  		}
					e.printStackTrace();
				}
	        }

	        return bitmap;
	      }

	      /**
	       * Runs on the UI thread. If decoding fails, result is null and the placeholder is cleared.
	       */
	      @Override
	      protected void onPostExecute(Bitmap result) {
	        imageView.setImageBitmap(result);
	        super.onPostExecute(result);
	      }
	}
}
