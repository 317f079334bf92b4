package com.toofan.push;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside push service's auto-update client, which this app cannot have.
 * It only keeps the context and logs that it was created.
 */
public class AutoUpdatePushe {
	private final Context context;

	public AutoUpdatePushe(Context context) {
		this.context = context;
		Log.i("AutoUpdatePushe", "created for " + context.getPackageName());
	}
}
