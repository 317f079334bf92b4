package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Uploads the counts held by {@link ClickTracker}'s default store and clears what was sent. */
public class ClickLogTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    public boolean fromNotification = false;

    public ClickLogTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... unused) {
        ClickTracker tracker = new ClickTracker(context);
        Map<String, Integer> counts = tracker.counts();
        if (counts.isEmpty())
            return null;
        List<Pair<String, String>> params = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet())
            params.add(new Pair<>(e.getKey(), String.valueOf(e.getValue())));
        params.add(new Pair<>("packageName", context.getPackageName()));
        params.add(new Pair<>("token_identity", AdDeviceUtils.identity));
        params.add(new Pair<>("adversion", AdDeviceUtils.SdkVersion));
        params.add(new Pair<>("fromNotification", String.valueOf(fromNotification)));
        try {
            new HttpRequester().sendRequest(HttpRequester.HttpMethod.POST,
                    AdDeviceUtils.serviceUrl(context, "clicklog/"), null, params);
            tracker.subtract(counts);
        } catch (Exception e) {
            AdReportTask.send(context, "click log", e.toString(), fromNotification ? "Notification" : "ClickLog");
        }
        return null;
    }
}
