/*
 * Builds AdDialogs on a plain activity, clicks one button and checks the Noti_Click_Handler
 * service intent that the positive button starts. show() builds the dialog, takes the latest alert
 * dialog, clicks, then idles the looper. Two constructor forms are used: with a trailing boolean,
 * the message comes before the title, and without it, the title comes first. The traces show this:
 * ("Msg", "Title") gives title "Title", and ("T2", "M2") gives title "T2". The download test runs
 * the started intent service against TestAdServer and waits for the file.
 */
package com.pelrovan.Dialog;

import static com.pelrovan.TestAdServer.downloadedApk;
import static com.pelrovan.TestAdServer.SERVED_APK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.pelrovan.TestAdServer;
import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.noti_queue.Noti_Click_Handler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AdDialogTest {
    private Activity activity;
    private ShadowApplication app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = shadowOf(activity.getApplication());
    }

    /**
     * buildDialog has to run before the latest alert dialog is read. The dialog is returned so
     * callers can check title, message and visibility after the click.
     */
    private AlertDialog show(AdDialog dialog, int button) {
        dialog.buildDialog();
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shown.getButton(button).performClick();
        // Runs work the click posted, so the started service is recorded before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    private static void assertAction(Intent i, String code, String type, String value, String text) {
        assertEquals(Noti_Click_Handler.class.getName(), i.getComponent().getClassName());
        assertEquals(code, i.getStringExtra("ad_code"));
        assertEquals(type, i.getStringExtra("intent_type"));
        assertEquals(value, i.getStringExtra("intent"));
        assertEquals(text, i.getStringExtra("defualt_text"));
        // The image folder is always notiAdDir, whatever the ad.
        assertEquals(AdDeviceUtils.notiAdDir, i.getStringExtra("ImageFolder"));
    }

    @Test
    public void yesStartsClickHandlerWithTheAdsAction() {
        AlertDialog d = show(new AdDialog(activity, "7", "Msg", "Title", "Yes", "No", "", "", "",
                "http://a/b", "view", "", "hi", true), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Title", shadowOf(d).getTitle().toString());
        assertEquals("Msg", shadowOf(d).getMessage().toString());
        assertAction(app.getNextStartedService(), "7", "view", "http://a/b", "hi");

        // Reset so the assertion below shows that the "tok" argument was stored as identity.
        AdDeviceUtils.identity = "";
        d = show(new AdDialog(activity, "9", "T2", "M2", "Y", "N", "#FF0000", "#00FF00", "#FFFFFF",
                "0912", "call", "tok", "body"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("T2", shadowOf(d).getTitle().toString());
        assertEquals("M2", shadowOf(d).getMessage().toString());
        assertAction(app.getNextStartedService(), "9", "call", "0912", "body");
        assertEquals("tok", AdDeviceUtils.identity);
    }

    /** Native graphics: BitmapFactory finds no image, as on a device (the legacy mode makes one up). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadInstallYesDownloadsTheApk() throws Exception {
        TestAdServer.start();
        // Deleted first, so the length check can only pass on a new download.
        downloadedApk().delete();
        // The static list outlives a test, so it is cleared before the download starts.
        Noti_Click_Handler.downloading_NotiIDs.clear();
        show(new AdDialog(activity, "8", "M", "T", "Yes", "No", "", "", "",
                "http://localhost:8765/files/sample.apk", "download_install", "", "", true), DialogInterface.BUTTON_POSITIVE);
        // The intent that the positive button started is run synchronously in the handler service.
        Robolectric.buildIntentService(Noti_Click_Handler.class, app.getNextStartedService()).create().handleIntent();
        // The download runs off the main thread. The test polls until the file reaches the served
        // size, for up to 10 s.
        assertTrue(TestAdServer.idleUntil(10000, () -> downloadedApk().length() == SERVED_APK));
    }

    @Test
    public void noStartsNothing() {
        AlertDialog d = show(new AdDialog(activity, "7", "M", "T", "Yes", "No", "", "", "",
                "http://a/b", "view", "", "", true), DialogInterface.BUTTON_NEGATIVE);
        // The negative button closes the dialog, and no service intent is recorded.
        assertFalse(d.isShowing());
        assertNull(app.getNextStartedService());
    }
}
