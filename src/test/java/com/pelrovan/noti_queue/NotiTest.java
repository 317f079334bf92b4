/*
 * Robolectric tests for served notification ads. setUp builds a Noti_Queue with identity 1 and
 * waits until the two served notifications, 201 and 202, are posted. tap() runs Noti_Click_Handler
 * on the intent held by a notification's PendingIntent, since Robolectric does not deliver it. The
 * tests follow a view tap to its browser intent and click log. They also follow a download_install
 * tap through its progress notification, download, install intent, background variant and cancel,
 * each ending in an adi post.
 */
package com.pelrovan.noti_queue;

import static com.pelrovan.TestAdServer.downloadedApk;
import static com.pelrovan.TestAdServer.SERVED_APK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.braradex.hadis40widget.R;
import com.pelrovan.TestAdServer;
import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;

import java.io.File;
import java.net.Socket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotiTest {
    private Application app;
    private ShadowNotificationManager notis;

    @Before
    public void postServedNotifications() throws Exception {
        TestAdServer.start();
        TestAdServer.clearLines();
        app = RuntimeEnvironment.getApplication();
        // Downalod_Status and downloading_NotiIDs are static, so they are cleared to keep
        // downloads from earlier tests out.
        Noti_Click_Handler.Downalod_Status.clear();
        Noti_Click_Handler.downloading_NotiIDs.clear();
        notis = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Emptied before Noti_Queue is built and then supplied as 1 through set_identity; the
        // served request carries token_identity=1.
        AdDeviceUtils.identity = "";
        Noti_Queue queue = new Noti_Queue(Robolectric.buildActivity(Activity.class).setup().get());
        Thread.sleep(300); // the rest of the caller's onCreate: the fetch waits for the main loop
        queue.set_identity("1");
        assertTrue(TestAdServer.idleUntil(10000, () -> notis.size() == 2));
    }

    /**
     * Builds the service from the PendingIntent's saved intent and runs handleIntent once,
     * returning the instance so tests can watch its download tasks.
     */
    private static Noti_Click_Handler tap(PendingIntent pending) {
        return Robolectric.buildIntentService(Noti_Click_Handler.class, shadowOf(pending).getSavedIntent())
                .create().handleIntent().get();
    }

    private static boolean finished(Noti_Click_Handler handler) throws InterruptedException {
        // Waits up to 10 s for the notification download task to reach FINISHED.
        return TestAdServer.idleUntil(10000, () -> handler.notificationDownloadTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void postsServedNotificationsAndViewTapOpensUrlAndLogsClick() throws Exception {
        assertNotNull(TestAdServer.awaitLine(1, "POST /ads/notis/", "token_identity=1"));
        Notification view = notis.getNotification(201);
        assertEquals("Purple page", view.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A view notification: opens an http page.", view.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(view.getLargeIcon());
        assertEquals("Cyan app", notis.getNotification(202).extras.getString(Notification.EXTRA_TITLE));

        tap(view.contentIntent);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://localhost:8765/files/noti1.png", open.getDataString());
        // The toast is posted to the main looper, so the looper is idled before the toast text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Opening the page", ShadowToast.getTextOfLatestToast());
        // The tap is logged as a click on 201 that is flagged as coming from a notification.
        assertNotNull(TestAdServer.awaitLine(5000, "POST /ads/clicklog/", "click_201=1", "fromNotification=true"));
    }

    @Test
    public void downloadInstallShowsProgressThenOpensTheApkAndReports() throws Exception {
        // Deleted so the length check reflects this download.
        downloadedApk().delete();
        Noti_Click_Handler handler;
        // While the server is held, the tap must already have swapped notification 202 to the
        // download progress layout; releasing the hold lets the download run.
        try (Socket hold = TestAdServer.holdServer()) {
            handler = tap(notis.getNotification(202).contentIntent);
            assertEquals(R.layout.noti_download_click, notis.getNotification(202).contentView.getLayoutId());
            TestAdServer.release(hold);
        }
        assertTrue(finished(handler));
        assertNotNull(TestAdServer.awaitLine(1, "GET /files/sample.apk"));
        assertEquals(SERVED_APK, downloadedApk().length());
        // On completion the progress notification is removed, and an install intent for the saved
        // file starts with the APK MIME type.
        assertNull(notis.getNotification(202));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("file://" + downloadedApk(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Advancing 30 s lets delayed work run before the adi post with status=3 is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull(TestAdServer.awaitLine(5000, "POST /ads/adi/", "adId=202", "status=3"));
    }

    @Test
    public void downloadInstallWithoutImageUrlDownloadsInTheBackground() throws Exception {
        Intent tap = shadowOf(notis.getNotification(202).contentIntent).getSavedIntent();
        // Without img_url the handler uses backgroundDownloadTask instead of the notification
        // task; that task may not exist yet, so the wait also checks it is non-null.
        tap.removeExtra("img_url");
        Noti_Click_Handler handler = Robolectric.buildIntentService(Noti_Click_Handler.class, tap).create().handleIntent().get();
        assertTrue(TestAdServer.idleUntil(10000, () -> handler.backgroundDownloadTask != null && handler.backgroundDownloadTask.getStatus() == AsyncTask.Status.FINISHED));
        assertEquals(SERVED_APK, downloadedApk().length());
        // No downloading notification id remains after the background download.
        assertTrue(Noti_Click_Handler.downloading_NotiIDs.isEmpty());
    }

    @Test
    public void cancelDownloadStopsItAndReports() throws Exception {
        Noti_Click_Handler handler;
        try (Socket hold = TestAdServer.holdServer()) {
            handler = tap(notis.getNotification(202).contentIntent);
            // The delete intent is tapped while the server is held, so the cancel arrives before
            // the file is complete.
            tap(notis.getNotification(202).deleteIntent);
            TestAdServer.release(hold);
        }
        assertTrue(finished(handler));
        // A partial file, no notification, no install activity and an adi post with status=1
        // together show the download was stopped.
        assertTrue(downloadedApk().length() < SERVED_APK);
        assertNull(notis.getNotification(202));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(TestAdServer.awaitLine(5000, "POST /ads/adi/", "adId=202", "status=1"));
    }
}
