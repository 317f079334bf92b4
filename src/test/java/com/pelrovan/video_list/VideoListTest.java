/*
 * Robolectric tests that run the video list end to end against the test ad server. Each test makes
 * the server answer the list path, then open() clears the logged request lines, constructs
 * Video_List, and waits until both the static VideoData.titles holds the expected count and a POST
 * to /ads/videos/ has been logged. It then calls Display and builds the MainActivity from the
 * started intent. Tests that overwrite the list with put rely on tearDown's restore, so the next
 * test sees the served list again.
 */
package com.pelrovan.video_list;

import static com.pelrovan.TestViews.hasBitmap;
import static com.pelrovan.TestViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovan.TestAdServer;
import com.pelrovan.TestViews;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * Matched by prefix in text() to find the retry control shown when the list is empty.
     */
    private static final String RETRY = "ارتباط با سرور";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestAdServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestAdServer.restore("ads/videos");
    }

    /** Video_List fetches the list; once it has arrived, Display opens MainActivity. */
    private MainActivity open(int videos) throws Exception {
        TestAdServer.clearLines();
        Video_List videoList = new Video_List(app);
        assertTrue(TestAdServer.idleUntil(10000, () -> VideoData.titles.size() == videos && fetched()));
        videoList.Display();
        return show(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds the activity with setup() and then idles the main looper, so work that the activity
     * posted has run before any view is inspected.
     */
    private static MainActivity show(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsServedVideosAndRowTapPlaysItsUrl() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MainActivity activity = open(2);
        ListView list = views(activity, ListView.class).get(0);
        assertEquals(2, list.getChildCount());
        assertTrue(texts(list.getChildAt(0)).containsAll(List.of("Yellow video", "The first example video.")));
        assertTrue(texts(list.getChildAt(1)).containsAll(List.of("Brown video", "The second example video.")));
        assertTrue(TestAdServer.idleUntil(10000, () -> thumbnail(list.getChildAt(0)) && thumbnail(list.getChildAt(1))));
        assertTrue(TestAdServer.idleUntil(5000, () -> TestAdServer.newPoolThreads(before) == 0));

        // Taps the second row (position 1, id 1); the intent it starts must make VideoActivity
        // load that item's video URL in its webView.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = shadowOf(app).getNextStartedActivity();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        assertEquals("http://localhost:8765/files/video2.png", shadowOf(video.webView).getLastLoadedUrl());
    }

    @Test
    public void thumbnailThatFailsToDownloadEndsItsLoader() throws Exception {
        // Serves a single ad whose image URL names a file the test folder does not hold, so its
        // thumbnail download fails.
        TestAdServer.put("ads/videos", "<ads><ad><title>Gray video</title><description>d</description>"
                + "<image>http://localhost:8765/files/none.png</image><video>http://y</video></ad></ads>");
        ImageView image = TestViews.views(views(open(1), ListView.class).get(0).getChildAt(0), ImageView.class).get(0);
        // The loader must still end with a BitmapDrawable set on the row, and that drawable must
        // not count as a bitmap under hasBitmap.
        assertTrue(TestAdServer.idleUntil(10000, () -> image.getDrawable() instanceof BitmapDrawable));
        assertFalse(hasBitmap(image));
    }

    @Test
    public void emptyListShowsRetryWhoseTapFetchesAgainAndReopens() throws Exception {
        // With no ad elements, open(0) waits for zero titles and the POST, and the screen has no
        // ListView.
        TestAdServer.put("ads/videos", "<ads></ads>");
        MainActivity empty = open(0);
        assertTrue(views(empty, ListView.class).isEmpty());
        TestAdServer.restore("ads/videos");
        TestAdServer.clearLines();

        text(empty, RETRY).performClick();
        assertTrue(TestAdServer.idleUntil(10000, () -> VideoData.titles.size() == 2 && fetched()));
        // The reopen is delayed: after 999 ms of main-looper time nothing has started, and after 1
        // ms more (1000 in all) the empty screen is finishing and a new MainActivity has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(empty.isFinishing());
        MainActivity again = show(shadowOf(app).getNextStartedActivity());
        assertEquals(2, views(again, ListView.class).get(0).getChildCount());
    }

    @Test
    public void bottomLinkOpensOnlyWhenEnabled() throws Exception {
        text(open(2), "More videos").performClick();
        Intent visit = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("http://localhost:8765/files/video1.png", visit.getDataString());

        // A path relative to the process's working directory, so this test has to run from the
        // project root; replace switches every linkEnabled="true" in the served list to false.
        String served = new String(Files.readAllBytes(Paths.get("stubs/adserver/example/ads/videos")), StandardCharsets.UTF_8);
        TestAdServer.put("ads/videos", served.replace("linkEnabled=\"true\"", "linkEnabled=\"false\""));
        text(open(2), "More videos").performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * An interrupted wait counts as not yet fetched, so the idleUntil condition just stays false.
     */
    private static boolean fetched() {
        try {
            return TestAdServer.awaitLine(1, "POST /ads/videos/") != null;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private static boolean thumbnail(View row) {
        return hasBitmap(TestViews.views(row, ImageView.class).get(0));
    }

    /**
     * Returns the first TextView, in the order TestViews.views lists them, whose text starts with
     * the given prefix. An AssertionError naming the prefix fails the test when none matches.
     */
    private static TextView text(Activity activity, String start) {
        for (TextView t : views(activity, TextView.class))
            if (t.getText().toString().startsWith(start)) return t;
        throw new AssertionError("no text " + start);
    }

    /**
     * Searches from the decor view, so the whole window is covered and not only the content view.
     */
    private static <T extends View> List<T> views(Activity activity, Class<T> type) {
        return TestViews.views(activity.getWindow().getDecorView(), type);
    }
}
