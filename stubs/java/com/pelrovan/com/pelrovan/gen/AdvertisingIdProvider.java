/*
 * Stand-in: the real advertising id needs Google Play services, which this app does not have,
 * so this always returns "".
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;

public class AdvertisingIdProvider {

    public AdvertisingIdProvider(Context context) {
    }

    public String getAdvertisingId() {
        return "";
    }
}
