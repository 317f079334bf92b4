/*
 * Resets the shared VideoData and starts FetchVideosTask as soon as it is built. Display then
 * opens MainActivity in online mode.
 */
package com.pelrovan.video_list;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.video_list.config.AppConfig;

public class Video_List {
	static int index;
	Context context;
	
    public Video_List(Context context){
    	this.context = context;
    	
    	
    	index=0;
    	new VideoData(context);
    	VideoData.context=context;
    	VideoData.init();
    	// On HONEYCOMB and later, the thread pool lets the fetch run in parallel with other
    	// AsyncTasks.
    	FetchVideosTask fetchTask = new FetchVideosTask(context,1);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			fetchTask.execute();
    }
    public final void Display(){
		Intent intent = new Intent(this.context,MainActivity.class);
		intent.putExtra("img_name","video_list_ad/img"  + index + ".jpg");
		intent.putExtra("xml_name","xml"+index + ".xml");
		intent.putExtra("identity",identity);
		intent.putExtra("Offline_List",false);
		// A new task is required because the context may be the application context, as in
		// MainActivity's retry.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);
    }

	public static String identity="";
	public static Boolean WasOnlineFirst=false;

	/**
	 * Writes the identity to both AppConfig and the static field that Display sends.
	 */
	public void set_identity(String identity_) {
		AppConfig.identity=identity_;
		identity = identity_;
	}
}
