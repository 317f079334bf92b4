/*
 * Shows one full-screen splash ad, chosen from the static AdList (online) or OfflineAdList
 * (offline) tables, as a decoded image, a coloured text card or a WebView page, and records the
 * display and any click. onCreate reads the intent extras, reloads both tables, sizes fonts from
 * the screen, builds the views for the selected entry and reports the display once. Taps go
 * through start_intent, which opens another app, shows an AdDialog, or starts ApkDownloadTask to
 * fetch and open an APK. The download outcome flows into install_result, which either posts a
 * status report through InstallReportTask or schedules RetryScheduler runs that reopen the ad
 * through SplashAgain. Shared mutable state includes the tables' selectedIndex, View_Click (copied
 * by each ViewClickReportTask when it is built), the linear and X_button views toggled by
 * vis_buttons and invis_buttons, and Back_Locked, which gates the back key.
 */
package com.pelrovan.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.Dialog.AdDialog;
import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.com.pelrovan.gen.AdReportTask;
import com.pelrovan.com.pelrovan.gen.AdvertisingIdProvider;
import com.pelrovan.com.pelrovan.gen.AndroidIdProvider;
import com.pelrovan.com.pelrovan.gen.ClickTracker;
import com.pelrovan.com.pelrovan.gen.ConfigLoader;
import com.pelrovan.com.pelrovan.gen.DeviceIdProvider;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.HttpRequester;
import com.pelrovan.com.pelrovan.gen.LocationInfo;
import com.pelrovan.com.pelrovan.gen.NetworkChecker;
import com.pelrovan.splash.offline.OfflineAdList;
import com.pelrovan.splash.offline.OfflineEventStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class MainActivity extends Activity
{
	// 1 -> Image
	// 0 -> text
	String View_Mode = "1";
	/**
	 * Read from the "online_offline" extra; the exact value "offline" selects OfflineAdList and
	 * local-only event recording, and any other value selects AdList with server reports through
	 * ViewClickReportTask.
	 */
	String Offline_Online = "offline";
	/**
	 * Holds "View" or "Click"; senddisplaymessage and sendclickmessage set it before constructing
	 * a ViewClickReportTask, and that task picks the savi/ or saci/ endpoint from its copy.
	 */
	String View_Click = "View";
	/**
	 * Token from the "identity" extra; it is sent as token_identity in every server report and is
	 * passed on to AdDialog and to SplashAgain retries.
	 */
	String identity = "";
	/**
	 * Becomes true once shouldOverrideUrlLoading runs for any link, and it stays true; onPause
	 * then keeps First_WebView_Load set while the user is away.
	 */
	Boolean Clicked_on_WebView = false;
	/**
	 * Ad table name from the "xml_name" extra; passed to AdList.load both in onCreate and in every
	 * RetryScheduler run, so retries read the same table.
	 */
	String xml_name = "";
	/**
	 * File name of the ad image; online it is read straight from getFilesDir(), offline from the
	 * AdDeviceUtils.offlineSplashDir folder under it.
	 */
	String img_name = "";
	/**
	 * Side length of the square spacer placed between the two bottom buttons, in the same scaled
	 * unit as the text sizes computed in onCreate.
	 */
	int view_size;
	/**
	 * Font size for the download screen texts and the exit dialog title, set in onCreate from the
	 * longer screen side.
	 */
	float textsize = 0;
	float title_textsize = 0;
	float msg_textsize = 0;
	float button_textsize = 0;
	/**
	 * Padding on every side of each light button; recomputed in onCreate from the longer screen
	 * side.
	 */
	int btn_padding = 1;
	/**
	 * True when the bottom-right corner of the ad image is dark; it picks a light or a black
	 * colour for the bottom link text.
	 */
	Boolean Back_Dark = true; // initially true
	/**
	 * From the "state" extra; exactly "Image" means the ad is drawn from img_name, and any other
	 * value builds the text card from title and message texts.
	 */
	String State = "";
	/**
	 * Remaining retries; install_result loads it from AdList.insistCounts and counts it down as it
	 * schedules each RetryScheduler.
	 */
	int insist_counter = 1;
	/**
	 * Allows the first page-finished event of the WebView to report the display and reveal the
	 * buttons; cleared by onBackPressed and by onPause unless a link was followed.
	 */
	Boolean First_WebView_Load = false;
	/**
	 * Content-Length of the last APK download; static so RetryScheduler runs can still compare it
	 * against update.apk after the activity has finished.
	 */
	static long apk_size = 0;
	/**
	 * Reset to -1 by onBackPressed on plain WebView ads.
	 */
	static int webview_first_orienation = -1;
	/**
	 * Retry delays in milliseconds (30 s, 5 min, 1 h); install_result waits index 1 before the
	 * first retry and growing multiples of index 2 before later ones.
	 */
	int[] delay_install_insist = {30000, 300000, 3600000};

	/**
	 * Starts true so the back key does nothing; onPageFinished clears it only for plain
	 * typeWebview ads, the one mode where back can leave.
	 */
	Boolean Back_Locked = true;
	/**
	 * Local event recorder for offline ads, fed alongside offline_store by the Offline_send*
	 * methods.
	 */
	ClickTracker report_store;
	/**
	 * Created only in the offline branch of onCreate; the offline view and click recorders use it.
	 */
	OfflineEventStore offline_store;
	/**
	 * Local view and click counts for online ads, written before each server report.
	 */
	ClickStore store;
	/**
	 * Screen density from the display metrics; it divides pixel heights into the font and spacing
	 * sizes.
	 */
	static float density = 1.0f;
	/**
	 * The running download, if any; set by start_intent, and terminate raises its cancelled flag,
	 * with a try/catch covering the case where no download has started.
	 */
	ApkDownloadTask apkDownloadTask;
	/**
	 * Loaded in onCreate; its buildMarketUrl turns a "view" action value into the URL opened
	 * outside the app.
	 */
	ConfigLoader markets;
	/**
	 * Shows "received KB/ total KB" and is updated from ApkDownloadTask.onProgressUpdate on the UI
	 * thread.
	 */
	TextView weight_txt;
	/**
	 * Shows the whole download percentage, updated with weight_txt.
	 */
	TextView percent_txt;
	/**
	 * Horizontal progress bar whose maximum is the download's Content-Length and whose progress is
	 * the bytes received so far.
	 */
	ProgressBar bar;
	/**
	 * Semi-transparent close button in the top-right corner; vis_buttons and invis_buttons toggle
	 * it together with linear.
	 */
	Button X_button;
	/**
	 * Horizontal row holding the back button, spacer and action button at the bottom of the ad.
	 */
	LinearLayout linear;
	/**
	 * Centred container that holds the ad content, the close button or button row, and in image
	 * mode the bottom link.
	 */
	RelativeLayout relative;
	/**
	 * Full-screen translucent download overlay; it is attached to scrollView only when a
	 * download_install action starts.
	 */
	RelativeLayout progressLayout;
	/**
	 * Root view passed to setContentView for image and text ads; start_intent later adds
	 * progressLayout to it.
	 */
	RelativeLayout scrollView;
	/**
	 * Only created for the WebView ad types; start_intent loads stay-in "view" targets into it.
	 */
	WebView webView;

	@Override
	@SuppressWarnings("unused")
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature below must run before any setContentView, which every branch calls
		// later in this method.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Stored in a static field so the size formulas below and later instances divide by the
		// current density.
		density = metrics.density;

		// Every extra is read without defaults; a missing "online_offline" or "state" leaves a
		// null that throws at its first equals call, which the catch at the end turns into a
		// display error report and finish.
		img_name = getIntent().getStringExtra("img_name");
		xml_name = getIntent().getStringExtra("xml_name");
		identity = getIntent().getStringExtra("identity");
		State = getIntent().getStringExtra("state");
		Offline_Online = this.getIntent().getStringExtra("online_offline");
		report_store = new ClickTracker(getApplicationContext());
		store = new ClickStore(getApplicationContext());

		// The instance is used only to reset and load; the rest of the class reads AdList's static
		// lists at AdList.selectedIndex.
		AdList adList = new AdList(this);
		adList.reset();
		adList.load(xml_name);

		// The offline table is always reloaded, even for online ads, so
		// OfflineAdList.selectedIndex and its lists match this launch.
		OfflineAdList offLineadList = new OfflineAdList(this);
		offLineadList.reset();
		offLineadList.load();

		markets = new ConfigLoader();
		markets.load(this.getApplicationContext());

		// One drawable is shared as the background of every light button: a light fill, 5 px
		// corners and a 1 px black border.
		GradientDrawable btnDefault = new GradientDrawable();
		btnDefault.setColor(0xffeaebd9);
		btnDefault.setCornerRadius(5);
		btnDefault.setStroke(1, 0xff000000);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// width and height come from the resource metrics; the displayMetrics object filled just
		// above is not read after this point.
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;

		// Swapping makes width the shorter side and height the longer one whatever the current
		// orientation, e.g. 1920x1080 becomes width 1080, height 1920.
		if (height < width)
		{
			int t = width;
			width = height;
			height = t;
		}

		// Integer arithmetic runs before the float division: with height 1920 and density 3,
		// 1920*3 = 5760, /100 = 57, /3 = 19.0, so textsize is 19; title gives 15360/100 = 153, /3
		// = 51.0; message gives 76/3 = 25.33.
		this.textsize = height * 3 / 100 / density;
		this.title_textsize = height * 8 / 100 / density;
		this.msg_textsize = height * 4 / 100 / density;
		this.button_textsize = height * 3 / 100 / density;
		// Same integer step then rounding: 1920*3/100 = 57, /3 = 19.0, so 19; btn_padding gives
		// 3840/100 = 38, /3 = 12.67, rounded to 13.
		this.view_size = Math.round(height * 3 / 100 / density);
		this.btn_padding = Math.round(height * 2 / 100 / density);

		try
		{
			// After the swap width is never larger than height, so width_relative always ends
			// equal to width; it sizes the link tap area as a quarter by a seventh, e.g. 1080
			// gives 270 by 154.
			int width_relative = width;
			if (height > width)
				width_relative = width;
			else
				width_relative = height;

			// Offline branch: the ad content comes from OfflineAdList and events are only recorded
			// on the device through offline_store and report_store.
			if (Offline_Online.equals("offline"))
			{
				offline_store = new OfflineEventStore(this);

				// Black full-screen root; relative is centred inside it with its height wrapping
				// the content.
				scrollView = new RelativeLayout(getApplicationContext());
				scrollView.setBackgroundColor(Color.parseColor("#000000"));

				RelativeLayout.LayoutParams params_relative = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// The match-parent params built just before are replaced here, so relative fills
				// the width, wraps its height and is centred.
				params_relative = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params_relative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				relative = new RelativeLayout(getApplicationContext());
				relative.setLayoutParams(params_relative);

				if (State.equals("Image"))
				{
					File files = getFilesDir();
					// The offline folder string is concatenated straight onto the files directory
					// path and img_name is the child, so offlineSplashDir must start with a
					// separator.
					File imgFile = new File(files
							+ AdDeviceUtils.offlineSplashDir, img_name);
					FileInputStream fis = new FileInputStream(imgFile);

					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					// A sample size of 2 halves both dimensions, so a 1080x1920 file decodes to
					// 540x960 and needs a quarter of the memory.
					bmOptions.inSampleSize = 2;
					bmOptions.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeStream(fis, null,
							bmOptions);
					fis.close();
					int image_width = bitmap.getWidth();
					int image_height = bitmap.getHeight();
					// Orientation follows the decoded image: 540x960 is taller than wide and locks
					// portrait; a square image also counts as portrait because of the >= test.
					if (image_height >= image_width)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					else
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

					RelativeLayout.LayoutParams imgLayout = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					imgLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

					ImageView imageView = new ImageView(getApplicationContext());
					imageView.setLayoutParams(imgLayout);
					imageView.setImageBitmap(bitmap);
					View_Mode = "1";
					relative.addView(imageView);
				}
				else
				{
					// A text ad with both title and message empty has nothing to show, so finish
					// is requested.
					if (OfflineAdList.titleTexts.get(OfflineAdList.selectedIndex).equals("")
							&& OfflineAdList.messageTexts.get(OfflineAdList.selectedIndex).equals(""))
						finish();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					RelativeLayout internalLayout = new RelativeLayout(getApplicationContext());
					internalLayout.setGravity(Gravity.CENTER);
					// The text card is sized to the full screen (shorter side by longer side) and
					// centred, so a background colour covers the whole ad.
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
							width, height);
					p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

					if (!OfflineAdList.backgroundColors.get(OfflineAdList.selectedIndex).equals(""))
						internalLayout.setBackgroundColor(Color.parseColor(OfflineAdList.backgroundColors.get(OfflineAdList.selectedIndex)));
					internalLayout.setLayoutParams(p);

					// middleView is an invisible anchor with id 1; the title is placed ABOVE it
					// and the body BELOW it, so the pair stays centred around the screen middle.
					View middleView = new View(getApplicationContext());
					RelativeLayout.LayoutParams mVparams = new RelativeLayout.LayoutParams(
							width, height / 10);
					// The 40x40 size set here replaces the width by height/10 from the
					// constructor; the minimum height of a tenth of the screen then sets the gap
					// between title and body.
					mVparams.height = 40;
					mVparams.width = 40;
					middleView.setMinimumHeight(height * 10 / 100);

					mVparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					middleView.setLayoutParams(mVparams);
					middleView.setId(1);

					TextView title = new TextView(getApplicationContext());
					RelativeLayout.LayoutParams t_params = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					title.setSingleLine(false);
					title.setLineSpacing(1, 1.2f);

					t_params.addRule(RelativeLayout.ABOVE, middleView.getId());
					t_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

					title.setGravity(Gravity.CENTER);
					title.setText(OfflineAdList.titleTexts.get(OfflineAdList.selectedIndex));
					title.setTextSize(title_textsize);
					if (!OfflineAdList.titleColors.get(OfflineAdList.selectedIndex).equals(""))
						title.setTextColor(Color.parseColor(OfflineAdList.titleColors.get(OfflineAdList.selectedIndex)));

					// A missing or unreadable Font.ttf asset throws here; the empty catch leaves
					// the default typeface in place and the ad is still shown.
					try
					{
						Typeface tf = Typeface.createFromAsset(getAssets(),
								"Font.ttf");
						title.setTypeface(tf);
					}
					catch (Exception e)
					{
					}

					title.setLayoutParams(t_params);

					TextView body = new TextView(getApplicationContext());
					RelativeLayout.LayoutParams b_params = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					body.setSingleLine(false);
					body.setLineSpacing(1, 1.2f);

					b_params.addRule(RelativeLayout.BELOW, middleView.getId());
					b_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

					body.setGravity(Gravity.CENTER);
					body.setText(OfflineAdList.messageTexts.get(OfflineAdList.selectedIndex));
					body.setTextSize(msg_textsize);
					if (!OfflineAdList.messageColors.get(OfflineAdList.selectedIndex).equals(""))
						body.setTextColor(Color.parseColor(OfflineAdList.messageColors.get(OfflineAdList.selectedIndex)));
					try
					{
						Typeface tf = Typeface.createFromAsset(getAssets(),
								"Font.ttf");
						body.setTypeface(tf);
					}
					catch (Exception e)
					{
					}

					body.setLayoutParams(b_params);

					// Loads Font.ttf once more and applies it to both title and body; a failure
					// again keeps whatever typeface each view already has.
					try
					{
						Typeface tf = Typeface.createFromAsset(getAssets(),
								"Font.ttf");
						title.setTypeface(tf);
						body.setTypeface(tf);
					}
					catch (Exception e)
					{
					}

					// middleView is added with mVparams so the ABOVE and BELOW rules of title and
					// body can resolve against id 1.
					internalLayout.addView(middleView, mVparams);
					internalLayout.addView(body);
					internalLayout.addView(title);

					View_Mode = "0";
					relative.addView(internalLayout);
				}

				// Bottom row for the two-button layout; it is only filled and attached when the
				// entry does not ask for a close button.
				linear = new LinearLayout(getApplicationContext());
				RelativeLayout.LayoutParams linear_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				linear.setGravity(Gravity.CENTER);
				linear.setOrientation(LinearLayout.HORIZONTAL);
				linear_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				linear_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				linear_params.addRule(RelativeLayout.LEFT_OF);

				linear.setLayoutParams(linear_params);

				// Empty square of view_size that separates the back button from the action button
				// inside the row.
				View view = new View(getApplicationContext());
				RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
						view_size, view_size);

				param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				view.setLayoutParams(param2);

				// Action button; its label comes from buttonOneTexts and a tap runs start_intent.
				Button button1 = new Button(getApplicationContext());
				RelativeLayout.LayoutParams button1_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				button1_params.setMargins(5, 5, 10, 10);
				button1_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				button1.setBackgroundDrawable(btnDefault);
				button1.setTextColor(Color.parseColor("#000000"));
				button1.setText(OfflineAdList.buttonOneTexts.get(OfflineAdList.selectedIndex));
				button1.setTextSize(button_textsize);
				button1.setTypeface(null, Typeface.BOLD);
				button1.setPadding(btn_padding, btn_padding, btn_padding, btn_padding);
				button1.setLayoutParams(button1_params);
				button1.setGravity(Gravity.CENTER);

				// Back button; its label comes from buttonTwoTexts and a tap only finishes the
				// activity.
				Button button2 = new Button(getApplicationContext());
				RelativeLayout.LayoutParams button2_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				button2_params.setMargins(10, 5, 5, 10);
				button2.setTextSize(button_textsize);
				button2.setTypeface(null, Typeface.BOLD);
				button2.setPadding(btn_padding, btn_padding, btn_padding, btn_padding);
				button2_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				button2.setBackgroundDrawable(btnDefault);
				button2.setTextColor(Color.parseColor("#000000"));
				button2.setText(OfflineAdList.buttonTwoTexts.get(OfflineAdList.selectedIndex));
				button2.setLayoutParams(button2_params);
				button2.setGravity(Gravity.CENTER);

				// Close button for the close-button layout: "X" at the top right in
				// half-transparent white on a half-transparent black fill.
				X_button = new Button(getApplicationContext());
				RelativeLayout.LayoutParams X_button_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				X_button_params.setMargins(10, 5, 5, 10);
				X_button_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				X_button_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				X_button.setBackgroundColor(Color.parseColor("#80000000"));
				X_button.setTextColor(Color.parseColor("#80ffffff"));
				X_button.setText("X");
				X_button.setLayoutParams(X_button_params);
				X_button.setGravity(Gravity.CENTER);

				// Bottom strip of the download overlay holding the background-download button.
				LinearLayout progressLayout2 = new LinearLayout(getApplicationContext());
				RelativeLayout.LayoutParams progressLayout2_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				progressLayout2_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				progressLayout2.setGravity(Gravity.CENTER);
				progressLayout2.setLayoutParams(progressLayout2_params);

				Button button2_progress = new Button(getApplicationContext());
				RelativeLayout.LayoutParams button2_params_progress = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				button2_params_progress.setMargins(10, 10, 10, 10);
				button2_params_progress.addRule(RelativeLayout.CENTER_HORIZONTAL);
				button2_progress.setBackgroundDrawable(btnDefault);
				button2_progress.setTextColor(Color.parseColor("#000000"));
				button2_progress.setText("دانلود در پس زمینه");
				button2_progress.setTextSize(button_textsize);
				button2_progress.setTypeface(null, Typeface.BOLD);
				button2_progress.setPadding(btn_padding, btn_padding, btn_padding, btn_padding);
				button2_params_progress.setMargins(10, 10, 40, 40);
				button2_progress.setGravity(Gravity.CENTER);

				// Takes button1_params, so it sits at the parent bottom with button1's margins;
				// the params prepared for it above are not applied.
				button2_progress.setLayoutParams(button1_params);
				button2_progress.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Closing the activity leaves a running ApkDownloadTask going, so the file
						// keeps downloading in the background.
						finish();
					}
				});

				Button X_button_Progress = new Button(getApplicationContext());
				RelativeLayout.LayoutParams X_button_params_progress = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				X_button_params_progress.setMargins(10, 5, 5, 10);
				X_button_params_progress.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				X_button_params_progress.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				X_button_Progress.setBackgroundColor(Color.parseColor("#80000000"));
				X_button_Progress.setTextColor(Color.parseColor("#80ffffff"));
				X_button_Progress.setText("X");
				X_button_Progress.setLayoutParams(X_button_params_progress);
				X_button_Progress.setGravity(Gravity.CENTER);

				// The overlay's "X" asks for confirmation through cancelDialog instead of closing
				// straight away.
				X_button_Progress.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						cancelDialog();
					}
				});

				progressLayout2.addView(button2_progress);

				// A close-button entry makes the whole ad area tappable and shows only "X";
				// otherwise the bottom row with back and action buttons is used.
				if (OfflineAdList.showCloseButtons.get(OfflineAdList.selectedIndex))
				{
					relative.addView(X_button);
					scrollView.addView(relative);
					setContentView(scrollView);

					// The display is recorded only while the table's displayReported flag is
					// false, which limits it to once.
					if (!OfflineAdList.displayReported)
						Offline_senddisplaymessage();
					X_button.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							finish();
						}
					});

					// Tapping anywhere on the ad content runs the configured action, the same as
					// the action button in the two-button layout.
					relative.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							start_intent();
						}
					});
				}
				else
				{
					// Row order is back button, spacer, action button, left to right.
					linear.addView(button2);
					linear.addView(view);
					linear.addView(button1);

					relative.addView(linear);
					scrollView.addView(relative);
					setContentView(scrollView);

					if (!OfflineAdList.displayReported)
						Offline_senddisplaymessage();
					// Button2 --> Back

					button2.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							finish();
						}
					});

					// Button1 --> ad action

					button1.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{

							start_intent();
						}
					});

				}
			}

			else if (AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeImage))
			{

				// Relative Layout
				scrollView = new RelativeLayout(getApplicationContext());
				// Online image or text ad from AdList; it mirrors the offline layout and adds a
				// bottom link, the download overlay and server reports.
				scrollView.setBackgroundColor(Color.parseColor("#000000"));

				RelativeLayout.LayoutParams scroll_params_relative = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				RelativeLayout.LayoutParams params_relative = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params_relative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				relative = new RelativeLayout(getApplicationContext());
				relative.setLayoutParams(params_relative);

				// Bottom-left link text from bottomLinkTexts; in the two-button layout a tap on it
				// or on white_region runs goToVisitsaz.
				TextView share_link = new TextView(getApplicationContext());
				RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				text_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				text_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				text_params.setMargins(20, 0, 0, 20);
				share_link.setLayoutParams(text_params);

				// Transparent tap area covering the link's corner so small text is still easy to
				// hit.
				final View white_region = new View(getApplicationContext());
				RelativeLayout.LayoutParams white_region_params = new RelativeLayout.LayoutParams(
						width_relative / 4, width_relative / 7);
				white_region_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				white_region_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				white_region.setLayoutParams(white_region_params);
				share_link.setText(AdList.bottomLinkTexts.get(AdList.selectedIndex));

				if (State.equals("Image"))
				{
					File files = getFilesDir();
					// Online images live directly in the files directory, unlike offline images,
					// which sit in the offline splash folder.
					File imgFile = new File(files, img_name);
					FileInputStream fis = new FileInputStream(imgFile);

					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inSampleSize = 2;
					bmOptions.inJustDecodeBounds = false;

					Bitmap bitmap = BitmapFactory.decodeStream(fis, null,
							bmOptions);
					fis.close();

					int image_width = bitmap.getWidth();
					int image_height = bitmap.getHeight();
					if (image_height >= image_width)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					else
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					RelativeLayout.LayoutParams imgLayout = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					imgLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

					ImageView imageView = new ImageView(getApplicationContext());
					imageView.setLayoutParams(imgLayout);
					imageView.setImageBitmap(bitmap);
					
					
					// The link colour is chosen from the image itself so the link stays readable:
					// light text on a dark corner, black on a light one.
					if (Dark(bitmap))
					{
						Back_Dark = true;
					}
					else
						Back_Dark = false;

					if (Back_Dark)
						share_link.setTextColor(Color.parseColor("#eaebd9"));
					if (Back_Dark == false)
						share_link.setTextColor(Color.parseColor("#000000"));

					View_Mode = "1";
					relative.addView(imageView);
				}
				else
				{
					// Same rule as offline: with both texts empty there is nothing to draw and
					// finish is requested.
					if (AdList.titleTexts.get(AdList.selectedIndex).equals("") && AdList.messageTexts.get(AdList.selectedIndex).equals(""))
						finish();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					RelativeLayout internalLayout = new RelativeLayout(getApplicationContext());
					internalLayout.setGravity(Gravity.CENTER);
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
					p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

					if (!AdList.backgroundColors.get(AdList.selectedIndex).equals(""))
						internalLayout.setBackgroundColor(Color.parseColor(AdList.backgroundColors.get(AdList.selectedIndex)));
					internalLayout.setLayoutParams(p);

					View middleView = new View(getApplicationContext());
					RelativeLayout.LayoutParams mVparams = new RelativeLayout.LayoutParams(
							width, height / 10);
					mVparams.height = 40;
					mVparams.width = 40;
					middleView.setMinimumHeight(height * 10 / 100);

					mVparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					middleView.setLayoutParams(mVparams);
					middleView.setId(1);

					TextView title = new TextView(getApplicationContext());
					RelativeLayout.LayoutParams t_params = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					title.setSingleLine(false);
					title.setLineSpacing(1, 1.2f);

					t_params.addRule(RelativeLayout.ABOVE, middleView.getId());
					t_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

					title.setGravity(Gravity.CENTER);
					title.setText(AdList.titleTexts.get(AdList.selectedIndex));
					title.setTextSize(title_textsize);

					// An empty colour string keeps the TextView default; any other value must be a
					// format Color.parseColor accepts, or it throws and the catch at the end
					// reports a display error.
					if (!AdList.titleColors.get(AdList.selectedIndex).equals("")) 
						title.setTextColor(Color.parseColor(AdList.titleColors.get(AdList.selectedIndex)));

					try
					{
						Typeface tf = Typeface.createFromAsset(getAssets(),
								"Font.ttf");
						title.setTypeface(tf);
					}
					catch (Exception e)
					{
					}

					title.setLayoutParams(t_params);

					TextView body = new TextView(getApplicationContext());
					RelativeLayout.LayoutParams b_params = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					body.setSingleLine(false);
					body.setLineSpacing(1, 1.2f);

					b_params.addRule(RelativeLayout.BELOW, middleView.getId());
					b_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

					body.setGravity(Gravity.CENTER);
					body.setText(AdList.messageTexts.get(AdList.selectedIndex));
					body.setTextSize(msg_textsize);
					if (!AdList.messageColors.get(AdList.selectedIndex).equals(""))
						body.setTextColor(Color.parseColor(AdList.messageColors.get(AdList.selectedIndex)));

					try
					{
						Typeface tf = Typeface.createFromAsset(getAssets(),
								"Font.ttf");
						body.setTypeface(tf);
					}
					catch (Exception e)
					{
					}

					body.setLayoutParams(b_params);

					try
					{
						Typeface tf = Typeface.createFromAsset(getAssets(),
								"Font.ttf");
						title.setTypeface(tf);
						body.setTypeface(tf);
					}
					catch (Exception e)
					{
					}

					internalLayout.addView(middleView, mVparams);
					internalLayout.addView(body);
					internalLayout.addView(title);

					// In text mode the bottom link takes the message colour, so it matches the
					// card instead of using the dark-image test.
					if (!AdList.messageColors.get(AdList.selectedIndex).equals(""))
						share_link.setTextColor(Color.parseColor(AdList.messageColors.get(AdList.selectedIndex)));

					View_Mode = "0";
					relative.addView(internalLayout);
				}

				linear = new LinearLayout(getApplicationContext());
				RelativeLayout.LayoutParams linear_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				linear.setGravity(Gravity.CENTER);
				linear.setOrientation(LinearLayout.HORIZONTAL);
				linear_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				linear_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				linear_params.addRule(RelativeLayout.LEFT_OF);

				linear.setLayoutParams(linear_params);

				View view = new View(getApplicationContext());
				RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
						view_size, view_size);

				param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				view.setLayoutParams(param2);

				Button button1 = new Button(getApplicationContext());
				RelativeLayout.LayoutParams button1_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				button1_params.setMargins(5, 5, 10, 10);
				button1_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				button1.setBackgroundDrawable(btnDefault);
				button1.setTextColor(Color.parseColor("#000000"));
				button1.setTextSize(button_textsize);
				button1.setTypeface(null, Typeface.BOLD);
				button1.setPadding(btn_padding, btn_padding, btn_padding, btn_padding);
				button1.setText(AdList.buttonOneTexts.get(AdList.selectedIndex));
				button1.setLayoutParams(button1_params);
				button1.setGravity(Gravity.CENTER);

				Button button2 = new Button(getApplicationContext());
				RelativeLayout.LayoutParams button2_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				button2_params.setMargins(10, 5, 5, 10);
				button2.setTextSize(button_textsize);
				button2.setTypeface(null, Typeface.BOLD);
				button2.setPadding(btn_padding, btn_padding, btn_padding, btn_padding);
				button2_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				button2.setBackgroundDrawable(btnDefault);
				button2.setTextColor(Color.parseColor("#000000"));
				button2.setText(AdList.buttonTwoTexts.get(AdList.selectedIndex));
				button2.setLayoutParams(button2_params);
				button2.setGravity(Gravity.CENTER);

				X_button = new Button(getApplicationContext());
				RelativeLayout.LayoutParams X_button_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				X_button_params.setMargins(10, 5, 5, 10);
				X_button_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				X_button_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				X_button.setBackgroundColor(Color.parseColor("#80000000"));
				X_button.setTextColor(Color.parseColor("#80ffffff"));
				X_button.setText("X");
				X_button.setLayoutParams(X_button_params);
				X_button.setGravity(Gravity.CENTER);

				/*
				 * Text Creation for Downloading
				 */

				progressLayout = new RelativeLayout(getApplicationContext());
				// Download overlay covering the whole screen in translucent grey; start_intent
				// attaches it only when a download_install action begins.
				RelativeLayout.LayoutParams progress_Layout_param = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				progress_Layout_param.addRule(RelativeLayout.CENTER_IN_PARENT);
				progressLayout.setBackgroundColor(Color.parseColor("#80595757"));
				progressLayout.setLayoutParams(progress_Layout_param);

				// The horizontal style needs the activity context to take its theme attributes; id
				// 1 lets the labels refer to the bar with ABOVE and BELOW inside this overlay.
				bar = new ProgressBar(this, null,
						android.R.attr.progressBarStyleHorizontal);
				bar.setId(1);
				RelativeLayout.LayoutParams bar_param = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				bar_param.addRule(RelativeLayout.CENTER_IN_PARENT);
				bar_param.setMargins(10, 10, 40, 40);
				bar.setLayoutParams(bar_param);

				TextView txt = new TextView(getApplicationContext());
				txt.setText("در حال دانلود ...");
				RelativeLayout.LayoutParams txt_parms = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				txt_parms.addRule(RelativeLayout.BELOW, bar.getId());
				txt_parms.addRule(RelativeLayout.CENTER_HORIZONTAL);
				txt.setTextColor(Color.parseColor("#FFFFFF"));
				txt.setTextSize(textsize);
				txt_parms.setMargins(10, 40, 40, 10);
				txt.setLayoutParams(txt_parms);

				weight_txt = new TextView(getApplicationContext());
				// Starts at "0 KB/ 0 KB" and "0%" until onProgressUpdate replaces both texts.
				weight_txt.setText(String.format("%d KB/ %d KB", 0, 0));
				RelativeLayout.LayoutParams weight_parms = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				weight_parms.addRule(RelativeLayout.ABOVE, bar.getId());
				weight_parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				weight_txt.setTextColor(Color.parseColor("#FFFFFF"));
				weight_txt.setTextSize(textsize);
				weight_parms.setMargins(20, 20, 20, 20);
				weight_txt.setLayoutParams(weight_parms);

				percent_txt = new TextView(getApplicationContext());
				percent_txt.setText(String.format("%d", 0) + "%");
				RelativeLayout.LayoutParams percent_parms = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				percent_parms.addRule(RelativeLayout.ABOVE, bar.getId());
				percent_parms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				percent_txt.setTextColor(Color.parseColor("#FFFFFF"));
				percent_txt.setTextSize(textsize);
				percent_parms.setMargins(20, 20, 20, 20);
				percent_txt.setLayoutParams(percent_parms);

				LinearLayout progressLayout2 = new LinearLayout(getApplicationContext());
				RelativeLayout.LayoutParams progressLayout2_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				progressLayout2_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				progressLayout2.setGravity(Gravity.CENTER);
				progressLayout2.setLayoutParams(progressLayout2_params);

				Button button2_progress = new Button(getApplicationContext());
				RelativeLayout.LayoutParams button2_params_progress = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				button2_params_progress.setMargins(10, 10, 10, 10);
				button2_params_progress.addRule(RelativeLayout.CENTER_HORIZONTAL);

				button2_progress.setBackgroundDrawable(btnDefault);
				button2_progress.setTextColor(Color.parseColor("#000000"));
				button2_progress.setText("دانلود در پس زمینه");
				button2_progress.setTextSize(button_textsize);
				button2_progress.setTypeface(null, Typeface.BOLD);
				button2_progress.setPadding(btn_padding, btn_padding, btn_padding, btn_padding);
				button2_params_progress.setMargins(10, 10, 40, 40);
				button2_progress.setGravity(Gravity.CENTER);

				// Shares button1_params, so inside the overlay it sits at the bottom; tapping it
				// closes the activity while the download continues.
				button2_progress.setLayoutParams(button1_params);
				button2_progress.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						finish();
					}
				});

				Button X_button_Progress = new Button(getApplicationContext());
				RelativeLayout.LayoutParams X_button_params_progress = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				X_button_params_progress.setMargins(10, 5, 5, 10);
				X_button_params_progress.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				X_button_params_progress.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				X_button_Progress.setBackgroundColor(Color.parseColor("#80000000"));
				X_button_Progress.setTextColor(Color.parseColor("#80ffffff"));

				X_button_Progress.setText("X");
				X_button_Progress.setLayoutParams(X_button_params_progress);
				X_button_Progress.setGravity(Gravity.CENTER);

				X_button_Progress.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						cancelDialog();
					}
				});

				// Children are drawn in the order they are added, so the labels and the close
				// button added last lie above the bar.
				progressLayout2.addView(button2_progress);
				progressLayout.addView(bar);
				progressLayout.addView(progressLayout2);
				progressLayout.addView(percent_txt);
				progressLayout.addView(weight_txt);
				progressLayout.addView(X_button_Progress);
				progressLayout.addView(txt);

				/*
				 * Visitsaz Link Displayer
				 */

				if (AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeImage))
				{
					// The link and its tap area are added after the ad content, so they sit on top
					// of it.
					relative.addView(white_region);
					relative.addView(share_link);
				}
				// Close-button mode: only "X" is shown and a tap on the ad content runs the
				// action; otherwise the button row is added.
				if (AdList.showCloseButton.get(AdList.selectedIndex))
				{
					relative.addView(X_button);
					scrollView.addView(relative);
					setContentView(scrollView);

					// The display is reported only after setContentView has succeeded, so a failed
					// build never counts as a view.
					if (!AdList.displayReported)
						senddisplaymessage();
					X_button.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							finish();
						}
					});

					relative.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							start_intent();
						}
					});
				}
				else
				{
					linear.addView(button2);
					linear.addView(view);
					linear.addView(button1);

					relative.addView(linear);
					scrollView.addView(relative);
					setContentView(scrollView);

					if (!AdList.displayReported)
						senddisplaymessage();
					// Button2 --> Back

					button2.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							finish();
						}
					});

					// Button1 --> ad action

					button1.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							start_intent();
						}
					});

					// Bottom link and its area open the visit link
					share_link.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							goToVisitsaz();
						}
					});

					// The transparent region leads to the same place as the link text.
					white_region.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							goToVisitsaz();
						}
					});
				}
			}

			else if (AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeWebview) || AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeWebviewStayIn) || AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeWebviewGoOut))
			{
				// A WebView ad needs a non-empty action value; without one finish is requested.
				if (AdList.actionValues.get(AdList.selectedIndex).equals(""))
					finish();
				// Set only on a fresh start; after recreation (non-null bundle) the restored page
				// must not report a second display.
				this.First_WebView_Load = false;
				if (savedInstanceState == null)
					this.First_WebView_Load = true;

				// Display Full screen
				RelativeLayout activityLayout = new RelativeLayout(getApplicationContext());
				RelativeLayout.LayoutParams activityLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				activityLayout.setLayoutParams(activityLayoutParams);

				// The page URL comes from webUrls at the selected index, independent of the action
				// value checked above.
				String web_url = AdList.webUrls.get(AdList.selectedIndex);

				// Centred spinner shown while a page loads; onPageStarted and
				// shouldOverrideUrlLoading show it and onPageFinished hides it.
				final ProgressBar Pbar = new ProgressBar(getApplicationContext());
				RelativeLayout.LayoutParams pBarLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				pBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				Pbar.setLayoutParams(pBarLayoutParams);
				webView = new WebView(getApplicationContext());
				RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				webView.setLayoutParams(webViewLayoutParams);

				// The spinner is added after the WebView so it draws on top of the page.
				activityLayout.addView(webView);
				activityLayout.addView(Pbar);

				// Buttons

				if (AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeWebviewStayIn) || AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeWebviewGoOut))
				{
					// Only the stay-in and go-out WebView types get a button row and close button;
					// plain typeWebview leaves linear and X_button null, which vis_buttons absorbs
					// with its try/catch.
					linear = new LinearLayout(getApplicationContext());
					RelativeLayout.LayoutParams linear_params = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					linear.setGravity(Gravity.CENTER);
					linear.setOrientation(LinearLayout.HORIZONTAL);
					linear_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					linear_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					linear_params.addRule(RelativeLayout.LEFT_OF);

					linear.setLayoutParams(linear_params);

					View view = new View(getApplicationContext());
					RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
							view_size, view_size);

					param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
					param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					view.setLayoutParams(param2);

					Button button1 = new Button(getApplicationContext());
					RelativeLayout.LayoutParams button1_params = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					button1_params.setMargins(5, 5, 10, 10);
					button1_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					button1.setBackgroundDrawable(btnDefault);
					button1.setTextColor(Color.parseColor("#000000"));

					button1.setTextSize(button_textsize);
					button1.setTypeface(null, Typeface.BOLD);
					button1.setPadding(btn_padding, btn_padding, btn_padding, btn_padding);
					button1.setText(AdList.buttonOneTexts.get(AdList.selectedIndex));
					button1.setLayoutParams(button1_params);
					button1.setGravity(Gravity.CENTER);

					Button button2 = new Button(getApplicationContext());
					RelativeLayout.LayoutParams button2_params = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					button2_params.setMargins(10, 5, 5, 10);
					button2_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					button2.setBackgroundDrawable(btnDefault);
					button2.setTextColor(Color.parseColor("#000000"));

					button2.setTextSize(button_textsize);
					button2.setTypeface(null, Typeface.BOLD);
					button2.setPadding(btn_padding, btn_padding, btn_padding, btn_padding);
					button2.setText(AdList.buttonTwoTexts.get(AdList.selectedIndex));
					button2.setLayoutParams(button2_params);
					button2.setGravity(Gravity.CENTER);

					X_button = new Button(getApplicationContext());
					RelativeLayout.LayoutParams X_button_params = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					X_button_params.setMargins(10, 5, 5, 10);
					X_button_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					X_button_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					X_button.setBackgroundColor(Color.parseColor("#80000000"));
					X_button.setTextColor(Color.parseColor("#80ffffff"));
					X_button.setText("X");
					X_button.setLayoutParams(X_button_params);
					X_button.setGravity(Gravity.CENTER);

					// In close-button mode a tap on the layout sends a click report directly,
					// without running start_intent.
					if (AdList.showCloseButton.get(AdList.selectedIndex))
					{
						activityLayout.addView(X_button);
						X_button.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								finish();
							}
						});

						activityLayout.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								sendclickmessage();
							}
						});
					}
					else
					{
						linear.addView(button2);
						linear.addView(view);
						linear.addView(button1);

						activityLayout.addView(linear);
						// The buttons start hidden and are revealed by vis_buttons once the first
						// page finishes loading.
						invis_buttons();

						// Button2 --> Back

						button2.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								finish();
							}
						});

						// Button1 --> ad action, then hide the buttons
						button1.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								// After the action the row is hidden so it does not cover the
								// page.
								start_intent();
								linear.setVisibility(Button.INVISIBLE);
							}
						});
					}

				}

				setContentView(activityLayout);

				// Check Internet
				NetworkChecker nt = new NetworkChecker();
				// Without a network connection the page cannot load, so the activity is closed
				// instead of showing an empty WebView.
				Boolean connection = nt.isNetworkAvailable(getApplicationContext());
				if (connection)
				{
					if (savedInstanceState == null) // Website Loading
					{
						// JavaScript, file access and DOM storage are switched on for the ad page;
						// restoreState on recreation brings back the page from the saved bundle.
						webView.loadUrl(web_url);
						webView.getSettings().setLoadsImagesAutomatically(true);
						
						webView.getSettings().getDefaultTextEncodingName();

						webView.getSettings().setJavaScriptEnabled(true);
						webView.getSettings().setAllowFileAccess(true);
						webView.getSettings().setDomStorageEnabled(true);

						webView.getSettings().setAllowFileAccess(true);
						webView.setVerticalScrollBarEnabled(true);
						webView.setLongClickable(true);
					}
					else
						// restore the saved page state
						webView.restoreState(savedInstanceState);
				}
				else
					finish();

				// The client keeps the spinner, the display report, the back-key lock and the link
				// routing in step with the page.
				webView.setWebViewClient(new WebViewClient()
				{	
					// Content-Length probed for each started page; -1 means it could not be read.
					int contentLength = -1;
					@Override
					public void onPageFinished(WebView view, String url)
					{
						super.onPageFinished(view, url);
						Log.d("redirect" , "onPageFinished");
						Pbar.setVisibility(View.INVISIBLE);
						// Only the first completed load reports the display and shows the buttons;
						// later loads after a link do not.
						if (First_WebView_Load)
						{
							if (!AdList.displayReported)
								senddisplaymessage();
							vis_buttons();
						}

						// Plain WebView ads unlock the back key once a page has finished, so back
						// can then close them.
						if (AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeWebview))
							Back_Locked = false;

					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon)
					{
						Log.d("redirect" , "onPageStarted");
						// Show Progress bar on page load start
						Pbar.setVisibility(View.VISIBLE);
						// Reset before probing so a failed connection leaves -1 rather than the
						// previous page's length.
						contentLength = -1;
						try {
							URL nUrl = new URL(url);
	          		        URLConnection conn = nUrl.openConnection();
	              		    conn.connect();
		            	    contentLength = conn.getContentLength();
						} catch (Exception e) {
				            e.printStackTrace();
				        }
						super.onPageStarted(view, url, favicon);
					}
					
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						Log.d("redirect" , "shouldOverride");
						Pbar.setVisibility(View.VISIBLE);
						// Marks that the user followed a link, which makes onPause keep
						// First_WebView_Load.
						Clicked_on_WebView = true;
						if (AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeWebview)) 
						{
							// The "http" prefix covers both http and https; returning false lets
							// the WebView load the link itself.
							if (url != null && url.startsWith("http"))
							{
								// http links stay in the WebView
								return false;
							}

							else
							{
								// Hand other links to an outside app
								try
								{
									// Other schemes, such as tel: or market: links, are handed to
									// whatever app handles them, in a new task because the context
									// may not be an activity.
									Intent webviewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									webviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									view.getContext().startActivity(webviewIntent);
								}
								catch (Exception e)
								{
								}
								
								// The activity closes after handing off the link even when no app
								// could open it, since the empty catch does not stop this line.
								finish();
								return true;
							}

						}
						else if (AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeWebviewGoOut))
						{
							
							// Go-out ads hide the buttons as soon as any link is followed.
							invis_buttons();
							// false in , true out
							if (url != null && url.startsWith("http"))
							{
								return false;
							}

							else
							{
								// Hand other links to an outside app
								try
								{
									Intent webviewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									webviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									view.getContext().startActivity(webviewIntent);
								}
								catch (Exception e)
								{
								}
								
								finish();
								return true;
							}

						}

						else if (AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeWebviewStayIn))
						{
							invis_buttons();
							// false in , true out
							if (url != null && url.startsWith("http"))
							{
								return false;
							}

							else
							{
								// Hand other links to an outside app
								try
								{
									Intent webviewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									webviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									view.getContext().startActivity(webviewIntent);
								}
								catch (Exception e)
								{
								}
								
								finish();
								return true;
							}
						}

						// Any other ad type lets the WebView load the link itself.
						return false;

					}
				});

			}
			else
				finish();

		}
		catch (Exception e)
		{
			// Report Display error
			AdReportTask ReportTask = new AdReportTask(getApplicationContext());
			// Any exception while building the ad (missing image file, bad colour string, null
			// extra) is reported as a "display" error unless the display was already reported,
			// then the activity closes.
			if (!AdList.displayReported)
			{
				// On Honeycomb and later the report runs on the thread pool so it does not queue
				// behind other AsyncTasks; older versions use plain execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					ReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "display", e.toString(), "Splash");
				else
					ReportTask.execute("display", e.toString(), "Splash");
			}
			finish();

			e.printStackTrace();
		}
	}

	/**
	 * Posts a download or install status code (res[0]) to the adi/ endpoint with device, network,
	 * location and advertising identifiers; install_result starts it for every status except "3".
	 */
	private class InstallReportTask extends AsyncTask<String, Void, Void>
	{
		Context context;
		/**
		 * Built in a field initializer, so it uses the outer activity's application context rather
		 * than the context passed to the constructor.
		 */
		DeviceIdProvider deviceIds = new DeviceIdProvider(getApplicationContext());

		InstallReportTask(Context context)
		{
			this.context = context;
		}

		protected Void doInBackground(String... res)
		{
			// Report To Core
			HttpRequester requester = new HttpRequester();

			String values_status = res[0];
			Log.d("splash dl res ",values_status);

			ArrayList<Pair<String, String>> parameters_adi = new ArrayList<Pair<String, String>>();
			ArrayList<Pair<String, String>> httpHeaders_adi = new ArrayList<Pair<String, String>>();

			LocationInfo locationInfo = new LocationInfo(context);
			// phoneId1 and the IMEI parameter both come from DeviceIdProvider.getDeviceId, while
			// phoneId2 is the Android ID.
			String phoneId1 = deviceIds.getDeviceId();
			String phoneId2 = new AndroidIdProvider(context).getAndroidId();
			String values_networkType = get_network(getApplicationContext());
			String values_carrierName = AdDeviceUtils.getOperatorName(getApplicationContext());
			String values_SimOperatorName = AdDeviceUtils.getSimOperatorName(getApplicationContext());
			String values_manufacturer = android.os.Build.MANUFACTURER;
			String values_model = android.os.Build.MODEL;
			String values_device = android.os.Build.DEVICE;
			String values_product = android.os.Build.PRODUCT;
			String values_screensize = DeviceInfo.getScreenSize(MainActivity.this);
			String values_packateversion = DeviceInfo.getPackageVersion(getApplicationContext());
			String values_VersionName = DeviceInfo.getVersionName(getApplicationContext());
			String values_sdkversion = android.os.Build.VERSION.SDK;
			String values_packageName = getPackageName();

			httpHeaders_adi.add(new Pair<String, String>("Accept", "application/json"));
			parameters_adi.add(new Pair<String, String>("phoneId1", phoneId1));
			parameters_adi.add(new Pair<String, String>("phoneId2", phoneId2));
			parameters_adi.add(new Pair<String, String>("packageName",
					values_packageName));
			parameters_adi.add(new Pair<String, String>("adId",
					AdList.adIds.get(AdList.selectedIndex)));
			// The ip parameter is always sent as an empty string.
			parameters_adi.add(new Pair<String, String>("ip", ""));
			parameters_adi.add(new Pair<String, String>("networkType",
					values_networkType));
			parameters_adi.add(new Pair<String, String>("adversion",
					AdDeviceUtils.SdkVersion));
			parameters_adi.add(new Pair<String, String>("VersionName",
					values_VersionName));
			parameters_adi.add(new Pair<String, String>("carrierName",
					values_carrierName));
			parameters_adi.add(new Pair<String, String>("SimOperatorName",
					values_SimOperatorName));
			parameters_adi.add(new Pair<String, String>("manufacturer",
					values_manufacturer));
			parameters_adi.add(new Pair<String, String>("model", values_model));
			parameters_adi.add(new Pair<String, String>("device", values_device));
			parameters_adi.add(new Pair<String, String>("product",
					values_product));
			parameters_adi.add(new Pair<String, String>("packageVersion",
					values_packateversion));
			parameters_adi.add(new Pair<String, String>("sdkVersion",
					values_sdkversion));
			parameters_adi.add(new Pair<String, String>("latitude", locationInfo.latitude));
			parameters_adi.add(new Pair<String, String>("longitude", locationInfo.longitude));
			parameters_adi.add(new Pair<String, String>("city", locationInfo.city));
			parameters_adi.add(new Pair<String, String>("state", locationInfo.state));
			parameters_adi.add(new Pair<String, String>("country", locationInfo.country));
			parameters_adi.add(new Pair<String, String>("cid", locationInfo.cid));
			parameters_adi.add(new Pair<String, String>("mcc", locationInfo.mcc));
			parameters_adi.add(new Pair<String, String>("mnc", locationInfo.mnc));
			parameters_adi.add(new Pair<String, String>("lac", locationInfo.lac));
			String gai = new AdvertisingIdProvider(getApplicationContext()).getAdvertisingId();
			parameters_adi.add(new Pair<String, String>("GAI", gai));
			// The identity token from the launching intent ties this install report to the ad
			// session.
			parameters_adi.add(new Pair<String, String>("token_identity", identity));
			parameters_adi.add(new Pair<String, String>("screenSize", values_screensize));
			parameters_adi.add(new Pair<String, String>("status", values_status));
			parameters_adi.add(new Pair<String, String>("IMEI", new DeviceIdProvider(getApplicationContext()).getDeviceId()));

			try
			{
				String prefix = AdDeviceUtils.getWebserviceChooser(MainActivity.this);
				// The endpoint is webservicePrefix, the chooser prefix for this device,
				// adsServicePath and "adi/", joined with no separators added.
				requester.sendRequest(HttpRequester.HttpMethod.POST, AdDeviceUtils.webservicePrefix + prefix + AdDeviceUtils.adsServicePath + "adi/", httpHeaders_adi, parameters_adi);
			}
			catch (Exception e)
			{
				// Core Server Error Report
				AdReportTask ReportTask = new AdReportTask(getApplicationContext());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					ReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ires web service", e.toString(), "Splash");
				else
					ReportTask.execute("ires web service", e.toString(), "Splash");
				finish();
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Runs one delayed install re-check; install_result creates one instance per remaining retry,
	 * each with its own count and delay.
	 */
	public class RetryScheduler
	{
		int retryCount = 0;
		int delayMillis = 0;

		RetryScheduler(int retryCount, int delayMillis)
		{
			this.retryCount = retryCount;
			this.delayMillis = delayMillis;
		}

		public void scheduleRetry()
		{
			// Bound to the main looper, so the check runs on the UI thread even after the activity
			// that scheduled it has finished.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The table is reloaded first so packageNames and selectedIndex are current
					// when the check runs.
					AdList.reset();
					AdList.load(xml_name);
					// A retry starts only with a non-zero count, the advertised package still
					// missing and the APK fully on disk.
					if (retryCount != 0 && !isAppInstalled(AdList.packageNames.get(AdList.selectedIndex)) && isApkDownloaded())
					{
						tryAgain(retryCount);
					}
				}
			}, delayMillis);
		}

		// True when the downloaded apk is at least as large as the announced size
		Boolean isApkDownloaded()
		{
			// Compares update.apk with the static apk_size: with apk_size 5,000,000, a
			// 4,999,000-byte file gives false and a 5,000,000-byte file gives true; a missing file
			// has length 0 and fails for any positive size.
			try
			{
				File f = new File(getFilesDir(), "update.apk");
				if (f.length() >= apk_size)
					return true;
				else
					return false;
			}
			catch (Exception e)
			{
			}
			return false;
		}

	}

	/**
	 * Reopens the ad through SplashAgain with the same extras and one retry fewer under the key
	 * "conter", e.g. a run holding 3 passes 2.
	 */
	private void tryAgain(int counter)
	{

		Intent mainIntent = new Intent(MainActivity.this, SplashAgain.class);
		mainIntent.putExtra("img_name", img_name);
		mainIntent.putExtra("xml_name", xml_name);
		mainIntent.putExtra("identity", identity);
		mainIntent.putExtra("conter", counter - 1);
		mainIntent.putExtra("state", State);
		MainActivity.this.startActivity(mainIntent);
	}

	/**
	 * Downloads arg0[0] into files/update.apk while feeding the progress overlay, then opens the
	 * system installer unless the cancelled flag was raised; failures are reported through
	 * install_result.
	 */
	public class ApkDownloadTask extends AsyncTask<String, String, Void>
	{
		public Boolean cancelled;
		private Context context;

		/**
		 * Must run before execute: it supplies the context used to start the installer and sets
		 * cancelled to false, which the download loop unboxes after every chunk.
		 */
		public void prepare(Context ctx)
		{
			this.context = ctx;
			cancelled = false;
		}

		@Override
		protected Void doInBackground(String... arg0)
		{
			int i;
			int td;

			try
			{
				URL url = new URL(arg0[0]);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();

				// getContentLength returns -1 when the server sends no length; the value becomes
				// both the bar maximum and the apk_size that later retry checks compare against.
				td = c.getContentLength();
				apk_size = td;
				bar.setMax(td);
				i = 0;

				File myFile = getFilesDir();
				myFile.mkdirs();
				File file = new File(myFile, "update.apk");

				// Any earlier update.apk is deleted so the new download starts from an empty file.
				if (file.exists())
					file.delete();
				FileOutputStream fos = new FileOutputStream(file);
				file.setReadable(true, false); // the installer reads it by path

				InputStream is = c.getInputStream();

				byte[] buffer = new byte[1024];
				int len1 = 0;
				double dd = 0;

				// Reads 1 KB at a time until the stream ends, writing each chunk and updating the
				// counters.
				while ((len1 = is.read(buffer)) != -1)
				{
					i += len1;
					fos.write(buffer, 0, len1);
					Log.d("download zzt oooo", len1 + "");

					// Clamps the received count to the announced total so the bar and label never
					// go past 100 %.
					if (i > td)
						i = td;
					bar.setProgress(i);
					// Adding a tiny fraction turns the count into a double so the division below
					// is not integer division: 1,000,000 of 2,000,000 bytes gives 50.00000005,
					// cast to 50.
					dd = i + 0.000001;

					int percent_int = (int) ((dd / td) * 100);
					if (percent_int > 100)
						percent_int = 100;

					// publishProgress hands both strings to onProgressUpdate on the UI thread,
					// e.g. "976 KB/ 1953 KB" and "50%".
					publishProgress(String.format("%d KB/ %d KB", i / 1024, td / 1024), String.format("%d", percent_int) + "%");

					// terminate raises the flag from the UI thread; the loop stops at the next
					// chunk boundary and keeps the partial file.
					if (cancelled)
						break;
				}
				fos.close();
				is.close();

			}
			catch (Exception e)
			{
				// A download failure ends the task without opening the installer; the status code
				// depends on whether the app has storage write permission.
				Log.e("UpdateAPP", "Update error! " + e);

				// Core
				if (AdDeviceUtils.hasWriteStoragePermission(MainActivity.this))
				{
					install_result("2");
					return null;
				}
				else
				{
					install_result("0");
					return null;
				}

			}
			try
			{
				// The installer is opened from the file path; the earlier setReadable call lets
				// the installer read it.
				if (!cancelled)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(getFilesDir(), "update.apk")), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
			catch (Exception e)
			{
				// Core
				install_result("3");
				return null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{

			// onPostExecute runs after every doInBackground return, including the failure paths,
			// so unless cancelled the 30-second install check is always scheduled.
			if (!cancelled)
			{
				// This Handler is tied to the UI thread, where onPostExecute runs, so the check
				// fires there 30 seconds later.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (isAppInstalled(AdList.packageNames.get(AdList.selectedIndex)))
							install_result("4");
						else
							install_result("3");

					}
				}, 30000); // 0.5 minutes

				super.onPostExecute(result);
				// The activity closes right away; the handler keeps the posted check alive, and it
				// still reports "4" or "3" afterwards.
				finish();
			}
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
			// values[0] is the KB text and values[1] the percentage, matching the order in the
			// publishProgress call.
			weight_txt.setText(values[0]);
			percent_txt.setText(values[1]);

		}
	}

	/**
	 * Looks up the package by name; getApplicationInfo throws NameNotFoundException when it is
	 * absent, which gives false.
	 */
	public boolean isAppInstalled(String uri)
	{

		PackageManager pm = getPackageManager();
		boolean app_installed = false;

		try
		{
			pm.getApplicationInfo(uri, 0);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}

		return app_installed;
	}

	/**
	 * Maps the TelephonyManager network type code to a readable label for the reports; codes not
	 * listed, such as newer network types, give an empty string.
	 */
	public String get_network(Context context)
	{
		String title = "";
		int type = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();

		switch (type)
		{
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			title = "Unknown";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			title = "GPRS";

			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			title = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			title = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			title = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			title = "EVDO rev. 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			title = "EVDO rev. A";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			title = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			title = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			title = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			title = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			title = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			title = "EVDO rev. B";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			title = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			title = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			title = "HSPA+";
			break;
		}

		return title;

	}

	/**
	 * Opens the visit URL of the selected ad only when canOpenUrl allows it; otherwise the tap
	 * does nothing.
	 */
	private void goToVisitsaz()
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(AdList.visitUrls.get(AdList.selectedIndex)));
		if (AdList.canOpenUrl.get(AdList.selectedIndex))
			startActivity(i);
	}

	/**
	 * Records the view locally, sends a view report through ViewTracker, then posts it to savi/
	 * through ViewClickReportTask.
	 */
	private void senddisplaymessage()
	{
		// Local
		store.recordView(AdList.adIds.get(AdList.selectedIndex));
		// Must be set before the task is built, because the task copies View_Click into its own
		// field at construction.
		View_Click = "View";
		ViewTracker vt = new ViewTracker(this);
		vt.report();
		// Core
		ViewClickReportTask ViewClickTask = new ViewClickReportTask(getApplicationContext(), AdList.adIds.get(AdList.selectedIndex));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			ViewClickTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			ViewClickTask.execute();
	}

	/**
	 * Shows the ad's toast, records the click locally and posts it to saci/; unlike the view path
	 * it does not go through ViewTracker.
	 */
	private void sendclickmessage()
	{
		AdDeviceUtils.showToast(this, AdList.toastTexts.get(AdList.selectedIndex));

		// Local
		store.recordClick(AdList.adIds.get(AdList.selectedIndex));
		View_Click = "Click";

		ViewClickReportTask ViewClickTask = new ViewClickReportTask(getApplicationContext(), AdList.adIds.get(AdList.selectedIndex));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			ViewClickTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			ViewClickTask.execute();
	}

	// ViewClickReport Task
	private class ViewClickReportTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Posts one view or click report with device, network, location and advertising
		 * identifiers; the endpoint and the IsLightView field depend on the copied viewClick.
		 */
		Context context;
		DeviceIdProvider deviceIds;
		String adId = "";
		String viewClick = View_Click; // the event this task reports, set just before it is made

		ViewClickReportTask(Context context, String id)
		{
			this.context = context;
			deviceIds = new DeviceIdProvider(getApplicationContext());
			adId = id;
		}

		protected Void doInBackground(Void... unused)
		{
			// Report To Core
			HttpRequester requester = new HttpRequester();
			ArrayList<Pair<String, String>> parameters_adi = new ArrayList<Pair<String, String>>();
			ArrayList<Pair<String, String>> httpHeaders_adi = new ArrayList<Pair<String, String>>();

			LocationInfo locationInfo = new LocationInfo(context);
			String phoneId1 = deviceIds.getDeviceId();
			String phoneId2 = new AndroidIdProvider(context).getAndroidId();
			String values_networkType = get_network(getApplicationContext());
			String values_carrierName = AdDeviceUtils.getOperatorName(getApplicationContext());
			String values_SimOperatorName = AdDeviceUtils.getSimOperatorName(getApplicationContext());
			String values_manufacturer = android.os.Build.MANUFACTURER;
			String values_model = android.os.Build.MODEL;
			String values_device = android.os.Build.DEVICE;
			String values_product = android.os.Build.PRODUCT;
			String values_screensize = DeviceInfo.getScreenSize(MainActivity.this);
			String values_packateversion = DeviceInfo.getPackageVersion(getApplicationContext());
			String values_VersionName = DeviceInfo.getVersionName(context);
			String values_sdkversion = android.os.Build.VERSION.SDK;
			String values_packageName = getPackageName();

			httpHeaders_adi.add(new Pair<String, String>("Accept", "application/json"));
			parameters_adi.add(new Pair<String, String>("phoneId1", phoneId1));
			parameters_adi.add(new Pair<String, String>("phoneId2", phoneId2));
			parameters_adi.add(new Pair<String, String>("packageName",
					values_packageName));

			// The ad id sent is read from AdList.selectedIndex when the task runs in the
			// background.
			int index = AdList.selectedIndex;
			Log.d("xml_splash_state:", "xml size : " + AdList.adIds.size() + " -- choosen_index : " + index);

			parameters_adi.add(new Pair<String, String>("adId",
					AdList.adIds.get(index)));
			parameters_adi.add(new Pair<String, String>("ip", ""));
			parameters_adi.add(new Pair<String, String>("networkType",
					values_networkType));
			parameters_adi.add(new Pair<String, String>("adversion",
					AdDeviceUtils.SdkVersion));
			parameters_adi.add(new Pair<String, String>("carrierName",
					values_carrierName));
			parameters_adi.add(new Pair<String, String>("SimOperatorName",
					values_SimOperatorName));
			parameters_adi.add(new Pair<String, String>("manufacturer",
					values_manufacturer));
			parameters_adi.add(new Pair<String, String>("model", values_model));
			parameters_adi.add(new Pair<String, String>("device", values_device));
			parameters_adi.add(new Pair<String, String>("product",
					values_product));
			parameters_adi.add(new Pair<String, String>("Version",
					values_packateversion));
			parameters_adi.add(new Pair<String, String>("VersionName",
					values_VersionName));
			parameters_adi.add(new Pair<String, String>("sdkVersion",
					values_sdkversion));
			parameters_adi.add(new Pair<String, String>("latitude", locationInfo.latitude));
			parameters_adi.add(new Pair<String, String>("longitude", locationInfo.longitude));
			parameters_adi.add(new Pair<String, String>("city", locationInfo.city));
			parameters_adi.add(new Pair<String, String>("state", locationInfo.state));
			parameters_adi.add(new Pair<String, String>("country", locationInfo.country));
			parameters_adi.add(new Pair<String, String>("cid", locationInfo.cid));
			parameters_adi.add(new Pair<String, String>("mcc", locationInfo.mcc));
			parameters_adi.add(new Pair<String, String>("mnc", locationInfo.mnc));
			parameters_adi.add(new Pair<String, String>("lac", locationInfo.lac));
			String gai = new AdvertisingIdProvider(getApplicationContext()).getAdvertisingId();
			parameters_adi.add(new Pair<String, String>("GAI", gai));
			parameters_adi.add(new Pair<String, String>("token_identity", identity));
			parameters_adi.add(new Pair<String, String>("screenSize", values_screensize));
			parameters_adi.add(new Pair<String, String>("IMEI", new DeviceIdProvider(getApplicationContext()).getDeviceId()));

			try
			{
				String prefix = AdDeviceUtils.getWebserviceChooser(MainActivity.this);

				// View reports add IsLightView from View_Mode ("1" for image ads, "0" for text
				// ads) and go to savi/; click reports go to saci/ without it.
				if (viewClick.equals("View"))
				{
					parameters_adi.add(new Pair<String, String>("IsLightView",View_Mode));
					requester.sendRequest(HttpRequester.HttpMethod.POST, AdDeviceUtils.webservicePrefix + prefix + AdDeviceUtils.adsServicePath + "savi/", httpHeaders_adi, parameters_adi);
				}
				else if (viewClick.equals("Click"))
				{
					requester.sendRequest(HttpRequester.HttpMethod.POST, AdDeviceUtils.webservicePrefix + prefix + AdDeviceUtils.adsServicePath + "saci/", httpHeaders_adi, parameters_adi);
				}
			}
			catch (Exception e)
			{
				// Core Server Error Report
				AdReportTask ReportTask = new AdReportTask(getApplicationContext());
				// A failed report is itself reported as an error and the activity is closed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					ReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "savi or saci web services", e.toString(), "Splash");
				else
					ReportTask.execute("savi or saci web services", e.toString(), "Splash");
				finish();
				e.printStackTrace();
			}

			return null;
		}

	}

	/*
	 * Returns true when the pixel near the bottom-right corner is dark
	 * (luminance below 150)
	 */

	private Boolean Dark(Bitmap bitmap)
	{
		// Samples one pixel 10 px in from the bottom-right corner, where the link sits; a bitmap
		// narrower or shorter than 10 px makes getPixel throw, which the catch in onCreate turns
		// into a display error.
		int PixelRef_x = bitmap.getWidth() - 10;
		int PixelRef_y = bitmap.getHeight() - 10;
		int pixel = bitmap.getPixel(PixelRef_x, PixelRef_y);
		int redValue = Color.red(pixel);
		int blueValue = Color.blue(pixel);
		int greenValue = Color.green(pixel);

		/* calculate luminance */
		double luminance = 0.299 * redValue + 0.587 * greenValue + 0.114 * blueValue;

		// Weighted luminance 0.299 R + 0.587 G + 0.114 B: mid grey (100,100,100) gives 100 and is
		// dark; white gives 255 and is light.
		if (luminance < 150)
		{
			return true;
		}
		return false;
	}

	/*
	 * Hide and show View buttons
	 */

	private void vis_buttons()
	{
		// The try/catch covers plain WebView ads, where linear and X_button were never created and
		// are null.
		try
		{
			linear.setVisibility(Button.VISIBLE);
			X_button.setVisibility(Button.VISIBLE);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Has no try/catch; it is reached only in the stay-in and go-out WebView modes, where both
	 * views exist.
	 */
	private void invis_buttons()
	{
		linear.setVisibility(Button.INVISIBLE);
		X_button.setVisibility(Button.INVISIBLE);
	}

	/**
	 * Asks whether to stop the download: the positive answer reports status "1" and cancels the
	 * download through terminate, the negative one only closes the activity so the download
	 * continues.
	 */
	public void cancelDialog()
	{
		GradientDrawable btnDefault = new GradientDrawable();
		btnDefault.setColor(0xffeaebd9);
		btnDefault.setCornerRadius(5);
		btnDefault.setStroke(1, 0xff000000);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#074755"));
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CLIP_VERTICAL);
		layout.setPadding(2, 2, 2, 2);

		TextView titleView = new TextView(this);
		titleView.setText("آیا تمایل به خروج دارید؟");
		titleView.setPadding(40, 40, 40, 40);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(textsize);
		dialog.setView(layout);
		// setCustomTitle replaces this plain title with titleView, which carries the padding and
		// text size.
		dialog.setTitle("آیا تمایل به خروج دارید؟");
		dialog.setCustomTitle(titleView);
		dialog.setPositiveButton("بله", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dlg, int sumthin)
			{

				// Status "1" is sent before terminate so the report is queued even though the
				// activity closes right after.
				install_result("1");
				terminate();

			}
		}).setNegativeButton("ادامه دانلود در پس زمینه ", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dlg, int sumthin)
			{
				// Closing does not touch apkDownloadTask, so the file keeps downloading and the
				// installer still opens when it is done.
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Runs the selected ad's action from the offline or online table, then records the click; any
	 * exception is only logged and also skips the click report.
	 */
	private void start_intent()
	{
		try
		{

			if (Offline_Online.equals("offline"))
			{
				String actionType = OfflineAdList.actionTypes.get(OfflineAdList.selectedIndex);

				// When the entry asks for a dialog, AdDialog receives the texts, colours, action
				// and identity and handles the action itself; the click is still recorded below.
				if (OfflineAdList.useDialogs.get(OfflineAdList.selectedIndex))
				{
					int index = OfflineAdList.selectedIndex;
					AdDialog adDialog = new AdDialog(this,
							OfflineAdList.adIds.get(index),
							OfflineAdList.dialogTitles.get(index),
							OfflineAdList.dialogMessages.get(index),
							OfflineAdList.dialogPositiveTexts.get(index),
							OfflineAdList.dialogNegativeTexts.get(index),
							OfflineAdList.dialogTitleColors.get(index),
							OfflineAdList.dialogMessageColors.get(index),
							OfflineAdList.dialogBackgroundColors.get(index),
							OfflineAdList.actionValues.get(index),
							OfflineAdList.actionTypes.get(index),
							identity,
							OfflineAdList.bodyTexts.get(index));

					adDialog.buildDialog();
				}
				else
				{
					switch (actionType)
					{
						case "view":	// Intent Action View
						{
							// An empty target returns early, which also skips the click report.
							if (OfflineAdList.actionValues.get(OfflineAdList.selectedIndex).equals(""))
								return;
							// The intent is held in a one-element array passed to buildMarketUrl
							// with the action value; the returned string becomes the intent's
							// data.
							final Intent[] myAppInstaller = new Intent[1];
							myAppInstaller[0] = new Intent(Intent.ACTION_VIEW);
							myAppInstaller[0].setData(Uri.parse(markets.buildMarketUrl(myAppInstaller, OfflineAdList.actionValues.get(OfflineAdList.selectedIndex))));
							startActivity(myAppInstaller[0]);	
							finish();
							break;
						}
						case "video":	// Video
						{
							// Try to open video
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(OfflineAdList.actionValues.get(OfflineAdList.selectedIndex)), "video/*");
							startActivity(intent);
							finish();
							break;
						}
						case "call": // Caller
						{
							// Try to open Caller
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("tel:" + OfflineAdList.actionValues.get(OfflineAdList.selectedIndex)));
							startActivity(intent);
							finish();
							break;
						}
						case "sms": // SMS
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setType("vnd.android-dir/mms-sms");
							intent.putExtra("address", OfflineAdList.actionValues.get(OfflineAdList.selectedIndex));
							intent.putExtra("sms_body", OfflineAdList.bodyTexts.get(OfflineAdList.selectedIndex));
							startActivity(intent);
							finish();
							break;
						}
						case "email": // Email
						{
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/html");
							intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ OfflineAdList.actionValues.get(OfflineAdList.selectedIndex).toString() });
							try
							{
								// The body text holds subject and message joined by
								// AdDeviceUtils.separator, e.g. subject and text around one
								// separator; with fewer than two parts ss[1] throws and both
								// fields are set empty.
								String ss[] = OfflineAdList.bodyTexts.get(OfflineAdList.selectedIndex).split(AdDeviceUtils.separator);
								intent.putExtra(android.content.Intent.EXTRA_SUBJECT, ss[0]);
								intent.putExtra(android.content.Intent.EXTRA_TEXT, ss[1]);
							}
							catch (Exception e)
							{
								intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
							}
							startActivity(Intent.createChooser(intent, "Send Email"));
							finish();
							break;
						}
						case "edit": // EDIT
						{
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setData(Uri.parse(OfflineAdList.actionValues.get(OfflineAdList.selectedIndex)));
							// The emptiness check comes after the URI is built; an empty value
							// returns before startActivity and skips the click report.
							if (OfflineAdList.actionValues.get(OfflineAdList.selectedIndex).equals(""))
								return;
							startActivity(intent);
							finish();
							break;
						}
						case "download_install": // Download and install
						{
							// Shows the download overlay over the ad and hides the button row
							// before starting the download on the thread pool.
							scrollView.addView(progressLayout);
							linear.setVisibility(Button.INVISIBLE);
							apkDownloadTask = new ApkDownloadTask();
							apkDownloadTask.prepare(this);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								apkDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, OfflineAdList.actionValues.get(OfflineAdList.selectedIndex));
							else
								apkDownloadTask.execute(OfflineAdList.actionValues.get(OfflineAdList.selectedIndex));
							break;
						}
					}
				}

				// send Offline click report
				Offline_sendclickmessage();
			}
			else // online
			{
				// The online path uses AdList's tables and the server click report instead of the
				// offline recorders.
				if (AdList.useDialog.get(AdList.selectedIndex))
				{
					int index = AdList.selectedIndex;
					AdDialog adDialog = new AdDialog(this,
							AdList.adIds.get(index),
							AdList.dialogTitles.get(index),
							AdList.dialogMessages.get(index),
							AdList.dialogPositiveTexts.get(index),
							AdList.dialogNegativeTexts.get(index),
							AdList.dialogTitleColors.get(index),
							AdList.dialogMessageColors.get(index),
							AdList.dialogBackgroundColors.get(index),
							AdList.actionValues.get(index),
							AdList.actionTypes.get(index),
							identity,
							AdList.bodyTexts.get(index));

					adDialog.buildDialog();
				}
				else
				{
					switch (AdList.actionTypes.get(AdList.selectedIndex))
					{
						case "video":
						{
							// Try to open video
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(AdList.actionValues.get(AdList.selectedIndex)), "video/*");
							startActivity(intent);
							finish();
							break;
						}
						case "call":
						{
							// Try to open Caller
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("tel:" + AdList.actionValues.get(AdList.selectedIndex)));
							startActivity(intent);
							finish();
							break;
						}
						case "sms":
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setType("vnd.android-dir/mms-sms");
							intent.putExtra("address", AdList.actionValues.get(AdList.selectedIndex));
							intent.putExtra("sms_body", AdList.bodyTexts.get(AdList.selectedIndex));
							startActivity(intent);
							finish();
							break;
						}
						case "email":
						{
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/html");
							intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ AdList.actionValues.get(AdList.selectedIndex).toString() });
							try
							{
								String ss[] = AdList.bodyTexts.get(AdList.selectedIndex).split(AdDeviceUtils.separator);
								intent.putExtra(android.content.Intent.EXTRA_SUBJECT, ss[0]);
								intent.putExtra(android.content.Intent.EXTRA_TEXT, ss[1]);
							}
							catch (Exception e)
							{
								intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
							}
							startActivity(Intent.createChooser(intent, "Send Email"));
							finish();
							break;
						}
						case "edit":
						{
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setData(Uri.parse(AdList.actionValues.get(AdList.selectedIndex)));
							if (AdList.actionValues.get(AdList.selectedIndex).equals(""))
								return;
							startActivity(intent);
							finish();
							break;
						}
						case "download_install":
						{
							scrollView.addView(progressLayout);
							linear.setVisibility(Button.INVISIBLE);
							apkDownloadTask = new ApkDownloadTask();
							apkDownloadTask.prepare(this);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
								apkDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AdList.actionValues.get(AdList.selectedIndex));
							else
								apkDownloadTask.execute(AdList.actionValues.get(AdList.selectedIndex));
							break;
						}
						case "view":
						{
							// An empty target returns early without a click report.
							if (AdList.actionValues.get(AdList.selectedIndex).equals(""))
								return;
							// Stay-in WebView ads load the target in the same WebView
							if (AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeWebviewStayIn))
							{
								// Stay-in WebView ads keep the target inside the same WebView
								// instead of leaving the app.
								webView.loadUrl(AdList.actionValues.get(AdList.selectedIndex));
							}
							else
							{
								// Open the target (store page) outside
								final Intent[] myAppInstaller = new Intent[1];
								myAppInstaller[0] = new Intent(Intent.ACTION_VIEW);
								// Other ad types open the target outside the app through the
								// market URL and then close.
								myAppInstaller[0].setData(Uri.parse(markets.buildMarketUrl(myAppInstaller, AdList.actionValues.get(AdList.selectedIndex))));
								startActivity(myAppInstaller[0]);	
								finish();
							}
							break;
						}
					}
				}
				sendclickmessage();
			}
		}
		catch (Exception e)
		{
			Log.d("intent exception", "" + e);
		}
	}

	/**
	 * Plain WebView ads stop loading and clear the first-load state; the back key only takes
	 * effect after Back_Locked has been cleared by onPageFinished.
	 */
	@Override
	public void onBackPressed()
	{
		if (!Offline_Online.equals("offline"))
		{
			// Reached only for online ads, since offline launches have no WebView.
			if (AdList.adTypes.get(AdList.selectedIndex).equals(AdDeviceUtils.typeWebview))
			{
				MainActivity.webview_first_orienation = -1;
				First_WebView_Load = false;
				webView.stopLoading();
			}
		}
		if (!Back_Locked)
			super.onBackPressed();
	}

	@Override
	protected void onPause()
	{
		// If Current Activity is Outer of Splash
		if (!Clicked_on_WebView) // if not gone out of Splash
			First_WebView_Load = false;
		// Clearing First_WebView_Load while leaving for another screen keeps a later page-finished
		// event from reporting the display again.
		super.onPause();
	}

	/*
	 * Download and install status: "0" / "2" download failed (without / with
	 * storage permission), "1" download cancelled by the user, "3" app not
	 * installed (retries are scheduled), "4" app installed
	 */

	private void install_result(String value)
	{
		// Status "3" schedules retries: with insistCounts "3" the loop posts count 3 after 300,000
		// ms, count 2 after 3,600,000 ms and count 1 after 7,200,000 ms, then closes the activity.
		if (value.equals("3"))
		{
			// The retry count is stored as a string in the table; a non-numeric value makes
			// parseInt throw.
			insist_counter = Integer.parseInt(AdList.insistCounts.get(AdList.selectedIndex));
			int padding_time = delay_install_insist[1];
			int m = 1;
			while (insist_counter != 0)
			{
				new RetryScheduler(insist_counter, padding_time).scheduleRetry();
				insist_counter--;
				padding_time = delay_install_insist[2] * m;
				m++;
				// Later delays are 3,600,000 times the step; if the int product wraps negative the
				// loop stops scheduling further retries.
				if (padding_time < 0)
					break;
			}
			finish();
		}

		else
		{
			// Info about Downloading Install
			InstallReportTask instlTask = new InstallReportTask(getApplicationContext());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				instlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
			else
				instlTask.execute(value);
		}
	}

	/**
	 * Offline clicks show the toast and are recorded in both local stores; no server request is
	 * made.
	 */
	private void Offline_sendclickmessage()
	{
		AdDeviceUtils.showToast(	this, OfflineAdList.toastTexts.get(OfflineAdList.selectedIndex));
		// Local
		offline_store.recordClick(OfflineAdList.adIds.get(OfflineAdList.selectedIndex));
		report_store.recordClick(OfflineAdList.adIds.get(OfflineAdList.selectedIndex));
	}

	/**
	 * Offline views are written to both local stores so both sets of counts stay in step.
	 */
	private void Offline_senddisplaymessage()
	{
		// Local
		offline_store.recordView(OfflineAdList.adIds.get(OfflineAdList.selectedIndex));
		report_store.recordView(OfflineAdList.adIds.get(OfflineAdList.selectedIndex));
	}

	/**
	 * Raises the download's cancelled flag so its loop stops and no installer opens; the catch
	 * covers the case where no download was started.
	 */
	private void terminate()
	{
		try
		{
			apkDownloadTask.cancelled = true;
		}
		catch (Exception e)
		{
		}

		finish();
	}

	/**
	 * Starts the activity named by the fixed package and class strings; the p_name argument is not
	 * part of the intent.
	 */
	private void View_Explicit(String p_name)
	{
		Intent mIntent = new Intent();
		mIntent.setComponent(new ComponentName("the.package.name", "com.bla.ble.bli.SomeActivity"));
		startActivity(mIntent);
	}

}
