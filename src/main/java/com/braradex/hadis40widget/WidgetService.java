/*
 * Supplies a LoremViewsFactory for the widget's collection. On each start command it clears
 * LoremActivity.translate and tells every ExampleAppWidgetProvider instance to reload its
 * R.id.words list. It then stores a randomly chosen entry id under "id" in default
 * SharedPreferences.
 */
package com.braradex.hadis40widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Random;

public class WidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return (new LoremViewsFactory(this.getApplicationContext(), intent));
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LoremActivity.translate=null;
		// The returned factory is discarded here; the reload itself is requested through
		// notifyAppWidgetViewDataChanged.
		onGetViewFactory(intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		int[] appWidgetId = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), ExampleAppWidgetProvider.class));
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.words);
		DBHelper dbHelper = new DBHelper(getApplicationContext());
		ArrayList<Integer> arrayList = dbHelper.getAllIds();
		Random random = new Random();
		// Throws when getAllIds is empty; otherwise picks uniformly from 0 to size-1.
		int index = random.nextInt(arrayList.size());
		int id = arrayList.get(index);
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor=shared.edit();
		editor.putInt("id", id);
		editor.commit();
		return super.onStartCommand(intent, flags, startId);
	}
}
