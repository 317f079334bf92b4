/*
 * Keeps offline splash counts under a store name separate from ClickStore's.
 */
package com.pelrovan.splash.offline;

import android.content.Context;

import com.pelrovan.com.pelrovan.gen.ClickTracker;

/**
 * Local click and view counts of the splash ad shown without network. Recording a view marks the
 * current showing as reported.
 */
public class OfflineEventStore extends ClickTracker
{
	public OfflineEventStore(Context context)
	{
		super(context, "splash_offline_store");
	}

	@Override
	public void recordView(String adId)
	{
		super.recordView(adId);
		// Set only after super.recordView returns, so a recording that throws leaves the showing
		// unreported.
		OfflineAdList.displayReported = true;
	}
}
