/*
 * Supplies the single row of the widget's list. getViewAt reads the current "id" and "mode" and
 * returns a row holding either LoremActivity.translate or the record's text from DBHelper. As a
 * side effect, it also pushes the address, favourite icon and mode icon to every widget instance.
 * The row's fill-in intent is merged into the LoremActivity template set by the provider, so
 * tapping the row runs the text toggle.
 */
package com.braradex.hadis40widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

public class LoremViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Holds one entry, matching getCount's fixed 1. getViewAt indexes this array by position, so
     * the count must never exceed its length.
     */
    private static final String[] items={"lorem"};


    private Context ctxt=null;
    private int appWidgetId;
    public LoremViewsFactory(Context ctxt, Intent intent) {
        this.ctxt=ctxt;

        try {
            // Widget id this factory was created for; INVALID_APPWIDGET_ID when the intent carries
            // none.
            appWidgetId=intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        catch (Exception e) {

        }


    }
    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return(1);
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Log.e("getview", "called");
        RemoteViews widget;
        widget=new RemoteViews(ctxt.getPackageName(), R.layout.widgetlayout);
        RemoteViews row = new RemoteViews(ctxt.getPackageName(),
                R.layout.row);

        int id;

        DBHelper dbHelper = new DBHelper(ctxt);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(ctxt);

        // Same "id" key that the provider's Previous and Next handlers change.
        int myid = sp.getInt("id", 0);


        widget.setTextViewText(R.id.txtaddress, dbHelper.get_aye(myid).getName() + "،" + dbHelper.get_aye(myid)
                .getNumber());
        int f = dbHelper.check_fav(myid);
        if (f == 0) {
            int iid = ctxt.getResources().getIdentifier("fav", "drawable", ctxt.getPackageName());
            widget.setImageViewResource(R.id.imgfav, iid);
        } else {
            int iid = ctxt.getResources().getIdentifier("faved", "drawable", ctxt.getPackageName());
            widget.setImageViewResource(R.id.imgfav, iid);
        }

        String mode = sp.getString("mode", "");

        final SharedPreferences.Editor editor = sp.edit();
        // With no translate pending, the row shows the text for mode, and change_mode is reset to
        // match it so the next toggle starts from what is on screen. An unknown mode sets neither
        // the icon nor the row text.
        if (mode.equals("arabic")) {
            id = ctxt.getResources().getIdentifier("arab_icon", "drawable", ctxt.getPackageName());
            widget.setImageViewResource(R.id.imgmode, id);
            if (LoremActivity.translate != null) {
                row.setTextViewText(android.R.id.text1, LoremActivity.translate);
            } else {
                row.setTextViewText(android.R.id.text1, dbHelper.get_aye(myid).getAye());
                editor.putString("change_mode", "arabic");
                editor.commit();

                Log.e("aaaaaaaaaaaa", dbHelper.get_aye(myid).getAye());
            }
        } else if (mode.equals("persian")) {
            id = ctxt.getResources().getIdentifier("persian_icon", "drawable", ctxt.getPackageName());
            widget.setImageViewResource(R.id.imgmode, id);
            if (LoremActivity.translate != null) {
                row.setTextViewText(android.R.id.text1, LoremActivity.translate);
            } else {
                row.setTextViewText(android.R.id.text1, dbHelper.get_aye(myid).getMani());
                editor.putString("change_mode", "persian");
                editor.commit();

            }
        }

        ComponentName thisWidget = new ComponentName(ctxt,
                ExampleAppWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(ctxt);
        // The address and icons sit outside the list, so they are sent to all instances as a
        // partial update rather than returned in the row.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), widget);

        Intent fillInIntent=new Intent();

        Bundle extras=new Bundle();

        // EXTRA_WORD travels in the fill-in intent and is merged into the template's LoremActivity
        // intent when the row is tapped.
        extras.putString(ExampleAppWidgetProvider.EXTRA_WORD, items[position]);

        fillInIntent.putExtras(extras);




        row.setOnClickFillInIntent(android.R.id.text1, fillInIntent);

        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the system use its default loading view.
        return(null);
    }

    @Override
    public int getViewTypeCount() {
        return(1);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which stays stable because the list only ever has one row.
        return(position);
    }

    @Override
    public boolean hasStableIds() {
        return(true);
    }

    @Override
    public void onDataSetChanged() {
    }
}
