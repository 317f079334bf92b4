package com.pelrovan.com.pelrovan.gen;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

/** Constants and small device queries shared by the ad kit. */
public class AdDeviceUtils {
    public static String SdkVersion = "1";
    public static String webservicePrefix = "http://";
    public static String adsServicePath = "/ads/";
    public static String bannerAdUnitId = "pelrovan-banner";

    public static String colorLightGray = "#D3D3D3";
    public static String colorBlack = "#000000";
    public static String colorBlue = "#0000FF";
    public static String separator = "##";

    public static String notiAdDir = "/noti_ad";
    public static String offlineSplashDir = "/splash_offline";

    public static String typeImage = "image";
    public static String typeWebview = "webview";
    public static String typeWebviewStayIn = "webview_stay_in";
    public static String typeWebviewGoOut = "webview_go_out";

    public static String identity = "";
    public static String providerLink = "";
    public static String providerTitle = "";

    public static String getWebserviceChooser(Context context) {
        return context.getString(context.getResources().getIdentifier("ad_server_host", "string", context.getPackageName()));
    }

    static String serviceUrl(Context context, String path) {
        return webservicePrefix + getWebserviceChooser(context) + adsServicePath + path;
    }

    public static String getNetworkTypeName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null)
                return "";
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subtype = info.getSubtypeName();
                if (subtype != null && !subtype.isEmpty())
                    return subtype;
            }
            return nonNull(info.getTypeName());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = telephony(context);
        return tm == null ? "" : nonNull(tm.getNetworkOperatorName());
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager tm = telephony(context);
        return tm == null ? "" : nonNull(tm.getSimOperatorName());
    }

    public static String getInstallDate(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean hasSendSmsPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showToast(Context context, final String text) {
        if (text == null || text.isEmpty())
            return;
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
