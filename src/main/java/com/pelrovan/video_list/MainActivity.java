/*
 * Builds a list screen entirely in code from the shared VideoData lists and opens VideoActivity
 * for a tapped row. onCreate sizes every view from the screen's shorter side. It shows the list
 * when VideoData.titles has entries, and otherwise a tappable message that restarts the fetch and
 * relaunches this screen. The Offline_List intent extra gates all interaction: only when it is
 * false is the adapter attached, are rows clickable and does the link title act. Each row that
 * VideoListAdapter builds starts an ImageLoader that fills its thumbnail in the background.
 */
package com.pelrovan.video_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.com.pelrovan.gen.ConfigLoader;
import com.pelrovan.video_list.config.AppConfig;

import java.util.ArrayList;

public class MainActivity extends Activity {

	/*Display data*/
	VideoListAdapter adapter;



	/*compatibility and setting*/
	String identity ="";
	/**
	 * Static so the adapter can divide pixel sizes by it to get text sizes; it stays 1 until
	 * onCreate reads the real display density.
	 */
	static float density = 1; 
	ConfigLoader markets;
	
	String View_Click="View";

	/**
	 * Defaults to true, and a missing intent extra also reads as true. In that state the list gets
	 * no adapter and taps do nothing; Video_List.Display passes false.
	 */
	Boolean Offline_List=true;
	/**
	 * Holds one false flag per VideoData.items entry, filled in onCreate.
	 */
	ArrayList<Boolean> cancel = new ArrayList<Boolean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		density = getResources().getDisplayMetrics().density;
		markets = new ConfigLoader();
		markets.load(getApplicationContext());
		// Becomes null if the launching intent carries no identity extra.
		identity=getIntent().getStringExtra("identity");
		Offline_List=getIntent().getBooleanExtra("Offline_List", true);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    int display_width = getResources().getDisplayMetrics().widthPixels;
        int display_height =getResources().getDisplayMetrics().heightPixels;

        // Both dimensions become the shorter side, so the sizes below match in portrait and
        // landscape. For a 1080x1920 screen both are 1080, and the 4% divider height is 43 px.
        if (display_height > display_width)
        	display_height=display_width;
        else
        	display_width=display_height;
        RelativeLayout.LayoutParams BackLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The link title is a 30 px high strip pinned to the bottom edge, 20 px in from the left.
		RelativeLayout.LayoutParams Title_Params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 30);
		Title_Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		Title_Params.setMargins(20, 0, 0, 0);
        TextView View_Titel = new TextView(getApplicationContext());
		View_Titel.setLayoutParams(Title_Params);
		View_Titel.setText(AppConfig.linkTitle);
		View_Titel.setTextColor(Color.parseColor("#b2cb3b"));
		RelativeLayout MasterLayout = new RelativeLayout(this);
		LinearLayout BackGroundLayout= new LinearLayout(this);
		ListView List = new ListView(this);
		List.setLayoutParams(BackLayoutParam);
		BackGroundLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));
		BackGroundLayout.setGravity(Gravity.CENTER);
		
		MasterLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));
		MasterLayout.setGravity(Gravity.CENTER);

		List.setBackgroundColor(Color.parseColor("#e5e5e5"));
		List.setDivider(new ColorDrawable(Color.parseColor("#e5e5e5")));
		List.setDividerHeight((display_width*4)/100);
		RelativeLayout.LayoutParams Params_2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		BackGroundLayout.setGravity(Gravity.CENTER);
		// Side padding uses the same 4% of the shorter side as the divider height, so rows keep
		// equal gaps on all sides.
		BackGroundLayout.setPadding((display_width*4)/100, 10, (display_width*4)/100, 30);
		BackGroundLayout.setOrientation(LinearLayout.VERTICAL);
		Params_2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		Params_2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		BackGroundLayout.setLayoutParams(Params_2);
		
		// Reads the theme's default list selector through listViewStyle. recycle releases the
		// TypedArray once the drawable has been taken.
		TypedArray a = obtainStyledAttributes(null, new int[] {android.R.attr.listSelector}, android.R.attr.listViewStyle, 0);
		Drawable selector = a.getDrawable(0);
		a.recycle();
		List.setSelector(selector);
		
		
		Drawable divider = getResources().getDrawable(android.R.drawable.divider_horizontal_dark);
	        
		/* TextView Empty */
		TextView empty_list_text = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams empty_list_text_param = new	 RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		empty_list_text.setGravity(Gravity.CENTER);
		empty_list_text_param.addRule(RelativeLayout.CENTER_IN_PARENT);
		empty_list_text.setTextColor(Color.parseColor("#333333"));
		// The size is 6% of the shorter side in pixels divided by density. At 1080 px and density
		// 3 that is 64 / 3, about 21.3.
		empty_list_text.setTextSize(((display_width*6)/100)/density);
		empty_list_text.setText("\u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0633\u0631\u0648\u0631 \u0645\u06cc\u0633\u0631 \u0646\u0634\u062f. \u0644\u0637\u0641\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f");
		try {
            // Loads a custom font from assets; if that fails, the exception is swallowed and the
            // default typeface stays.
            Typeface tf = Typeface.createFromAsset(getAssets(), "Font.ttf");
            empty_list_text.setTypeface(tf);

        } catch (Exception e) {}
		empty_list_text.setLayoutParams(empty_list_text_param);
		
		
		/* ImageView Loading */
		ImageView loading_Img = new ImageView(getApplicationContext());
		RelativeLayout.LayoutParams loading_Img_param = new	 RelativeLayout.LayoutParams(50
				, 50);
		loading_Img_param.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading_Img.setImageResource(android.R.drawable.spinner_background);
		loading_Img.setLayoutParams(loading_Img_param);
		
		// Tapping the title goes through goToVisitsaz, which opens a link only when the list is
		// online and VideoData.linkEnabled is true.
		View_Titel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goToVisitsaz();
			}
		});
		
		
		// Retry path for the empty screen. A new Video_List resets VideoData and starts a new
		// FetchVideosTask.
		empty_list_text.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Video_List a = new Video_List(getApplicationContext());
				Handler handler = new Handler();
				Runnable r = new Runnable() {
				    public void run() {
				        a.Display();
				        MainActivity.this.finish();
				    }
				};
				// After one second, Display launches a new MainActivity and this one finishes, so
				// the fresh screen replaces the empty one.
				handler.postDelayed(r, 1000);
			}
		});

		// Sized from VideoData.items as it stands when onCreate runs.
		for (int i=0 ; i<VideoData.items.size();i++)
			cancel.add(false);
		
		// With no titles, the list, its background and the link title are left out, and only the
		// message is shown.
		if (VideoData.titles.size()!=0){
			BackGroundLayout.addView(List,LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.MATCH_PARENT);
			MasterLayout.addView(BackGroundLayout);
			MasterLayout.addView(View_Titel);
		}
		else
			MasterLayout.addView(empty_list_text,RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.MATCH_PARENT);
			
		// Without an adapter the list stays empty even when titles exist, so an offline launch
		// shows only the background and the title.
		if (Offline_List==false)
		{
			adapter = new VideoListAdapter(this);
			List.setAdapter(adapter);
		}

		
		List.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				// The same flag is checked again here because the listener is attached in both
				// modes.
				if (Offline_List==false)
				{
					
					start_Online_intent(position);
				}
				
			}
		});
		// Set last, after MasterLayout holds all of its children.
		setContentView(MasterLayout);
	}
	/**
	 * Checks the permission for the calling process or this app; it returns true only when the
	 * result is PERMISSION_GRANTED.
	 */
	private boolean checkWriteExternalPermission()
	{
	    String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
	    int res = getApplicationContext().checkCallingOrSelfPermission(permission);
	    return (res == PackageManager.PERMISSION_GRANTED);      
	}
	
	@Override
	protected void onPause() {

		super.onPause();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
	}
	private void sendOnlinedisplayallmessage(){

	}
	private void sendOnlineclickmessage(int position) {

	}	

	/**
	 * Passes the tapped row's position on as the video index.
	 */
	private void start_Online_intent(int i) {

			loadnewLayout(i);
	}
	
	/**
	 * Backed by VideoData.items, but getCount uses titles, and getView reads titles and
	 * descriptions by position. Both lists therefore need at least titles.size() entries.
	 */
	public class VideoListAdapter extends ArrayAdapter<String>{
		Context context;
		public VideoListAdapter(Context context) {

			super(context,android.R.layout.simple_list_item_1, VideoData.items);
			this.context=context;
			
		}

		@Override
		public int getCount() {
		
			return VideoData.titles.size();
		}

		/**
		 * Builds a new row on every call and ignores convertView, so each call also starts a new
		 * ImageLoader for that position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			
			// Takes 20 px off each side and then caps the height at the width, so display_height
			// is the shorter side. On a 1080x1920 portrait screen it is 1060, and content_height
			// is 353.
			int display_width = getResources().getDisplayMetrics().widthPixels - 20;
            int display_height =getResources().getDisplayMetrics().heightPixels - 20;
            
			if (display_height > display_width)
	        	display_height=display_width;

			int content_height = (display_height)/3;

			
			LinearLayout v = new LinearLayout(context);
			v.setOrientation(LinearLayout.HORIZONTAL);
			v.setHorizontalGravity(Gravity.CENTER);
			v. setVerticalGravity(Gravity.CENTER_VERTICAL);

			v. setLayoutParams(new AbsListView.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, (content_height)));
			v.setBackgroundColor(Color.parseColor("#ffffff"));
			
			View view_dot = new View(getApplicationContext());
			android.widget.RelativeLayout.LayoutParams dot_param = new android.widget.RelativeLayout.LayoutParams(10, 10);
			dot_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			dot_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			view_dot. setLayoutParams(dot_param);
			
			LinearLayout Info = new LinearLayout(context);
			Info.setOrientation(LinearLayout.VERTICAL);
			Info.setVerticalGravity(Gravity.TOP);
			Info.setHorizontalGravity(Gravity.RIGHT);
			// The text column gets whatever is left beside the square image, less 2% of the row
			// height. In the 1060 example that is 1060 - 353 - 7 = 700 px.
			RelativeLayout.LayoutParams Info_param = new RelativeLayout.LayoutParams((display_width-content_height - ((content_height*2)/100)),content_height);
			Info.setPadding(0, (content_height*1)/100, 0, 0);
			Info.setLayoutParams(Info_param);
			Info_param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			Info.setBackgroundColor(Color.parseColor("#ffffff"));
			
			RelativeLayout.LayoutParams Head_params = new RelativeLayout.LayoutParams(
					(display_width-content_height - ((content_height*15)/100)),
					(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT));
			TextView head = new TextView(getApplicationContext());
			head.setGravity(Gravity.RIGHT);
			// The title is 5% and the description 4% of the shorter side, each divided by density
			// to give the text size.
			head.setTextSize(((display_height*5)/100)/ (density));
			head.setTextColor(Color.parseColor("#333333"));
			head.setLayoutParams(Head_params);
			head.setSingleLine(false);
			
			RelativeLayout.LayoutParams Body_params = new RelativeLayout.LayoutParams(
					(display_width-content_height - ((content_height*15)/100)),
					(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT));
			TextView body = new TextView(getApplicationContext());
			body.setGravity(Gravity.RIGHT);
			body.setTextSize(((display_height*4)/100)/ (density));
			body.setSingleLine(false);
			body.setLayoutParams(Body_params);
			body.setTextColor(Color.parseColor("#8c8c8c"));
			
			try {
                Typeface tf = Typeface.createFromAsset(getAssets(), "Font.ttf");
                head.setTypeface(tf);
                body.setTypeface(tf);

            } catch (Exception e) {}
			
			RelativeLayout TitelBod = new RelativeLayout(context);
			RelativeLayout.LayoutParams TitelBod_Param = new RelativeLayout.LayoutParams
					(display_width-content_height -(((content_height)*3)/100), content_height);
			
			TitelBod.setLayoutParams(TitelBod_Param);
			TitelBod.setBackgroundColor(Color.parseColor("#ffffff"));
			TitelBod.setPadding((content_height*5)/100, (content_height*3)/100, (content_height*2)/100, (content_height*3)/100);
			
			head.setText(VideoData.titles.get(position));
			String body_text	= VideoData.descriptions.get(position);

			// The description is cut to 210 characters plus "..." in landscape and to 100 plus
			// "..." in portrait. Shorter texts are kept whole.
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			 int rotation = wm.getDefaultDisplay().getRotation();
			 if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270))
			 {
				 if (body_text.length()>210)
						body_text=body_text.substring(0,210)+"...";
			 }
			 else
			 {
			 	 if (body_text.length()>100)
						body_text=body_text.substring(0,100)+"...";					 
			 }
			body.setText(body_text);

			Info.addView(head);
			Info.addView(body);

			TitelBod.addView(Info);
			RelativeLayout.LayoutParams photo_params = new RelativeLayout.LayoutParams((((content_height)*8)/9)-((content_height*4)/100),
					(((content_height)*8)/27)-((content_height*4)/100));
			photo_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			photo_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			photo_params.setMargins((display_height*2)/100, 0, 0, 0);

			ImageView photo = new ImageView(context);
			photo.setLayoutParams(photo_params);
			
			v.addView(TitelBod);
			// The image square is the row height minus 2% of the shorter side; in the 1060 example
			// that is 353 - 21 = 332 px.
			RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams
			(content_height-((display_height*2)/100), content_height-((display_height*2)/100));

			img_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			img_params.addRule(RelativeLayout.CENTER_IN_PARENT);

		
	        ImageView Img = new ImageView(getApplicationContext());
	        Img.setPadding((display_height*2)/100, (display_height*2)/100, (display_height*5)/100, (display_height*2)/100);

			Img.setLayoutParams(img_params);

			// This placeholder stays until ImageLoader sets the decoded bitmap, or null if the
			// file never opened.
			Img.setImageResource(android.R.drawable.progress_indeterminate_horizontal);
			
			// The loader is not kept. It runs on its own pool and writes straight into Img when it
			// finishes.
			new ImageLoader(context,Img,position);
			ImageView Img_play = new ImageView(getApplicationContext());
			Img_play.setPadding((display_height*9)/100, (display_height*8)/100, (display_height*12)/100, (display_height*8)/100);

			// Img_play shares img_params and is stacked over Img in imgRlLayout. Its larger
			// padding shrinks the play icon toward the centre of the thumbnail.
			Img_play.setLayoutParams(img_params);

			Img_play.setImageResource(android.R.drawable.ic_media_play);
			
	        RelativeLayout imgRlLayout = new RelativeLayout(getApplicationContext());
	        imgRlLayout.setLayoutParams(img_params);

	        imgRlLayout.addView(Img);
	        imgRlLayout.addView(Img_play);


	        v.addView(imgRlLayout);
	        
			return v;


		}
		
	}

	
		/**
		 * Hands the index to VideoActivity, which uses it to pick the URL from
		 * VideoData.videoUrls.
		 */
		void loadnewLayout(int i){
			Intent intent= new Intent(this,VideoActivity.class);
			intent.putExtra("index", i);
			startActivity(intent);
		}
		/**
		 * Returns true when the package manager finds the package and false when it throws
		 * NameNotFoundException.
		 */
		public boolean isAppInstalled(String packageName) {
		    boolean installed;
		    try {
		    	getPackageManager().getApplicationInfo(packageName, 0);
		        installed = true;
		    } catch (NameNotFoundException e) {
		        installed = false;
		    }
		    return installed;
		}
		/**
		 * Does nothing in offline mode. Online, it opens AppConfig.linkUrl in a viewer only when
		 * VideoData.linkEnabled is true.
		 */
		private void goToVisitsaz() {
			if (Offline_List==false)
			{
				Intent i=new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(AppConfig.linkUrl));
				if (VideoData.linkEnabled==true)
					startActivity(i);
			}
		}
		/**
		 * Maps the TelephonyManager network type to a display name; any type not listed returns an
		 * empty string.
		 */
		public String get_network(Context context){
		    String Network_Type="";
		    TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
		    int networkType = telephonyManager.getNetworkType();
		    switch(networkType){
		        case TelephonyManager.NETWORK_TYPE_1xRTT:
		            Network_Type="1xRTT";
		            break;
		        case TelephonyManager.NETWORK_TYPE_CDMA:
		            Network_Type="CDMA";
		            break;
		        case TelephonyManager.NETWORK_TYPE_EDGE:
		        	Network_Type="EDGE";
		            break;
		        case TelephonyManager.NETWORK_TYPE_EHRPD:
		        	Network_Type="eHRPD";
		            break;
		        case TelephonyManager.NETWORK_TYPE_EVDO_0:
		        	Network_Type="EVDO rev. 0";
		            break;
		        case TelephonyManager.NETWORK_TYPE_EVDO_A:
		        	Network_Type="EVDO rev. A";
		            break;
		        case TelephonyManager.NETWORK_TYPE_EVDO_B:
		        	Network_Type="EVDO rev. B";
		            break;
		        case TelephonyManager.NETWORK_TYPE_GPRS:
		        	Network_Type="GPRS";
		            break;
		        case TelephonyManager.NETWORK_TYPE_HSDPA:
		        	Network_Type="HSDPA";
		            break;
		        case TelephonyManager.NETWORK_TYPE_HSPA:
		        	Network_Type="HSPA";
		            break;
		        case TelephonyManager.NETWORK_TYPE_HSPAP:
		        	Network_Type="HSPA+";
		            break;
		        case TelephonyManager.NETWORK_TYPE_HSUPA:
		        	Network_Type="HSUPA";
		            break;
		        case TelephonyManager.NETWORK_TYPE_IDEN:
		        	Network_Type="iDen";
		            break;
		        case TelephonyManager.NETWORK_TYPE_LTE:
		        	Network_Type="LTE";
		            break;
		        case TelephonyManager.NETWORK_TYPE_UMTS:
		        	Network_Type="UMTS";
		            break;
		        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		        	Network_Type="Unknown";
		            break;
		    }
		    return Network_Type;
		}

}
