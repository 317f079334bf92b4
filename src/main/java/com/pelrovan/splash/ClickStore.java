/*
 * Gives ClickTracker a store name of its own, so the online splash counts are kept apart from the
 * offline ones.
 */
package com.pelrovan.splash;

import android.content.Context;

import com.pelrovan.com.pelrovan.gen.ClickTracker;

/**
 * Local click and view counts of the online splash ads.
 */
public class ClickStore extends ClickTracker
{
	public ClickStore(Context context)
	{
		super(context, "splash_click_store");
	}
}
