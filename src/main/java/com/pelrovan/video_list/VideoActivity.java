/*
 * Plays one entry of VideoData.videoUrls in a full-screen WebView, forced to landscape. The index
 * comes from the intent and defaults to 0. A centred progress bar starts visible, shows on each
 * page start and hides on each page finish. ClickWebView monitors the view, and every link the
 * page tries to follow is handed to it instead of loading in place.
 */
package com.pelrovan.video_list;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelrovan.WebControler.ClickWebView;

public class VideoActivity extends Activity {
	WebView webView;
	int index=0;
	ClickWebView clickWebView;

	@Override
	public void onBackPressed() {
	    // Destroys the WebView before leaving so the page stops running.
	    webView.destroy();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		index=getIntent().getIntExtra("index", 0);
		RelativeLayout MasterLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams BackLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		MasterLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));
		MasterLayout.setGravity(Gravity.CENTER);
		ColorDrawable backColor = new ColorDrawable(Color.parseColor("#e5e5e5"));

		MasterLayout.setLayoutParams(BackLayoutParam);

		
		webView = new WebView(this);
		RelativeLayout.LayoutParams web_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(web_param);
		
		ProgressBar progress_bar = new ProgressBar(getApplicationContext());
		RelativeLayout.LayoutParams progress_bar_param = new	 RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progress_bar_param.addRule(RelativeLayout.CENTER_IN_PARENT);
		progress_bar.setLayoutParams(progress_bar_param);
		
		MasterLayout.addView(webView);
		MasterLayout.addView(progress_bar);
		
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true); 
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.setBackgroundColor(Color.parseColor("#000000"));
		setContentView(MasterLayout);


		// The client is attached after this call, but the progress bar is already visible, so the
		// first load still shows it until onPageFinished.
		webView.loadUrl(VideoData.videoUrls.get(index));
		
		/* CLICKING ---------------------------------- */
		clickWebView = new ClickWebView(this);
		clickWebView.Monitor_webview(webView);
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				progress_bar.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				progress_bar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				clickWebView.check_url(url);
				// Returning true stops the WebView from following any link itself; only check_url
				// sees the URL.
				return true;
			
			}
		});
		
	}
}
