/*
 * Runs the interstitial activity through setup and a click on its first content view, checking the
 * ordered events it records. Probe subclasses the activity to note how many events existed at the
 * moment the package-private a() ran. This shows that a() runs after OnLoad and OnView and before
 * OnUnLock.
 */
package com.dordetro.sdk;

import static com.dordetro.sdk.StepEvents.*;
import static org.junit.Assert.*;

import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagnetInterstitialTest {
    /** Notes how many events were reported when the SDK's a() ran. */
    public static class Probe extends MagnetInterstitialActivity {
        /**
         * Stays -1 until a() runs.
         */
        int eventsAtA = -1;

        @Override
        void a() {
            eventsAtA = events.size();
            super.a();
        }
    }

    @Test
    public void callbacksReportLoadViewThenUnlock() {
        Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        assertEquals(Arrays.asList(OnLoad, OnView), activity.events);
        ViewGroup root = activity.findViewById(android.R.id.content);
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Arrays.asList(OnLoad, OnView, OnUnLock), activity.events);
        // a() ran with two events recorded, so OnUnLock was added after it.
        assertEquals(2, activity.eventsAtA);
        assertTrue(activity.unlocked);
        assertTrue(activity.isFinishing());
        // Back after unlocking adds no event.
        activity.onBackPressed();
        assertEquals(3, activity.events.size());
    }
}
