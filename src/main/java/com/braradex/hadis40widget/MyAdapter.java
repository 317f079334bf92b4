/*
 * Builds each list row from a General entry in one of three layouts, chosen by the mode string
 * given at construction. "fav" rows show name and number, with a tap target that drops the entry
 * and calls change_fav. "names" rows show only the name. "all" rows show text, meaning and number,
 * with a favourite icon that reflects and toggles the flag stored through DBHelper. The adapter
 * holds the same List object the caller passed, so removals here edit that list directly.
 */
package com.braradex.hadis40widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MyAdapter extends ArrayAdapter<General> {

	/**
	 * Same List object handed to the superclass, so removing from it also changes what the
	 * ArrayAdapter counts and shows once notifyDataSetChanged runs.
	 */
	private List<General> list;
	private Context context;
	/**
	 * Selects the row layout in getView; any value other than "fav", "names" or "all" leaves the
	 * returned view null.
	 */
	String mode;

	public MyAdapter(Context context,int resourceId,List<General>objects,String mode) {
		
		super(context, resourceId, objects);
		this.context=context;
		this.list=objects;
		this.mode=mode;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
	
		// Each call inflates a fresh row and creates its own DBHelper; convertView is never
		// reused.
		final LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final DBHelper dbHelper=new DBHelper(context);
		final General g=list.get(position);
		View v=null;
		if(mode.equals("fav")){ 
			v=inflater.inflate(R.layout.listview_item_faves, parent, false);
			TextView tv=v.findViewById(R.id.textView2);
			ImageView imgfaved=v.findViewById(R.id.imgfaved);
			imgfaved.setVisibility(View.VISIBLE);
			tv.setText(g.getName()+"،"+g.getNumber());
			imgfaved.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by the position captured when this row was built;
					// notifyDataSetChanged redraws the list so the rows below get their new
					// positions.
					list.remove(position);
					notifyDataSetChanged();
					dbHelper.change_fav(g.getId());
				} 
			});
		}
		else if(mode.equals("names")){
			v=inflater.inflate(R.layout.listview_item_faves, parent, false);
			TextView tv=v.findViewById(R.id.textView2);
			ImageView imgfaved=v.findViewById(R.id.imgfaved);
			imgfaved.setVisibility(View.INVISIBLE);
			tv.setText(g.getName());
		}
		else if(mode.equals("all")){
			v=inflater.inflate(R.layout.listview_item_list, parent, false);
			TextView txtaye=v.findViewById(R.id.txtaye);
			TextView txtmani=v.findViewById(R.id.txtmani);
			TextView txtnumber=v.findViewById(R.id.txtnumber);
			txtaye.setText(list.get(position).getAye());
			txtmani.setText(list.get(position).getMani());
			txtnumber.setText(list.get(position).getNumber()+"");
			
			final ImageView imgfav=v.findViewById(R.id.imgfavcom);
			// A result of 0 picks the "fav" drawable; any other value picks "faved".
			int fav=dbHelper.check_fav(list.get(position).getId());
			if(fav==0){
				int a=context.getResources().getIdentifier("fav", "drawable", context.getPackageName());
				imgfav.setImageResource(a);
			}else{
				int a=context.getResources().getIdentifier("faved", "drawable", context.getPackageName());
				imgfav.setImageResource(a);
			}
			
			imgfav.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					// The icon follows change_fav's return rather than the old image: 1 shows
					// "faved", anything else shows "fav".
					int value=dbHelper.change_fav(list.get(position).getId());
					if(value==1){
						int a=context.getResources().getIdentifier("faved", "drawable", context.getPackageName());
						imgfav.setImageResource(a);
					}else{
						int a=context.getResources().getIdentifier("fav", "drawable", context.getPackageName());
						imgfav.setImageResource(a);
					}
				}
			});
		}
		// Stays null when mode matches none of the three branches.
		return v;
	}
	
	
	

}
