/*
 * Drives a home-screen widget that shows one record at a time from DBHelper, picked by the "id"
 * preference, in Arabic or Persian according to the "mode" preference. onUpdate binds each
 * widget's list to WidgetService and wires every button to a broadcast sent back to this provider.
 * onReceive handles those broadcasts by changing the stored id, mode or favourite flag and pushing
 * partial updates to all instances. The list row itself is drawn by the list's RemoteViewsFactory,
 * so any handler that changes what the row should show clears LoremActivity.translate and calls
 * notifyAppWidgetViewDataChanged. The default SharedPreferences keys "id", "mode" and
 * "change_mode" are the state shared with LoremActivity, FavList and the factory.
 */
package com.braradex.hadis40widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Calendar;

public class ExampleAppWidgetProvider extends AppWidgetProvider {

    /**
     * Action strings for the button broadcasts. onReceive matches only on these values, never on
     * the field names, so each value must stay distinct from the others.
     */
    public static String ACTION_WIDGET_FAV = "ActionReceiverFav";
    public static String ACTION_WIDGET_TEXT = "ActionReceiverText";
    public static String ACTION_WIDGET_FAVLIST = "ActionReceiverFavList";
    public static String ACTION_WIDGET_MODE = "ActionReceiverMode";
    public static String ACTION_WIDGET_NEXT = "ActionReceiverPrevious";
    public static String ACTION_WIDGET_PREVIOUS = "ActionReceiverNext";
    public static String ACTION_WIDGET_ALL = "ActionReceiverAll";
    public static String EXTRA_WORD="com.example.sampledev.widget.WORD";
    /**
     * PendingIntent for the daily WidgetService alarm; onUpdate creates it only while it is still
     * null on this provider instance.
     */
    private PendingIntent service = null;



    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final int N = appWidgetIds.length;
        //loop for all widget in screen.
        for (int i=0; i<N; i++) {
            Log.e("onUpdate", "called");
            // Each widget id gets its own RemoteViews carrying the list adapter, the row-click
            // template and every button action.
            RemoteViews views = new
                    RemoteViews(context.getPackageName(), R.layout.widgetlayout);

            Intent svcIntent = new Intent(context, WidgetService.class);

            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

            // Intent equality ignores extras, so the whole intent, widget id included, is copied
            // into its data URI. This makes each widget's adapter intent distinct; without it
            // every widget would share one adapter intent.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // Binds the R.id.words list to WidgetService for this widget id.
            views.setRemoteAdapter(appWidgetIds[i], R.id.words, svcIntent);

            Intent clickIntent = new Intent(context, LoremActivity.class);

            // Row clicks use this as a template: the factory's fill-in intent is merged into it,
            // and the result starts LoremActivity.
            PendingIntent clickPI= PendingIntent.getActivity(context, 0, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            views.setPendingIntentTemplate(R.id.words, clickPI);


            Intent intent = new Intent(context, ExampleAppWidgetProvider.class);
            intent.setAction(ACTION_WIDGET_FAV);
            // All button broadcasts use request code 0 and no flags. They stay separate
            // PendingIntents only because their actions differ, so two buttons must never share an
            // action.
            PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.imgfav, actionPendingIntent);


            intent = new Intent(context, ExampleAppWidgetProvider.class);
            intent.setAction(ACTION_WIDGET_TEXT);
            actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.txttext, actionPendingIntent);


            intent = new Intent(context, ExampleAppWidgetProvider.class);
            intent.setAction(ACTION_WIDGET_FAVLIST);
            actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.imgfavlist, actionPendingIntent);

            intent = new Intent(context, ExampleAppWidgetProvider.class);
            intent.setAction(ACTION_WIDGET_MODE);

            actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.imgmode, actionPendingIntent);


            intent = new Intent(context, ExampleAppWidgetProvider.class);
            intent.setAction(ACTION_WIDGET_PREVIOUS);
            actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.imgprevious, actionPendingIntent);

            intent = new Intent(context, ExampleAppWidgetProvider.class);
            intent.setAction(ACTION_WIDGET_NEXT);
            actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.imgnext, actionPendingIntent);



            intent = new Intent(context, ExampleAppWidgetProvider.class);
            intent.setAction(ACTION_WIDGET_ALL);
            actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.imgall, actionPendingIntent);

            // Pushes the fully wired views for this widget id; the later partial updates in
            // onReceive build on them.
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);

        }
        // Schedule the widget service to run now and then once a day
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Current time; both the immediate run and the start of the daily repeat are measured from
        // it.
        Calendar calendar = Calendar.getInstance();
        Intent i = new Intent(context,WidgetService.class);
        if (service==null) {
            // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent, so the alarm is given
            // a fresh one.
            service = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // On API 19 and later setRepeating is inexact, so the first run is set exactly for now.
        // The repeat starts one day later (INTERVAL_DAY). RTC does not wake the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.e("alammanager", "called");
            // Its own request code: an alarm on the same PendingIntent would be replaced by the repeat.
            alarmManager.setExact(AlarmManager.RTC, calendar.getTime().getTime(), PendingIntent.getService(context, 1, i, PendingIntent.FLAG_CANCEL_CURRENT));
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTime().getTime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, service);
        } else {
            // Before API 19 setRepeating is exact, so this one alarm covers both the run now and
            // the daily repeats.
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(), AlarmManager.INTERVAL_DAY, service);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);

    }


    @Override
    public void onEnabled(Context context) {
        Log.e("onEnable", "called");
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // onEnabled runs when the first instance is added. The "first" key makes the defaults get
        // written only once, so later enables keep the mode the user chose.
        if (!sp.contains("first")) {
            // First install, store the default modes
            editor.putString("first", "done");
            editor.putString("mode", "arabic");
            editor.putString("change_mode", "arabic");
            editor.commit();

        }
    }

    @Override
    public void onDisabled(Context context) {
    }


    /**
     * Wires one widget's buttons the same way onUpdate does, but without the list adapter or row
     * template. On every call it overwrites both "mode" and "change_mode" with "arabic", whereas
     * onEnabled writes them only once.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("mode", "arabic");
        editor.putString("change_mode", "arabic");
        editor.commit();

        CharSequence widgetText = context.getString(R.string.app_name);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);


        Intent intent = new Intent(context, ExampleAppWidgetProvider.class);


        intent.setAction(ACTION_WIDGET_FAV);
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Attach an on-click listener to the icon
        views.setOnClickPendingIntent(R.id.imgfav, actionPendingIntent);


        intent = new Intent(context, ExampleAppWidgetProvider.class);
        intent.setAction(ACTION_WIDGET_TEXT);
        actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.txttext, actionPendingIntent);


        intent = new Intent(context, ExampleAppWidgetProvider.class);
        intent.setAction(ACTION_WIDGET_FAVLIST);
        actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.imgfavlist, actionPendingIntent);

        intent = new Intent(context, ExampleAppWidgetProvider.class);
        intent.setAction(ACTION_WIDGET_MODE);
        actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.imgmode, actionPendingIntent);


        intent = new Intent(context, ExampleAppWidgetProvider.class);
        intent.setAction(ACTION_WIDGET_PREVIOUS);
        actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.imgprevious, actionPendingIntent);

        intent = new Intent(context, ExampleAppWidgetProvider.class);
        intent.setAction(ACTION_WIDGET_NEXT);
        actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.imgnext, actionPendingIntent);



        intent = new Intent(context, ExampleAppWidgetProvider.class);
        intent.setAction(ACTION_WIDGET_ALL);
        actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.imgall, actionPendingIntent);


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }


    /**
     * Every broadcast, including the system's widget broadcasts, builds fresh views and a
     * DBHelper. The button actions are handled here and the views are merged into all instances
     * of this provider, which keep their list and buttons.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("onReceive", "called");

        // views starts empty, and partiallyUpdateAppWidget applies only what a branch adds to it.
        // A branch that adds nothing, such as the mode toggle with an unknown stored mode, leaves
        // every widget as it was.
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widgetlayout);

        RemoteViews rowview = new RemoteViews(context.getPackageName(),
                R.layout.row);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName thisWidget = new ComponentName(context, ExampleAppWidgetProvider.class);

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Current record id; it is 0 until Previous or Next has stored one.
        int id = sp.getInt("id", 0);
        final DBHelper dbHelper = new DBHelper(context);


        if (intent.getAction().equals(ACTION_WIDGET_FAV)) {
            // A result of 1 shows the "faved" drawable; any other value shows "fav".
            int f = dbHelper.change_fav(id);

            if (f == 1) {
                int resID = context.getResources().getIdentifier("faved", "drawable",
                        context.getPackageName());
                views.setImageViewResource(R.id.imgfav, resID);
            } else {
                int resID = context.getResources().getIdentifier("fav", "drawable",
                        context.getPackageName());
                views.setImageViewResource(R.id.imgfav, resID);

            }
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
        } else if (intent.getAction().equals(ACTION_WIDGET_TEXT)) {
            String txt = null;
            // change_mode names the language now on screen, and each tap flips it. For example,
            // with "arabic" stored, the tap shows the Persian text (getMani) and stores "persian";
            // with "persian" stored it does the reverse. With any other value txt stays null and
            // the text view is set to null.
            String change_mode = sp.getString("change_mode", "");

            if (change_mode.equals("persian")) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("change_mode", "arabic");
                editor.commit();

                txt = dbHelper.get_aye(id).getAye();
            } else if (change_mode.equals("arabic")) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("change_mode", "persian");
                editor.commit();

                txt = dbHelper.get_aye(id).getMani();
            }
            views.setTextViewText(R.id.txttext, txt);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
        } else if (intent.getAction().equals(ACTION_WIDGET_FAVLIST)) {
            Intent intent2 = new Intent(context, FavList.class);
            // NEW_TASK is required because the activity is started from a receiver context rather
            // than from an activity.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        } else if (intent.getAction().equals(ACTION_WIDGET_MODE)) {
            // mode selects the language for both the list row and the Previous/Next text. Each
            // toggle flips the stored value, the mode icon and a short toast together.
            String mode = sp.getString("mode", "");
            if (mode.equals("persian")) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("mode", "arabic");
                editor.commit();
                int id2 = context.getResources().getIdentifier("arab_icon", "drawable", context.getPackageName());
                views.setImageViewResource(R.id.imgmode, id2);
                Toast.makeText(context, "تغییر به حالت عربی", Toast.LENGTH_SHORT).show();
            } else if (mode.equals("arabic")) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("mode", "persian");
                editor.commit();
                int id2 = context.getResources().getIdentifier("persian_icon", "drawable", context.getPackageName());
                views.setImageViewResource(R.id.imgmode, id2);
                Toast.makeText(context, "تغییر به حالت فارسی", Toast.LENGTH_SHORT).show();
            }
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
            // Clearing translate makes the factory read the text for the new mode from DBHelper
            // instead of reusing the last text LoremActivity chose. The notify call then makes
            // every list redraw.
            LoremActivity.translate = null;
            int[] appwidgetids = appWidgetManager.getAppWidgetIds(new ComponentName(context, ExampleAppWidgetProvider.class));
            appWidgetManager.notifyAppWidgetViewDataChanged(appwidgetids, R.id.words);

            Log.e("mode_click", sp.getString("mode", ""));
        } else if (intent.getAction().equals(ACTION_WIDGET_ALL)) {
            Intent intent2 = new Intent(context, NamesList.class);

            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);

        } else if (intent.getAction().equals(ACTION_WIDGET_PREVIOUS)) {
            // previous_record_id derives the new id from the current one. The new id is committed
            // before the list refresh is requested, so getViewAt reads the new value.
            int new_id = dbHelper.previous_record_id(id);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("id", new_id);
            edit.commit();
            String txt = null;
            // The shown text follows mode; an unknown mode leaves txt null.
            String mode = sp.getString("mode", "");
            if (mode.equals("persian")) {
                txt = dbHelper.get_aye(new_id).getMani();
            } else if (mode.equals("arabic")) {
                txt = dbHelper.get_aye(new_id).getAye();
            }
            // Address line: the record's name and number, joined by an Arabic comma.
            String add = dbHelper.get_aye(new_id).getName() + "،" + dbHelper.get_aye(new_id).getNumber();
            views.setTextViewText(R.id.txttext, txt);
            rowview.setTextViewText(android.R.id.text1, txt);
            views.setTextViewText(R.id.txtaddress, add);
            // check_fav returns 0 for a record that is not a favourite; any other value shows the
            // "faved" drawable.
            int f = dbHelper.check_fav(new_id);
            if (f == 0) {
                int id2 = context.getResources().getIdentifier("fav", "drawable", context.getPackageName());
                views.setImageViewResource(R.id.imgfav, id2);
            } else {
                int id2 = context.getResources().getIdentifier("faved", "drawable", context.getPackageName());
                views.setImageViewResource(R.id.imgfav, id2);
            }
            // Clearing translate makes the row show the new record in the current mode rather than
            // the text from an earlier toggle.
            LoremActivity.translate = null;
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);

            int[] list = appWidgetManager.getAppWidgetIds(new ComponentName(context, ExampleAppWidgetProvider.class));

            appWidgetManager.notifyAppWidgetViewDataChanged(list, R.id.words);


        } else if (intent.getAction().equals(ACTION_WIDGET_NEXT)) {

            // Same steps as the Previous branch, except that next_record_id chooses the id.
            int new_id = dbHelper.next_record_id(id);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("id", new_id);
            edit.commit();
            String txt = null;
            String mode = sp.getString("mode", "");
            if (mode.equals("persian")) {
                txt = dbHelper.get_aye(new_id).getMani();
            } else if (mode.equals("arabic")) {
                txt = dbHelper.get_aye(new_id).getAye();
            }
            String add = dbHelper.get_aye(new_id).getName() + "،" + dbHelper.get_aye(new_id).getNumber();
            views.setTextViewText(R.id.txttext, txt);

            views.setTextViewText(R.id.txtaddress, add);
            int f = dbHelper.check_fav(new_id);
            if (f == 0) {
                int id2 = context.getResources().getIdentifier("fav", "drawable", context.getPackageName());
                views.setImageViewResource(R.id.imgfav, id2);
            } else {
                int id2 = context.getResources().getIdentifier("faved", "drawable", context.getPackageName());
                views.setImageViewResource(R.id.imgfav, id2);
            }
            LoremActivity.translate = null;
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
            int[] list = appWidgetManager.getAppWidgetIds(new ComponentName(context, ExampleAppWidgetProvider.class));

            appWidgetManager.notifyAppWidgetViewDataChanged(list, R.id.words);
        } else {
            // Every other action, including the system widget broadcasts, goes to
            // AppWidgetProvider, which dispatches them to onUpdate, onEnabled and the other
            // callbacks.
            super.onReceive(context, intent);
        }


    }



}
