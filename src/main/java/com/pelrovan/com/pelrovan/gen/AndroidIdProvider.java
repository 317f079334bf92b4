package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.provider.Settings;

/** Settings.Secure.ANDROID_ID, or "" when unset. */
public class AndroidIdProvider {
    private final Context context;

    public AndroidIdProvider(Context context) {
        this.context = context;
    }

    public String getAndroidId() {
        try {
            return AdDeviceUtils.nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (SecurityException e) {
            return "";
        }
    }
}
