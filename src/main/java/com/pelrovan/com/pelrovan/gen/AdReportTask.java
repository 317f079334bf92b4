package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/** Sends an error report (where, error, part) to the ad server; never fails. */
public class AdReportTask extends AsyncTask<String, Void, Void> {
    private final Context context;

    public AdReportTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(String... args) {
        send(context, arg(args, 0), arg(args, 1), arg(args, 2));
        return null;
    }

    /** Starts a report (where, error, part) in the background; a refused start is dropped. */
    public static void report(Context context, String where, String error, String part) {
        try {
            new AdReportTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, where, error, part);
        } catch (Exception ignored) {
        }
    }

    static void send(Context context, String where, String error, String part) {
        try {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("where", where));
            params.add(new Pair<>("error", error));
            params.add(new Pair<>("part", part));
            params.add(new Pair<>("packageName", context.getPackageName()));
            params.add(new Pair<>("adversion", AdDeviceUtils.SdkVersion));
            new HttpRequester().sendRequest(HttpRequester.HttpMethod.POST,
                    AdDeviceUtils.serviceUrl(context, "report/"), null, params);
        } catch (Exception ignored) {
        }
    }

    private static String arg(String[] args, int i) {
        return args != null && args.length > i && args[i] != null ? args[i] : "";
    }
}
