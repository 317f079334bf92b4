/*
 * Robolectric tests for the click package. One test drives a ClickView through visibility and
 * attach changes and counts how often the first-display listener fires. The others serve
 * visibility codes from TestAdServer and read Visiblity's four per-banner answers.
 * AdDeviceUtils.adsServicePath, the served file and Visiblity's state are static and shared
 * between tests, so tearDown resets all three.
 */
package com.pelrovan.admob.click;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.pelrovan.TestAdServer;
import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, failed ones included, so a broken service path or a replaced
     * ads/visibility body never reaches the next test.
     */
    @After
    public void tearDown() throws Exception {
        AdDeviceUtils.adsServicePath = "/ads/";
        TestAdServer.restore("ads/visibility");
        Visiblity.clear();
    }

    @Test
    public void listenerFiresOnceWhenViewIsFirstShown() {
        // Makes Robolectric treat windows as visible so the view can count as shown; it is cleared
        // in finally because system properties outlive the test.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ClickView view = new ClickView(activity);
            // A one-slot array because the lambda may only capture an effectively final local, yet
            // it must count.
            int[] shown = {0};
            new BannerHelpr().setOnFirstDisplayListener(() -> shown[0]++, view);
            view.setVisibility(View.INVISIBLE);
            activity.setContentView(view);
            shadowOf(Looper.getMainLooper()).idle();
            // Attached but INVISIBLE, so no call yet.
            assertEquals(0, shown[0]);
            view.setVisibility(View.VISIBLE);
            assertEquals(1, shown[0]);
            // Hiding, showing again, then detaching and reattaching must not fire a second time:
            // the count stays at 1.
            view.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            activity.setContentView(new View(activity));
            activity.setContentView(view);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, shown[0]);
        } finally {
            System.clearProperty("robolectric.areWindowsMarkedVisible");
        }
    }

    private List<Boolean> answers() {
        Visiblity v = new Visiblity();
        return Arrays.asList(v.isAdadVisible(context), v.isBannerVisible(context),
                v.isClickyabVisible(context), v.isMagnetVisible(context));
    }

    /**
     * Visiblity.clear() follows the put so each case starts from a cleared Visiblity.
     */
    private List<Boolean> served(String code) throws Exception {
        TestAdServer.put("ads/visibility", code);
        Visiblity.clear();
        return answers();
    }

    @Test
    public void servedCodeDecidesEachBanner() throws Exception {
        // Each list follows the order of answers(): Adad, Banner, Clickyab, Magnet; the single
        // digit, the trailing newline and the four-digit form pin how the served text maps to
        // those answers.
        assertEquals(Arrays.asList(false, true, false, false), served("2"));
        assertEquals(Arrays.asList(true, true, false, false), served("110\n"));
        assertEquals(Arrays.asList(false, false, true, true), served("0011"));
    }

    @Test
    public void serverDownReportsAndAnswersAsZero() throws Exception {
        TestAdServer.start();
        TestAdServer.clearLines();
        // A path pointing outside /ads/ makes the lookup fail; the test still expects a true
        // answer, plus a report naming the banner part.
        AdDeviceUtils.adsServicePath = "/../";
        Visiblity.clear();
        assertTrue(new Visiblity().isAdadVisible(context));
        assertNotNull(TestAdServer.awaitLine(10000, "/report/", "where=Checking Visibility For Banner", "part=banner"));
        AdDeviceUtils.adsServicePath = "/ads/";
        TestAdServer.put("ads/visibility", "2");
        // No clear() runs before this lookup; the 5000 ms bound checks that the answer comes
        // quickly after the earlier failure.
        long start = System.currentTimeMillis();
        assertTrue(new Visiblity().isBannerVisible(context));
        assertTrue(System.currentTimeMillis() - start < 5000);
    }
}
