/*
 * report() sets the static AdList.displayReported flag, which Splash.Display and SplashAgain clear
 * before each showing.
 */
package com.pelrovan.splash;

import android.app.Activity;

/**
 * Marks the display of the online splash ad as reported, so a recreated screen does not report it
 * again.
 */
public class ViewTracker
{
	Activity activity;

	public ViewTracker(Activity activity)
	{
		this.activity = activity;
	}

	public void report()
	{
		AdList.displayReported = true;
	}
}
