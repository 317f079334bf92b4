/*
 * A listener whose three callbacks each pass the activity's e field and a StepEvents value
 * (OnView, OnLoad, OnUnLock) to access$3200; c first calls the activity's a.
 */
package com.dordetro.sdk;

final class MagnetInterstitialActivity$1 implements a_2 {
	MagnetInterstitialActivity$1(MagnetInterstitialActivity activity)
	{
		this.activity=activity;
	}
	final MagnetInterstitialActivity activity;

	@Override
	public final void a() {
		activity.access$3200(activity, activity.e, StepEvents.OnView);
	}

	@Override
	public final void b() {
		activity.access$3200(activity, activity.e, StepEvents.OnLoad);
	}

	@Override
	public final void c() {
		this.activity.a();
		activity.access$3200(activity, activity.e, StepEvents.OnUnLock);
	}
}
