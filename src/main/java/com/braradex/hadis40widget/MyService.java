/*
 * Picks a random entry id from DBHelper and writes that entry into the widget's RemoteViews. The
 * main text is its text or its meaning, depending on the "mode" preference, followed by its name
 * and number. The views are then pushed to every ExampleAppWidgetProvider instance. Each start
 * command runs buildUpdate once. The chosen id is stored under "id" in default SharedPreferences
 * and read back to pick the favourite icon, and the mode applied is saved under "change_mode".
 */
package com.braradex.hadis40widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Random;

public class MyService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		
		// Started-only service; binding returns no interface.
		return null; 
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		buildUpdate();
		Log.e("MyService", "called");
		// The service does not stop itself after the update and defers to the default start
		// result.
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void buildUpdate() {

		// This is the RemoteViews build for your widget.
		RemoteViews view = new RemoteViews(this.getPackageName(),
				R.layout.widgetlayout);
		// Now read data from shared prefs and set the value into the
		// RemoteViews widget.

		DBHelper dbHelper = new DBHelper(this);
		ArrayList<Integer> arrayList = dbHelper.getAllIds();
		Random random = new Random();
		// nextInt throws IllegalArgumentException when getAllIds returns no ids; otherwise it
		// gives 0 to size-1, e.g. 40 ids give an index from 0 to 39.
		int index = random.nextInt(arrayList.size());
		int id = arrayList.get(index);
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor=shared.edit();

		// With no stored mode, or a value other than "arabic" or "persian", the main text is left
		// unchanged and "change_mode" is not written; only the address and icon update.
		String mode=shared.getString("mode", "");
		if (mode.equals("arabic")) {
			view.setTextViewText(R.id.txttext, dbHelper.get_aye(id).getAye());
			Log.e("texttt", dbHelper.get_aye(id).getAye());
			editor.putString("change_mode", "arabic");
			editor.commit();
		}else if(mode.equals("persian")){
			view.setTextViewText(R.id.txttext, dbHelper.get_aye(id).getMani());
			editor.putString("change_mode", "persian");
			editor.commit();
		}
		// Name and number are joined by the Arabic comma, e.g. name "X" with number 5 gives "X،5".
		view.setTextViewText(R.id.txtaddress, dbHelper.get_aye(id).getName()+"،"+
				+dbHelper.get_aye(id).getNumber());
		// Saved before "id" is read back below, and commit writes synchronously, so myid equals id
		// there.
		SavePrefrences("id", id);
		// A new entry: the list row falls back to its text, not the last tapped translation.
		LoremActivity.translate = null;
		int myid=shared.getInt("id", 0);
		int fav=dbHelper.check_fav(myid);
		if(fav==0){
			int a=this.getResources().getIdentifier("fav", "drawable", this.getPackageName());
			view.setImageViewResource(R.id.imgfav, a);
		}else{
			int a=this.getResources().getIdentifier("faved", "drawable", this.getPackageName());
			view.setImageViewResource(R.id.imgfav, a);
		}
		
		ComponentName thisWidget = new ComponentName(this,
				ExampleAppWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// Merged into the views of every instance of this provider, keeping their list and buttons.
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), view);
	}
	
	/**
	 * Writes one int to default SharedPreferences with commit, returning only after the write.
	 */
	public void SavePrefrences(String name, int valueofname)
	{
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor=shared.edit();
		editor.putInt(name, valueofname);
		editor.commit();
	}

}
