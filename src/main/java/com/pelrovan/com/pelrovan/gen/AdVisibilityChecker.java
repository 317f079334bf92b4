package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Asks the ad server which banner kinds this app may show (e.g. "1011"). */
public class AdVisibilityChecker {
    private final Context context;

    public AdVisibilityChecker(Context context) {
        this.context = context;
    }

    public String checkVisibility(String packageName) throws IOException {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("packageName", packageName));
        return new HttpRequester().sendRequest(HttpRequester.HttpMethod.POST,
                AdDeviceUtils.serviceUrl(context, "visibility/"), null, params).trim();
    }
}
