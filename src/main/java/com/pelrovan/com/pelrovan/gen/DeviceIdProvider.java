package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The telephony device id (IMEI/MEID), or "" when it is not available to the app. */
public class DeviceIdProvider {
    private final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        TelephonyManager tm = AdDeviceUtils.telephony(context);
        if (tm == null)
            return "";
        try {
            return AdDeviceUtils.nonNull(tm.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }
}
