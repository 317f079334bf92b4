/*
 * Entry list screen. On a start where the "ext_db" preference is absent, it runs database setup
 * through ExtDataBaseHelper. It then lists each distinct name found across all entries and opens
 * AllAyeOfSooreh for the tapped name. Helper objects kept in static fields are built once per
 * process and reused when the activity is recreated; splash is cleared on back so a later onCreate
 * builds it again. Buttons open help, favourites, and the app and video lists.
 */
package com.braradex.hadis40widget;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pelrovan.list.AppList;
import com.pelrovan.noti_queue.Noti_Queue;
import com.pelrovan.splash.Splash;
import com.pelrovan.video_list.Video_List;
import com.toofan.push.AutoUpdatePushe;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class NamesList extends ListActivity {

	ArrayList<General> arrayList_all;
	DBHelper dbHelper;
	/**
	 * Static and reassigned in every onCreate; SavePrefrences relies on it having been set.
	 */
	public static SharedPreferences shared;
	Button btnapplist,btnvideolist;
	static Splash splash;
	public static AppList applist;
	static Noti_Queue noti_queue ;
	Video_List video_list;
	AutoUpdatePushe autoUpdatePushe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_list);
		autoUpdatePushe = new AutoUpdatePushe(getApplicationContext());
		// Static helpers are created only while null, so they persist across recreation in the
		// same process; video_list is an instance field and is therefore built on every onCreate.
		if (applist == null) {
			applist = new AppList(this);
			applist.set_identity("1");
		}
		if (splash == null) {
			splash = new Splash(this);
			splash.set_identity("1");
		}
		if (noti_queue == null) {
			noti_queue = new Noti_Queue(this);
			noti_queue.set_identity("1");
		}
		if (video_list == null) {
			video_list = new Video_List(this);
			video_list.set_identity("1");
		}
		dbHelper=new DBHelper(this);
		shared = PreferenceManager.getDefaultSharedPreferences(this);

		// Created on every launch but used only inside the setup block below.
		final ExtDataBaseHelper  myDbHelper = new ExtDataBaseHelper(this, "sooreha");

		// Only the presence of "ext_db" is checked, not its value. It is saved once the setup has
		// completed, so the setup runs again after a launch where it failed.
		if(!shared.contains("ext_db"))
		{
			try {

				myDbHelper.createDataBase();


			} catch (IOException ioe) {

				// The IOException becomes an unchecked Error, ending the launch before "ext_db" is
				// saved.
				throw new Error("Unable to create database");

			}
			try {

				myDbHelper.openDataBase();


			}catch(SQLException sqle){


				// An open failure is only logged; getExternalTable still runs and "ext_db" is
				// still saved.
				sqle.printStackTrace();

			}
			myDbHelper.getExternalTable();
			SavePrefrences("ext_db", "EXT");

		}

		ArrayList<String> arrayList_string=new ArrayList<String>();
		ArrayList<General> arrayList_all_aye=dbHelper.get_all_Aye(); 
		for(int i=0;i<arrayList_all_aye.size();i++){
			arrayList_string.add(arrayList_all_aye.get(i).getName());
		}
		// LinkedHashSet drops repeated names while keeping first-seen order, e.g. A, A, B, A
		// becomes A, B; the list is then refilled from it.
		Set<String> hashset = new LinkedHashSet<String>();
		hashset.addAll(arrayList_string);
		arrayList_string.clear();
		arrayList_string.addAll(hashset);
		// Each row is a General holding only a name, the one field the "names" adapter mode reads.
		arrayList_all=new ArrayList<General>();
		for(int i=0;i<arrayList_string.size();i++){
			General g =new General();
			g.setName(arrayList_string.get(i));
			arrayList_all.add(g);
		}
		MyAdapter myFavAdapter=new MyAdapter(this,R.layout.listview_item_faves,arrayList_all,"names");
		setListAdapter(myFavAdapter);
		Button btnhelp=findViewById(R.id.btnhelp);
		btnhelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NamesList.this,HelpActivity.class));
				
			}
		});
		Button btnfavelist=findViewById(R.id.btnfavlist);
		btnfavelist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NamesList.this,FavList.class));
				
			}
		});
		btnapplist=findViewById(R.id.btnapplist);
		btnapplist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applist.Display();
			}
		});
		btnvideolist=findViewById(R.id.btnvideolist);
		// Only a resource value of exactly "1" shows the video button; INVISIBLE still keeps its
		// layout space.
		if(getResources().getString(R.string.showvideolist).equals("1"))
			btnvideolist.setVisibility(View.VISIBLE);
		else
			btnvideolist.setVisibility(View.INVISIBLE);
		btnvideolist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				video_list.Display();
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Position indexes arrayList_all, the list the adapter was built on, so the tapped row's
		// name goes out as the "sooreh" extra.
		String name=arrayList_all.get(position).getName();
		Intent i=new Intent(this,
				AllAyeOfSooreh.class);
		i.putExtra("sooreh", name);
		startActivity(i);

	}
	/**
	 * Uses the static shared field, so it must run after onCreate has assigned it.
	 */
	public void SavePrefrences(String name, String valueofname)
	{
		SharedPreferences.Editor editor=shared.edit();
		editor.putString(name, valueofname);
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		// Finishes, displays splash, then nulls the static so the next onCreate constructs a fresh
		// one.
		finish();
		splash.Display();
		splash=null;
		super.onBackPressed();
	}
}
