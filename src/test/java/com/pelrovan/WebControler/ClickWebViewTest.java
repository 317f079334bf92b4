/*
 * Feeds ClickWebView.check_url ad URLs made of semicolon-terminated key=value pairs and checks the
 * outcome. A direct ad fetches its icon from the test server, stores it under noti_ad, and starts
 * Noti_Click_Handler with the ad's extras. A confirm ad shows an AdDialog built from the Dialog
 * keys and starts nothing until a button is pressed. A URL without the ad form opens an
 * ACTION_VIEW activity.
 */
package com.pelrovan.WebControler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.pelrovan.TestAdServer;
import com.pelrovan.noti_queue.Noti_Click_Handler;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ClickWebViewTest {
    /**
     * Shared prefix: target=click marks an ad click, and adId=7 comes back as the ad_code extra.
     */
    private static final String AD = "http://x/page?target=click;adId=7;";
    private Activity activity;
    private ShadowApplication app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = shadowOf(activity.getApplication());
    }

    @Test
    public void directClickSavesIconAndStartsClickHandler() throws Exception {
        // The intent URL points at a file on the test server. NotiImageNumber=1 names the saved
        // icon and the smallIcon_name extra "noti_icons_1".
        new ClickWebView(activity).check_url(AD + "adType=direct;intentType=view;intent=http://localhost:8765/files/app1.png;NotiImageNumber=1;SmsEmailText=");
        // The icon is fetched off the main thread and the service starts afterwards, so the test
        // polls for up to 10 s. peek leaves the intent queued for the next line.
        assertTrue(TestAdServer.idleUntil(10000, () -> app.peekNextStartedService() != null));
        Intent i = app.getNextStartedService();
        assertEquals(Noti_Click_Handler.class.getName(), i.getComponent().getClassName());
        assertEquals("7", i.getStringExtra("ad_code"));
        assertEquals("view", i.getStringExtra("intent_type"));
        assertEquals("http://localhost:8765/files/app1.png", i.getStringExtra("intent"));
        assertEquals("noti_icons_1", i.getStringExtra("smallIcon_name"));
        // The icon file must exist and be non-empty.
        assertTrue(new File(activity.getFilesDir() + "/noti_ad", "noti_icons_1").length() > 0);
    }

    @Test
    public void confirmClickShowsAdDialog() {
        // DialogTitle, DialogText and DialogYesBtnText fill the dialog's title, message and
        // positive button.
        new ClickWebView(activity).check_url(AD + "adType=Confirm;intentType=view;intent=http://y;SmsEmailText=hi;DialogTitle=T;DialogText=M;DialogYesBtnText=Go;");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("T", shadowOf(d).getTitle().toString());
        assertEquals("M", shadowOf(d).getMessage().toString());
        assertEquals("Go", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Only a dialog button would start the handler.
        assertNull(app.getNextStartedService());
        // Lower-case "confirm" also shows a dialog, so adType is matched without regard to case.
        new ClickWebView(activity).check_url(AD + "adType=confirm;intentType=view;intent=http://y;DialogTitle=U;");
        assertEquals("U", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void otherUrlOpensView() {
        // No ad keys, so the URL is handed to a view intent unchanged.
        new ClickWebView(activity).check_url("http://example.com/a");
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://example.com/a", i.getDataString());
    }
}
