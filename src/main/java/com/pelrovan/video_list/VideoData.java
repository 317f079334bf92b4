/*
 * Static, position-aligned lists: init clears them and resets linkEnabled, then FetchVideosTask
 * refills them on the UI thread.
 */
package com.pelrovan.video_list;

import android.content.Context;

import java.util.ArrayList;

/**
 * The video list shared by Video_List, FetchVideosTask, MainActivity, ImageLoader and
 * VideoActivity. Entries at the same position belong to the same video. The lists are only
 * emptied and refilled, never replaced, because MainActivity's adapter keeps a reference to items.
 */
public class VideoData {
	public static Context context;
	/**
	 * Filled with the same titles as titles.
	 */
	public static ArrayList<String> items = new ArrayList<String>();
	public static ArrayList<String> titles = new ArrayList<String>();
	public static ArrayList<String> descriptions = new ArrayList<String>();
	public static ArrayList<String> imageUrls = new ArrayList<String>();
	public static ArrayList<String> videoUrls = new ArrayList<String>();
	public static Boolean linkEnabled = false;

	public VideoData(Context context_) {
		// Replaces the static context for all readers.
		context = context_;
	}

	public static void init() {
		// clear() rather than new lists, so references held elsewhere keep seeing the current
		// data.
		items.clear();
		titles.clear();
		descriptions.clear();
		imageUrls.clear();
		videoUrls.clear();
		linkEnabled = false;
	}
}
