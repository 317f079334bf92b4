/*
 * Lists the favourite records from DBHelper and opens a tapped one in MyTextClass. Leaving with
 * Back repaints the favourite icon on every widget for the current "id", so the icon matches
 * check_fav after this screen.
 */
package com.braradex.hadis40widget;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Toast;

public class FavList extends ListActivity {
    DBHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_list);

        dbHelper=new DBHelper(this);


        MyAdapter myFavAdapter=new MyAdapter(this,R.layout.listview_item_faves, dbHelper.get_all_faved(), "fav");
        setListAdapter(myFavAdapter);

        // When there are no favourites, the list stays empty and only a long toast is shown.
        if (dbHelper.get_all_faved().size()==0)
        {
            Toast.makeText(getApplicationContext(), "در حال حاضر لیست علاقه مندی های شما خالی می باشد", Toast
                    .LENGTH_LONG).show();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Re-queries the faved records and takes the one at the tapped position. This relies on
        // the query returning the records in the same order the adapter was given.
        int myid=dbHelper.get_all_faved().get(position).getId();
        Intent i=new Intent(this,MyTextClass.class);

        General gn=dbHelper.get_aye(myid);


        // MyTextClass receives both texts of the record, as the "aye" and "mani" extras.
        i.putExtra("aye", gn.getAye());
        i.putExtra("mani", gn.getMani());
        startActivity(i);
    }

    @Override
    public void onBackPressed() {

        RemoteViews views=new RemoteViews(getPackageName(), R.layout.widgetlayout);
        DBHelper dbHelper=new DBHelper(this);

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);

        int myid =sp.getInt("id", 0);

        // A result of 0 shows "fav", otherwise "faved". The partial update changes only this icon
        // on each widget.
        int f = dbHelper.check_fav(myid);
        if (f == 0) {
            int id = getResources().getIdentifier("fav", "drawable", getPackageName());
            views.setImageViewResource(R.id.imgfav, id);
        } else {

            int id = getResources().getIdentifier("faved", "drawable", getPackageName());
            views.setImageViewResource(R.id.imgfav, id);

        }
        ComponentName thisWidget = new ComponentName(this, ExampleAppWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), views);
        finish();
        super.onBackPressed();
    }
}
