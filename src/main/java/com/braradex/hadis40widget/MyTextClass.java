/*
 * Shows one entry's text and meaning, received as the "aye" and "mani" intent extras, in two
 * scrollable text views. A share button sends both as plain text through a chooser.
 */
package com.braradex.hadis40widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MyTextClass extends Activity{
	/**
	 * Static, so it is shared beyond this activity instance; each onCreate replaces it.
	 */
	public static DBHelper mydb;
	private String aye,mani;
	TextView txtaye,txtmani;
	ImageView imgshare;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_layout);
		mydb=new DBHelper(this);
		Bundle extras = getIntent().getExtras();		
		aye=extras.getString("aye");
		mani=extras.getString("mani");
		txtaye=findViewById(R.id.txtselectedaye);
		txtmani=findViewById(R.id.txtselectedmani);
		// ScrollingMovementMethod lets long text scroll inside each TextView's fixed bounds.
		txtaye.setMovementMethod(new ScrollingMovementMethod());
		txtmani.setMovementMethod(new ScrollingMovementMethod());
		txtaye.setText(aye);
		txtmani.setText(mani);
		imgshare=findViewById(R.id.imgshare);
		imgshare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject here");
				// Text is read from the views at tap time and joined with a newline.
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,  txtaye.getText().toString()+"\n"+txtmani.getText().toString());
				startActivity(Intent.createChooser(shareIntent, "\u0627\u0634\u062a\u0631\u0627\u0643 \u06af\u0630\u0627\u0631\u064a \u0628\u0627:"));
			}
		});
	}
}
