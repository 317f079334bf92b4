package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** Counts clicks ("click_" + adId) and views ("view_" + adId) in a SharedPreferences store. */
public class ClickTracker {
    static final String DEFAULT_STORE = "ad_click_tracker";
    private static final Object LOCK = new Object();

    private final SharedPreferences prefs;

    public ClickTracker(Context context) {
        this(context, DEFAULT_STORE);
    }

    protected ClickTracker(Context context, String storeName) {
        prefs = context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    public void recordClick(String adId) {
        add("click_" + adId, 1);
    }

    public void recordView(String adId) {
        add("view_" + adId, 1);
    }

    /** Snapshot of the stored counts. */
    Map<String, Integer> counts() {
        Map<String, Integer> result = new HashMap<>();
        synchronized (LOCK) {
            for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
                if (e.getValue() instanceof Integer)
                    result.put(e.getKey(), (Integer) e.getValue());
            }
        }
        return result;
    }

    /** Removes counts that were sent, keeping anything recorded since the snapshot. */
    void subtract(Map<String, Integer> sent) {
        synchronized (LOCK) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, Integer> e : sent.entrySet()) {
                int left = prefs.getInt(e.getKey(), 0) - e.getValue();
                if (left > 0)
                    editor.putInt(e.getKey(), left);
                else
                    editor.remove(e.getKey());
            }
            editor.commit();
        }
    }

    private void add(String key, int amount) {
        synchronized (LOCK) {
            prefs.edit().putInt(key, prefs.getInt(key, 0) + amount).commit();
        }
    }
}
