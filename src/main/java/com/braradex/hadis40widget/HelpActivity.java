package com.braradex.hadis40widget;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the help text.
 */
public class HelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
