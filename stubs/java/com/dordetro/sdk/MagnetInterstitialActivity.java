package com.dordetro.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside interstitial ad SDK's ad screen, which this project cannot have.
 * It drives the app's MagnetInterstitialActivity$1 callbacks: b() as the ad loads, a() as it shows,
 * c() when the user unlocks it (the "Close" button or Back). Each step event is recorded in
 * {@link #events} and logged. Holds no inner or anonymous class, so javac's name for one cannot
 * clash with MagnetInterstitialActivity$1.
 */
public class MagnetInterstitialActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MagnetInterstitial";

	public final List<StepEvents> events = new ArrayList<StepEvents>();
	public boolean unlocked;
	String e = "magnet-ad";
	private a_2 callbacks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String adId = getIntent().getStringExtra("ad_id");
		if (adId != null)
			e = adId;
		callbacks = new MagnetInterstitialActivity$1(this);
		callbacks.b();

		LinearLayout root = new LinearLayout(this);
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(this);
		root.addView(close);
		setContentView(root);
		callbacks.a();
	}

	@Override
	public void onClick(View view) {
		unlock();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onBackPressed() {
		unlock();
	}

	private void unlock() {
		if (!unlocked)
			callbacks.c();
		finish();
	}

	void a() {
		unlocked = true;
	}

	static void access$3200(MagnetInterstitialActivity activity, String e, StepEvents event) {
		activity.events.add(event);
		Log.i(TAG, event + " " + e);
	}
}
