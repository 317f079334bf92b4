/*
 * Lists the rows of the sooreha table whose name equals the "sooreh" string extra from the
 * launching intent, shown through MyAdapter in its "all" mode. On back press it reads the current
 * id from default SharedPreferences and asks DBHelper.check_fav for that row's flag. It then sets
 * the widget's imgfav icon to the fav drawable for 0 or faved otherwise, on every
 * ExampleAppWidgetProvider instance, before the normal back handling runs.
 */
package com.braradex.hadis40widget;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class AllAyeOfSooreh extends ListActivity {

	DBHelper dbHelper;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_list);
		
		 dbHelper = new DBHelper(this) ;
	////////////read the extras from previous page
		 Intent intent=getIntent();
		 // With no extras, sooreh stays null, and String.equals(null) is false, so no row with a
		 // non-null name matches and the list is empty.
		 String sooreh = null;
		 Bundle bd = intent.getExtras();
		 if(bd != null)
		 {
			 sooreh = (String) bd.get("sooreh");
		 } 
       ArrayList<General> all_aye =  dbHelper.get_allaye_of_special_sooreh(sooreh);
      MyAdapter myFavAdapter = new MyAdapter(this, R.layout.listview_item_list,all_aye,"all");
			 
		 
		 /////////////show the aye in the listview
		 setListAdapter(myFavAdapter); 
	}
      ////////////////if user click on the back button of the mobile update the fav icon of widget 
	 @Override
	public void onBackPressed() {
		 
		 RemoteViews views_temp = 
				    new RemoteViews(this.getPackageName(),
				    		R.layout.widgetlayout);
				 DBHelper dbHelper1=new DBHelper(this);

				 SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this); 
		 		// Falls back to id 0 when none is saved; check_fav returns 0 for an id with no
		 		// row, so the plain fav icon is shown.
		 		int myid =shared.getInt("id", 0);
		 		int myfav = dbHelper1.check_fav(myid);
		 		if(myfav==0){
		 		int imageid=getResources().getIdentifier("fav",
	                    "drawable", getPackageName());
		 			 views_temp.setImageViewResource(R.id.imgfav,imageid);

		 		}
		 		else
		 		{
		 		int imageid=getResources().getIdentifier("faved",
	                    "drawable", getPackageName());
		 			 views_temp.setImageViewResource(R.id.imgfav,imageid);

		 		}
				    ComponentName thisWidget =
				    	new ComponentName(this, 
				    			ExampleAppWidgetProvider.class);
				   AppWidgetManager manager =
				     AppWidgetManager.getInstance(this);
				    // A partial update changes only the icon and keeps the other views each widget
				    // already shows.
				    manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), views_temp);
		 
		super.onBackPressed();
	}
}
