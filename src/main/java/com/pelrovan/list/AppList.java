/*
 * Starts the background download of the app list and opens the list screen on demand; the identity
 * it stores is a static field shared with AppListActivity, which passes it to ad dialogs.
 */
package com.pelrovan.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pelrovan.Native.AdXmlParser;
import com.pelrovan.Native.XmlDownloadTask;

/**
 * Entry point of the app list ad: the constructor starts downloading the list in the background
 * from the main loop, after set_identity; Display opens AppListActivity over whatever has been
 * parsed so far.
 */
public class AppList {
    /**
     * Static, so the last set_identity call on any instance wins; AppListActivity reads it when it
     * builds a dialog.
     */
    public static String identity = "";
    Context context;

    public AppList(Activity activity) {
        context = activity.getApplicationContext();
        new AdXmlParser(context);
        // Started from the main loop so that set_identity, called right after this, is in the request
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XmlDownloadTask downloadTask = new XmlDownloadTask(context);
                // On Honeycomb and later the pool executor lets this download run alongside other
                // AsyncTasks instead of queueing behind them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    downloadTask.execute();
            }
        });
    }

    public void set_identity(String identity_) {
        identity = identity_;
    }

    public void Display() {
        Intent intent = new Intent(context, AppListActivity.class);
        // The context here is the application context, and starting an activity from it needs a
        // new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
