package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Last known position and serving cell; constructing it refreshes the static fields ("" when unknown).
 * May query the Geocoder, so construct it off the main thread.
 */
public class LocationInfo {
    public static String latitude = "";
    public static String longitude = "";
    public static String city = "";
    public static String state = "";
    public static String country = "";
    public static String cid = "";
    public static String mcc = "";
    public static String mnc = "";
    public static String lac = "";

    public LocationInfo(Context context) {
        latitude = longitude = city = state = country = cid = mcc = mnc = lac = "";
        readCell(context);
        readLocation(context);
    }

    private static void readCell(Context context) {
        TelephonyManager tm = AdDeviceUtils.telephony(context);
        if (tm == null)
            return;
        String operator = tm.getNetworkOperator();
        if (operator != null && operator.length() >= 5) {
            mcc = operator.substring(0, 3);
            mnc = operator.substring(3);
        }
        country = AdDeviceUtils.nonNull(tm.getNetworkCountryIso());
        try {
            CellLocation cell = tm.getCellLocation();
            if (cell instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) cell;
                if (gsm.getCid() != -1)
                    cid = String.valueOf(gsm.getCid());
                if (gsm.getLac() != -1)
                    lac = String.valueOf(gsm.getLac());
            }
        } catch (SecurityException ignored) {
        }
    }

    private static void readLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null)
            return;
        Location location = null;
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                location = lm.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
            if (location != null)
                break;
        }
        if (location == null)
            return;
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        if (!Geocoder.isPresent())
            return;
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                city = AdDeviceUtils.nonNull(address.getLocality());
                state = AdDeviceUtils.nonNull(address.getAdminArea());
                if (address.getCountryName() != null)
                    country = address.getCountryName();
            }
        } catch (IOException | IllegalArgumentException ignored) {
        }
    }
}
