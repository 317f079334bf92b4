/*
 * Reports true only when an active network exists and is connected; a missing ConnectivityManager,
 * no active network or a SecurityException from the lookup all give false.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device currently has a connected network. */
public class NetworkChecker {

    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }
}
