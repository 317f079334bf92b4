/*
 * Robolectric tests for the exit splash ad. Most tests start NamesList, wait for its Splash to
 * choose an ad from the served ads/splash list, press Back and check the MainActivity intent it
 * starts. Others write an ad into the files directory and start MainActivity or SplashAgain
 * directly with the same extras. Together they cover which ad is chosen, the image, text and web
 * screens, the offline copy, button actions, the SplashAgain reminder, failure reports, and that
 * each display is reported once. NamesList's splash field and AdList's selectedIndex and
 * displayReported are static, so tests set them themselves.
 */
package com.pelrovan.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braradex.hadis40widget.NamesList;
import com.pelrovan.TestAdServer;
import com.pelrovan.TestViews;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The exit splash ad: NamesList's Back, Splash's fetch and offline copy, the splash screen, SplashAgain. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private Application app;
	private ActivityController<NamesList> names;

	@Before
	public void setUp() throws Exception {
		TestAdServer.start();
		TestAdServer.clearLines();
		app = RuntimeEnvironment.getApplication();
		// Clears NamesList's static splash field so the Splash read after NamesList starts is not
		// one left from an earlier test.
		splashField().set(null, null);
	}

	@After
	public void tearDown() throws Exception {
		// Some tests replace the ads/splash body; restore brings back the default.
		TestAdServer.restore("ads/splash");
	}

	@Test
	public void backOnNamesListShowsServedImageAdAndReportsItOnce() throws Exception {
		Splash splash = openNamesList();
		// chosenIndex stays negative until an ad is chosen, so this wait marks the end of the
		// fetch.
		assertTrue(TestAdServer.idleUntil(20000, () -> splash.chosenIndex >= 0));
		assertNotNull(TestAdServer.awaitLine(1000, "POST /ads/splash/", "token_identity=1"));
		Intent intent = back();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Image", intent.getStringExtra("state"));
		assertEquals("online", intent.getStringExtra("online_offline"));
		assertEquals("1", intent.getStringExtra("identity"));

		// The first display of ad 501 must post savi.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertNotNull(find(screen.get(), TestViews::hasBitmap));
		assertNotNull(TestAdServer.awaitLine(10000, "POST /ads/savi/", "adId=501"));
		TestAdServer.clearLines();
		// After recreation the bitmap is shown again, but no second savi post may arrive within 2
		// s, so a display is reported only once.
		screen.recreate();
		assertNotNull(find(screen.get(), TestViews::hasBitmap));
		assertNull(TestAdServer.awaitLine(2000, "/ads/savi/"));
	}

	@Test
	public void textAdAfterUnshowableAdsShowsTitleAndMessage() throws Exception {
		// The first ad is a webview and the second a download_install whose package is this app's
		// own; the test expects both to be passed over and index 2, the text ad, chosen.
		TestAdServer.put("ads/splash", "<ads><ad><adID>600</adID><type>webview</type>"
				+ "<web_url>http://localhost:8765/files/splash1.png</web_url></ad><ad><adID>601</adID><type>image</type>"
				+ "<image>http://localhost:8765/files/app1.png</image><actionType>download_install</actionType>"
				+ "<package>" + app.getPackageName() + "</package></ad>"
				+ "<ad><adID>602</adID><type>image</type><title>Sample title</title><message>Sample message</message>"
				+ "<button1>Go</button1><button2>Back</button2></ad></ads>");
		Splash splash = openNamesList();
		assertTrue(TestAdServer.idleUntil(20000, () -> splash.chosenIndex >= 0));
		assertEquals(2, splash.chosenIndex);
		Intent intent = back();
		assertEquals("Text", intent.getStringExtra("state"));

		MainActivity screen = show(intent);
		assertNotNull(find(screen, text("Sample title")));
		assertNotNull(find(screen, text("Sample message")));
	}

	@Test
	public void withoutNetworkBackShowsKeptOfflineCopy() throws Exception {
		Splash splash = openNamesList();
		assertTrue(TestAdServer.idleUntil(20000, () -> splash.chosenIndex >= 0));
		// The files named by xml_name and img_name are deleted and the network removed, so what is
		// shown must come from the offline copy.
		new File(app.getFilesDir(), Splash.xml_name).delete();
		new File(app.getFilesDir(), Splash.img_name).delete();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Intent intent = back();
		assertEquals("offline", intent.getStringExtra("online_offline"));
		assertEquals("Image", intent.getStringExtra("state"));

		MainActivity screen = show(intent);
		assertNotNull(find(screen, TestViews::hasBitmap));
		assertNotNull(find(screen, text("Open")));
	}

	@Test
	public void buttonOneOpensViewUrlAndReportsClickButtonTwoCloses() throws Exception {
		// Writes the example ad straight into the files directory, so no fetch and no NamesList
		// are needed.
		keepExampleAd();
		Intent intent = extras(new Intent(app, MainActivity.class)).putExtra("online_offline", "online");
		MainActivity screen = show(intent);
		find(screen, text("Open")).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8765/files/splash1.png", view.getDataString());
		shadowOf(Looper.getMainLooper()).idle();
		// The toast is posted to the main looper, hence the idle before reading it.
		assertEquals("Opening the page", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertNotNull(TestAdServer.awaitLine(10000, "POST /ads/saci/", "adId=501"));
		// The splash_click_store preferences must hold exactly one view and one click for ad 501,
		// with no other keys.
		assertEquals(Map.of("view_501", 1, "click_501", 1), app.getSharedPreferences("splash_click_store", 0).getAll());

		// A second screen from the same intent; Back only finishes it.
		MainActivity again = show(intent);
		find(again, text("Back")).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void webAdWithCloseButtonShowsItsPageAndXAndReportsItsDisplayOnce() throws Exception {
		keepAd("<ads><ad><adID>801</adID><type>webview_stay_in</type><web_url>http://localhost:8765/files/splash1.png</web_url>"
				+ "<close_button>true</close_button><actionType>view</actionType>"
				+ "<actionValue>http://localhost:8765/files/app1.png</actionValue></ad></ads>");
		MainActivity screen = show(extras(new Intent(app, MainActivity.class)).putExtra("online_offline", "online"));
		// A stay-in web ad must keep the screen open.
		assertFalse(screen.isFinishing());
		WebView page = (WebView) find(screen, view -> view instanceof WebView);
		assertNotNull(find(screen, text("X")));
		// Robolectric's WebView does not load pages, so the client's onPageFinished is called by
		// hand.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://localhost:8765/files/splash1.png");
		assertNotNull(TestAdServer.awaitLine(10000, "POST /ads/savi/", "adId=801"));
		TestAdServer.clearLines();
		// A second finished page, here the action URL, must not post savi again.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://localhost:8765/files/app1.png");
		assertNull(TestAdServer.awaitLine(2000, "/ads/savi/"));
	}

	@Test
	public void installerThatCannotOpenSchedulesTheSplashAgainReminder() throws Exception {
		keepAd("<ads><ad><adID>802</adID><type>image</type><image>http://localhost:8765/files/splash1.png</image>"
				+ "<button1>Get</button1><button2>Back</button2><actionType>download_install</actionType>"
				+ "<actionValue>http://localhost:8765/files/sample.apk</actionValue><package>com.example.absent</package>"
				+ "<insist>1</insist></ad></ads>");
		// With checkActivities on, starting an activity that nothing resolves fails instead of
		// being recorded, so the installer for the downloaded APK cannot open.
		shadowOf(app).checkActivities(true);
		MainActivity screen = show(extras(new Intent(app, MainActivity.class)).putExtra("online_offline", "online"));
		find(screen, text("Get")).performClick();
		assertTrue(TestAdServer.idleUntil(10000, () -> screen.apkDownloadTask.getStatus() == AsyncTask.Status.FINISHED));
		// The APK is saved as update.apk in the files directory.
		assertEquals(TestAdServer.SERVED_APK, new File(app.getFilesDir(), "update.apk").length());
		// Advancing five minutes runs the delayed reminder, which starts SplashAgain with conter
		// 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashAgain.class.getName(), again.getComponent().getClassName());
		assertEquals(0, again.getIntExtra("conter", -1));
	}

	@Test
	public void splashAgainShowsTheAdAgainAndReportsIt() throws Exception {
		keepExampleAd();
		// Set to true after keepExampleAd cleared it, so the savi post awaited below must arrive
		// despite the flag.
		AdList.displayReported = true;
		// SplashAgain is started with conter 1; it must finish itself and start MainActivity.
		Intent tryAgain = extras(new Intent(app, SplashAgain.class)).putExtra("conter", 1);
		SplashAgain activity = Robolectric.buildActivity(SplashAgain.class, tryAgain).setup().get();
		assertTrue(activity.isFinishing());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

		MainActivity screen = show(intent);
		assertNotNull(find(screen, TestViews::hasBitmap));
		assertNotNull(TestAdServer.awaitLine(10000, "POST /ads/savi/", "adId=501"));
	}

	@Test
	public void brokenListOrUnloadableImageShowsNothingAndIsReported() throws Exception {
		// Each case pairs a served list with the report text it must cause: a truncated list, and
		// an ad whose image is not served.
		String[][] cases = {
				{"<ads><ad><adID>701", "parsing splash xml"},
				{"<ads><ad><adID>702</adID><type>image</type><image>http://localhost:8765/files/none.png</image></ad></ads>",
						"downloading splash image"}};
		for (String[] c : cases) {
			TestAdServer.put("ads/splash", c[0]);
			openNamesList();
			// c[1] also serves as the failure message; back() returning null means no splash
			// screen was started.
			assertTrue(c[1], TestAdServer.idleUntil(20000, () -> TestAdServer.seen("POST /ads/report/", c[1])));
			assertNull(c[1], back());
		}
	}

	/**
	 * Reads NamesList's static splash field after setup; names is kept so back() can press Back on
	 * it.
	 */
	private Splash openNamesList() throws Exception {
		names = Robolectric.buildActivity(NamesList.class).setup();
		return (Splash) splashField().get(null);
	}

	/**
	 * Idles the main looper so work posted by Back runs, then returns the started activity's
	 * intent, or null when none was started.
	 */
	private Intent back() {
		names.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static MainActivity show(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * The stub paths are relative to the working directory. selectedIndex 0 picks the first ad,
	 * and displayReported false lets the next display be reported.
	 */
	private void keepExampleAd() throws Exception {
		Files.copy(Paths.get("stubs/adserver/example/ads/splash"), new File(app.getFilesDir(), Splash.xml_name).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Files.copy(Paths.get("stubs/adserver/example/files/splash1.png"), new File(app.getFilesDir(), Splash.img_name).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		AdList.selectedIndex = 0;
		AdList.displayReported = false;
	}

	/**
	 * Same as keepExampleAd, but overwrites the list with the given XML and keeps the example
	 * image.
	 */
	private void keepAd(String xml) throws Exception {
		keepExampleAd();
		Files.write(new File(app.getFilesDir(), Splash.xml_name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The extras the screen reads are state, the two file names and identity; callers add
	 * online_offline themselves.
	 */
	private static Intent extras(Intent intent) {
		return intent.putExtra("state", "Image").putExtra("img_name", Splash.img_name)
				.putExtra("xml_name", Splash.xml_name).putExtra("identity", "1");
	}

	/**
	 * setAccessible lets the test read and write the field whatever its access.
	 */
	private static Field splashField() throws Exception {
		Field field = NamesList.class.getDeclaredField("splash");
		field.setAccessible(true);
		return field;
	}

	/**
	 * Matches only a TextView whose shown text equals the given string exactly.
	 */
	private static Predicate<View> text(String text) {
		return view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text);
	}

	private static View find(Activity activity, Predicate<View> match) {
		return find(activity.getWindow().getDecorView(), match);
	}

	/**
	 * Returns the first view that TestViews.views finds under the given view and that passes
	 * match, or null.
	 */
	private static View find(View view, Predicate<View> match) {
		return TestViews.views(view, View.class).stream().filter(match).findFirst().orElse(null);
	}
}
