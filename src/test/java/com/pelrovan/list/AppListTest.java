/*
 * Robolectric tests for the native app-list ad. AppList fetches the served ads/gali list with
 * identity 1 and downloads its images, then opens AppListActivity, whose rows the tests click.
 * open() is the shared path every test takes. A row click starts Noti_Click_Handler, which the
 * tests run by hand; it leads to a browser intent, a confirm dialog, or a tracked APK download
 * whose install is reported. Further cases cover a row for an installed package, an image that
 * fails to load and a list that cannot be parsed.
 */
package com.pelrovan.list;

import static com.pelrovan.TestAdServer.downloadedApk;
import static com.pelrovan.TestAdServer.SERVED_APK;
import static com.pelrovan.TestViews.hasBitmap;
import static com.pelrovan.TestViews.texts;
import static com.pelrovan.TestViews.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braradex.hadis40widget.R;
import com.pelrovan.Native.AdXmlParser;
import com.pelrovan.TestAdServer;
import com.pelrovan.noti_queue.Noti_Click_Handler;

import java.io.File;
import java.net.Socket;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestAdServer.start();
        app = RuntimeEnvironment.getApplication();
        // AdXmlParser keeps its parsed lists in static state, so they are cleared before each
        // test.
        AdXmlParser.clearLists();
    }

    @After
    public void tearDown() throws Exception {
        // Several tests replace the ads/gali body; restore puts the default list back.
        TestAdServer.restore("ads/gali");
    }

    /** AppList fetches the list, Display opens AppListActivity; returns its ListView. */
    private ListView open() throws Exception {
        TestAdServer.clearLines();
        // The static identity is emptied before AppList is built and then set to 1 through
        // set_identity; the server later sees token_identity=1.
        AppList.identity = "";
        AppList appList = new AppList(Robolectric.buildActivity(Activity.class).setup().get());
        Thread.sleep(300); // the rest of the caller's onCreate: the fetch waits for the main loop
        appList.set_identity("1");
        // icon2.png is the file this test treats as the last download. A Native report stands for
        // a failed fetch, as in the malformed-list case, so the wait ends either way.
        File last = new File(app.getFilesDir(), "Native/icon2.png");
        assertTrue(TestAdServer.idleUntil(10000, () -> last.exists() || reported()));
        appList.Display();
        // Display only starts the activity; the intent is taken from the application shadow and
        // AppListActivity is built from it here.
        Intent shown = shadowOf(app).getNextStartedActivity();
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, shown).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no ListView was added, which the malformed-list test expects.
        return views(activity.getWindow().getDecorView(), ListView.class).stream().findFirst().orElse(null);
    }

    @Test
    public void showsServedAdsAndViewAdOpensItsUrl() throws Exception {
        // The thread snapshot is taken before open so that pool threads started for image loading
        // can be counted later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ListView list = open();
        // A 1 ms wait is enough because open already waited for the fetch.
        assertNotNull(TestAdServer.awaitLine(1, "POST /ads/gali/", "token_identity=1"));
        assertEquals(2, list.getChildCount());
        assertEquals("Red app", texts(list.getChildAt(0)).get(0));
        assertEquals("Blue app", texts(list.getChildAt(1)).get(0));
        assertTrue(TestAdServer.idleUntil(10000, () -> loaded(list.getChildAt(0)) && loaded(list.getChildAt(1))));
        // No new pool threads may remain once both images are in, so the loaders must have ended.
        assertTrue(TestAdServer.idleUntil(5000, () -> TestAdServer.newPoolThreads(before) == 0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric records started services without running them, so the intent is taken and
        // Noti_Click_Handler is built and run here.
        Intent click = shadowOf(app).getNextStartedService();
        assertEquals(Noti_Click_Handler.class.getName(), click.getComponent().getClassName());
        Robolectric.buildIntentService(Noti_Click_Handler.class, click).create().handleIntent();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8765/files/app1.png", view.getDataString());
    }

    @Test
    public void dialogAdShowsItsDialogWhoseYesStartsTheAd() throws Exception {
        ListView list = open();
        // The second row is the dialog ad; its positive button leads to a service start that
        // carries the ad code, the intent type and the APK URL.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Install Blue app?", shadowOf(dialog).getTitle().toString());
        assertEquals("The download starts when you accept.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent click = shadowOf(app).getNextStartedService();
        assertEquals("102", click.getStringExtra("ad_code"));
        assertEquals("download_install", click.getStringExtra("intent_type"));
        assertEquals("http://localhost:8765/files/sample.apk", click.getStringExtra("intent"));
    }

    @Test
    public void downloadInstallRowDownloadsWithProgressAndReportsTheInstall() throws Exception {
        // A single download_install ad with a package name, so the later install can be matched to
        // ad 103.
        TestAdServer.put("ads/gali", "<ads><ad><adID>103</adID><image>http://localhost:8765/files/app2.png</image>"
                + "<icon>http://localhost:8765/files/icon2.png</icon><intentType>download_install</intentType>"
                + "<intent>http://localhost:8765/files/sample.apk</intent><title>Blue app</title><message>m</message>"
                + "<package>com.example.blueapp</package><toast>Downloading</toast><sms_email></sms_email></ad></ads>");
        ListView list = open();
        // The file is deleted first so the length check below reflects this download. The static
        // set of downloading notification ids is cleared so ids from an earlier test cannot affect
        // this one.
        downloadedApk().delete();
        Noti_Click_Handler.downloading_NotiIDs.clear();
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowNotificationManager notis = shadowOf(app.getSystemService(NotificationManager.class));
        // While the held socket is open, the progress layout for ad 103 is checked; releasing it
        // lets the download finish.
        try (Socket hold = TestAdServer.holdServer()) {
            Robolectric.buildIntentService(Noti_Click_Handler.class, shadowOf(app).getNextStartedService())
                    .create().handleIntent();
            assertEquals(R.layout.noti_download_click, notis.getNotification(103).contentView.getLayoutId());
            TestAdServer.release(hold);
        }
        // SERVED_APK is the size of the served APK, so an equal length means the whole file
        // arrived.
        assertTrue(TestAdServer.idleUntil(10000, () -> downloadedApk().length() == SERVED_APK));
        PackageInfo blue = new PackageInfo();
        blue.packageName = "com.example.blueapp";
        // Installing the package through the shadow package manager plays the user finishing the
        // install.
        shadowOf(app.getPackageManager()).installPackage(blue);
        assertTrue(TestAdServer.idleUntil(10000, () -> {
            // Each poll advances the main looper by 30 s so delayed work runs, until the adi post
            // for ad 103 with status=4 appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            return TestAdServer.seen("POST /ads/adi/", "adId=103", "status=4");
        }));
    }

    @Test
    public void adOfAnInstalledAppIsDropped() throws Exception {
        PackageInfo red = new PackageInfo();
        red.packageName = "com.example.redapp";
        // With com.example.redapp installed, the Red app row is left out and only Blue app is
        // listed.
        shadowOf(app.getPackageManager()).installPackage(red);
        ListView list = open();
        assertEquals(1, list.getChildCount());
        assertEquals("Blue app", texts(list.getChildAt(0)).get(0));
    }

    @Test
    public void imageThatFailsToDownloadEndsItsLoader() throws Exception {
        TestAdServer.put("ads/gali", "<ads><ad><adID>104</adID><image>http://localhost:8765/files/none.png</image>"
                + "<icon>http://localhost:8765/files/icon2.png</icon><intentType>view</intentType>"
                + "<intent>http://y</intent><title>Gray app</title><message>m</message></ad></ads>");
        // none.png is not served; the loader must still end by setting a BitmapDrawable, yet
        // hasBitmap reports false for it.
        ImageView image = views(open().getChildAt(0), ImageView.class).get(0);
        assertTrue(TestAdServer.idleUntil(10000, () -> image.getDrawable() instanceof BitmapDrawable));
        assertFalse(hasBitmap(image));
    }

    @Test
    public void malformedListIsReportedAndNothingIsListed() throws Exception {
        // A truncated list: open returns null because no ListView is built, and the parse failure
        // is reported under part Native.
        TestAdServer.put("ads/gali", "<ads><ad>");
        assertNull(open());
        assertNotNull(TestAdServer.awaitLine(1, "POST /ads/report/", "where=parsing xml", "part=Native"));
    }

    /**
     * Used by open to stop waiting when the fetch failed instead of finishing.
     */
    private static boolean reported() {
        return TestAdServer.seen("POST /ads/report/", "part=Native");
    }

    /**
     * True once the row's first ImageView holds a bitmap.
     */
    private static boolean loaded(View row) {
        return hasBitmap(views(row, ImageView.class).get(0));
    }
}
