/*
 * Runs when the widget's list row is tapped. It flips "change_mode" the same way the text-button
 * broadcast does, keeps the chosen text in the static translate field, asks every widget's list to
 * redraw and then finishes without showing a layout.
 */
package com.braradex.hadis40widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class LoremActivity extends Activity {
    /**
     * Text the list factory shows instead of reading DBHelper; null makes the factory read the
     * record for the current mode. This class sets it, and the provider clears it whenever the
     * mode or the record changes.
     */
    public static String translate = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        translate = null;
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        DBHelper dbHelper = new DBHelper(this);

        int id = sp.getInt("id", 0);


        String txt = null;

        String change_mode = sp.getString("change_mode", "");
        // A stored "persian" means Persian is on screen, so Arabic (getAye) is chosen and "arabic"
        // is stored. Any unknown value leaves translate null.
        if (change_mode.equals("persian")) {

            editor.putString("change_mode", "arabic");
            editor.commit();

            txt = dbHelper.get_aye(id).getAye();
        } else if (change_mode.equals("arabic")) {

            editor.putString("change_mode", "persian");
            editor.commit();

            txt = dbHelper.get_aye(id).getMani();
        }



        Log.e("changeAfterClick", sp.getString("change_mode", ""));
        translate = txt;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] appwidgetids = appWidgetManager.getAppWidgetIds(new ComponentName(this, ExampleAppWidgetProvider.class));
        // The redraw is what makes the factory pick up the new translate value.
        appWidgetManager.notifyAppWidgetViewDataChanged(appwidgetids, R.id.words);
        finish();

    }
}
