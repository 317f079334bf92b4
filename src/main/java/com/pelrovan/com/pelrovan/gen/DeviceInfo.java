package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/** Screen and package version details of the running app. */
public class DeviceInfo {

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getPackageVersion(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null)
            return "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return String.valueOf(info.getLongVersionCode());
        return String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : AdDeviceUtils.nonNull(info.versionName);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
