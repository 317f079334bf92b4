package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Finds the installed app stores and turns package names into market links. */
public class ConfigLoader {
    private static final String[] STORE_PACKAGES = {
            "com.android.vending",
            "com.farsitel.bazaar",
            "ir.mservices.market",
    };
    private static final Pattern SCHEME = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*:");

    private final List<String> installedStores = new ArrayList<>();

    public void load(Context context) {
        installedStores.clear();
        PackageManager pm = context.getPackageManager();
        for (String store : STORE_PACKAGES) {
            try {
                pm.getPackageInfo(store, 0);
                installedStores.add(store);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
    }

    public String getMarkets(Context context) {
        load(context);
        return String.join(",", installedStores);
    }

    public String buildMarketUrl(Intent[] intents, String value) {
        if (value == null || value.isEmpty())
            return "";
        if (SCHEME.matcher(value).find())
            return value;
        if (!installedStores.isEmpty() && intents != null && intents.length > 0 && intents[0] != null)
            intents[0].setPackage(installedStores.get(0));
        return "market://details?id=" + value;
    }
}
