/*
 * Fetches a visibility code string once from AdVisibilityChecker, caches it in static fields, and
 * decodes it into yes/no answers for several ad kinds. Every query calls getResult first.
 * getResult fetches only while FirstTime is set, and clear resets the cache so the next query
 * fetches again. The code is either one character or three to four characters, where each position
 * is a "1"/other flag.
 */
package com.pelrovan.admob.click;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.com.pelrovan.gen.AdReportTask;
import com.pelrovan.com.pelrovan.gen.AdVisibilityChecker;

public class Visiblity {
    static AdVisibilityChecker adad_banner_ClickYab_vis;
    /**
     * The cached code. It is "" until the first fetch, and "0" after a failed fetch.
     */
    static volatile String result = "";
    static volatile Boolean FirstTime = true;
    /**
     * Set while a fetch is running, so that other callers pause before reading result.
     */
    static volatile Boolean wait = false;


    /**
     * Resets every static field, so the next is...Visible call runs a new fetch.
     */
    public static void clear() {
        result = "";
        FirstTime = true;
        adad_banner_ClickYab_vis = null;
        wait = false;
    }


    private void getResult(Context context) {
        try {
            int waits = 0;
           // Polls at most five times, 2 seconds apart, which is about 10 seconds, while another
           // fetch is marked running. After that it continues whether or not that fetch finished.
           while (waits<5&&wait) {
             Thread.sleep(2000);
               waits = (waits+1);
            }
        } catch (Exception e) {
        }
        if (FirstTime) {
            adad_banner_ClickYab_vis = new AdVisibilityChecker(context);
            try {
                wait=true;
                result = adad_banner_ClickYab_vis.checkVisibility(context.getPackageName());
                wait=false;
                // FirstTime is cleared only on success. After a failure, result is "0", FirstTime
                // stays true, the next query retries, and the error is reported.
                FirstTime = false;
            } catch (Exception e) {
                wait=false;
                result = "0";
                AdReportTask rep = new AdReportTask(context);
                String[] args = {"Checking Visibility For Banner", e.toString(), "banner"};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    rep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                else
                    rep.execute(args);
            }
        }
    }


    public String getAdUnitId() {
        return AdDeviceUtils.bannerAdUnitId;
    }

    public Boolean isAdadVisible(Context context) {
        getResult(context);

        // Single-character codes: "0" and "1" are true, "2" and "3" are false. Longer codes use
        // the character at index 1, so "101" gives false. Any other length gives false.
        if (result.length() == 1) {
            if (result.equals("3"))
                return false;
            else if (result.equals("2"))
                return false;
            else if (result.equals("0"))
                return true;
            else if (result.equals("1"))
                return true;
        } else if (result.length() == 3 || result.length() == 4) {
            String isAdad = result.subSequence(1, 2).toString();
            if (isAdad.equals("1"))
                return true;
            else
                return false;
        }
        return false;
    }

    public Boolean isBannerVisible(Context context) {
        getResult(context);
        // Single-character codes: "1" and "2" are true, "0" and "3" are false. Longer codes use
        // index 0, so "101" gives true.
        if (result.length() == 1) {
            if (result.equals("3"))
                return false;
            else if (result.equals("2"))
                return true;
            else if (result.equals("0"))
                return false;
            else if (result.equals("1"))
                return true;
        } else if (result.length() == 3 || result.length() == 4) {
            String isBanner = result.subSequence(0, 1).toString();
            if (isBanner.equals("1"))
                return true;
            else
                return false;
        }
        return false;
    }

    public Boolean isClickyabVisible(Context context) {
        getResult(context);
        // A single-character code is always false. Three- or four-character codes use index 2, so
        // "101" gives true.
        if (result.length() == 1)
            return false;
        else if (result.length() == 3 || result.length() == 4) {
            String isClickYab = result.subSequence(2, 3).toString();
            if (isClickYab.equals("1"))
                return true;
            else
                return false;
        }
        return false;
    }


    public Boolean isMagnetVisible(Context context) {
        getResult(context);
        // Only a four-character code can be true, through its index 3. For example, "1101" gives
        // true.
        if (result.length() == 1 || result.length() == 3)
            return false;
        else if (result.length() == 4) {
            String isMagnet = result.subSequence(3, 4).toString();
            if (isMagnet.equals("1"))
                return true;
            else
                return false;
        }
        return false;
    }
}
