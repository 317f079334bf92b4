/*
 * Robolectric tests for the request layer against the local TestAdServer. A report task posts form
 * fields, HttpRequester returns a body or throws on a 404, and ClickLogTask posts tracked click
 * and view counts. setUp clears the server log before each test. tearDown restores the static
 * service path, since one test points it at a failing path.
 */
package com.pelrovan.com.pelrovan.gen;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.pelrovan.TestAdServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdServerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestAdServer.start();
        TestAdServer.clearLines();
    }

    @After
    public void tearDown() {
        AdDeviceUtils.adsServicePath = "/ads/";
    }

    @Test
    public void reportReachesServerWithItsParameters() throws Exception {
        // The error text holds &, = and a space, and the awaited line expects it intact, so each
        // field must survive encoding; a null third argument arrives as part=,.
        new AdReportTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "here", "a&b=c d", null);
        assertNotNull(TestAdServer.awaitLine(10000, "POST /ads/report/", "where=here", "error=a&b=c d", "part=,",
                "packageName=" + context.getPackageName()));
    }

    @Test
    public void getThrowsOnMissingFile() throws Exception {
        String base = AdDeviceUtils.webservicePrefix + AdDeviceUtils.getWebserviceChooser(context) + "/ads/";
        HttpRequester http = new HttpRequester();
        // trim() lets the served body end in a newline.
        assertEquals("1011", http.sendRequest(HttpRequester.HttpMethod.GET, base + "visibility", null, null).trim());
        IOException e = assertThrows(IOException.class, () -> http.sendRequest(HttpRequester.HttpMethod.GET,
                base + "none/", null, Arrays.asList(new Pair<>("q", "x y"))));
        // The 404 status must appear in the exception message, and the server log shows the query
        // value decoded as x y.
        assertTrue(e.getMessage().contains("404"));
        assertNotNull(TestAdServer.awaitLine(5000, "GET /ads/none/ [q=x y]"));
    }

    /**
     * Copies into a new HashMap so the snapshot compared later does not change along with the
     * tracker.
     */
    private Map<String, Integer> counts() {
        return new HashMap<>(new ClickTracker(context).counts());
    }

    private void runClickLog() throws Exception {
        ClickLogTask task = new ClickLogTask(context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // executeOnExecutor returns at once; this waits up to 15 s for the task to reach FINISHED
        // before counts are checked.
        assertTrue(TestAdServer.idleUntil(15000, () -> task.getStatus() == AsyncTask.Status.FINISHED));
    }

    @Test
    public void clickLogSendsCountsAndClearsThemOnlyAfterSuccess() throws Exception {
        ClickTracker tracker = new ClickTracker(context);
        // Two clicks on ad 5 and one view of ad 6 become click_5=2 and view_6=1 in the posted log.
        tracker.recordClick("5");
        tracker.recordClick("5");
        tracker.recordView("6");
        Map<String, Integer> recorded = counts();

        // With the failing path the request still reaches the server and a report is posted, but
        // the stored counts must stay as recorded so they can be sent again.
        AdDeviceUtils.adsServicePath = "/../";
        runClickLog();
        assertNotNull(TestAdServer.awaitLine(5000, "/clicklog/", "click_5=2", "view_6=1"));
        assertNotNull(TestAdServer.awaitLine(5000, "/report/", "where=click log", "part=ClickLog"));
        assertEquals(recorded, counts());

        // Back on the normal path the same counts are posted, and only then are they cleared.
        AdDeviceUtils.adsServicePath = "/ads/";
        runClickLog();
        assertNotNull(TestAdServer.awaitLine(5000, "POST /ads/clicklog/", "click_5=2", "view_6=1", "fromNotification=false"));
        assertTrue(counts().isEmpty());
    }
}
