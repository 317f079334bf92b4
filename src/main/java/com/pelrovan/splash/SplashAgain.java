/*
 * Relays the state, the two file names and the identity from its own intent to MainActivity as an
 * online showing, then finishes immediately in every case.
 */
package com.pelrovan.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the online splash ad again (a reminder after an install that did not happen) and closes.
 */
public class SplashAgain extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent received = getIntent();
		String state = received.getStringExtra("state");
		String img_name = received.getStringExtra("img_name");
		String xml_name = received.getStringExtra("xml_name");
		String identity = received.getStringExtra("identity");

		// Only on first creation and only with a state and list name present. A recreated instance
		// or an incomplete intent just finishes without starting a second showing.
		if (savedInstanceState == null && state != null && xml_name != null)
		{
			// A new showing, so its display is reported again
			AdList.displayReported = false;

			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("state", state);
			intent.putExtra("img_name", img_name);
			intent.putExtra("xml_name", xml_name);
			// A missing identity is passed on as "".
			intent.putExtra("identity", identity != null ? identity : "");
			intent.putExtra("online_offline", "online");
			startActivity(intent);
		}
		finish();
	}
}
