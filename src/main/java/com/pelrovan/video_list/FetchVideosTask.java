/*
 * Fetches the video list in the background, retrying up to tries times, and parses it into lists
 * owned by the task. publishProgress then makes onProgressUpdate copy those lists into the shared
 * VideoData and AppConfig on the UI thread while the thumbnails are still downloading. Each
 * thumbnail missing from disk is then fetched. The static downloading flag marks that phase for
 * other readers. The shared statics are touched only from the UI-thread callback, never from
 * doInBackground.
 */
package com.pelrovan.video_list;

import static com.pelrovan.com.pelrovan.gen.AdListXml.childText;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrovan.com.pelrovan.gen.AdListXml;
import com.pelrovan.com.pelrovan.gen.AdReportTask;
import com.pelrovan.com.pelrovan.gen.HttpRequester;
import com.pelrovan.video_list.config.AppConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

/**
 * Asks "videos/" for the video list, fills VideoData and AppConfig's link on the UI thread as soon
 * as the list is parsed, then saves each thumbnail as video_list_ad/NAME under getFilesDir(),
 * where ImageLoader waits for it (HttpRequester.download only renames a complete file there).
 * tries is how many times the list request is attempted.
 */
public class FetchVideosTask extends AsyncTask<Void, Void, Void> {
	Context context;
	int tries;

	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> descriptions = new ArrayList<String>();
	ArrayList<String> imageUrls = new ArrayList<String>();
	ArrayList<String> videoUrls = new ArrayList<String>();
	Boolean hasInfos = false;
	Boolean linkEnabled = false;
	String linkTitle = "";
	String linkUrl = "";
	/** True from the list's publishing until the thumbnails' downloads end; ImageLoader waits no longer after. */
	static volatile boolean downloading = false;

	public FetchVideosTask(Context context, int tries) {
		this.context = context;
		this.tries = tries;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String xml = null;
		// Math.max makes at least one attempt, even for tries of 0 or less. The loop stops at the
		// first success: with tries 3, a failure followed by a success makes two requests and one
		// report.
		for (int i = 0; i < Math.max(1, tries) && xml == null; i++) {
			try {
				xml = AdListXml.fetch(context, "videos/", AppConfig.identity);
			} catch (Exception e) {
				report("downloading video list", e);
			}
		}
		// All attempts failed, so VideoData keeps its previous contents and downloading stays
		// false.
		if (xml == null)
			return null;
		try {
			parseList(xml);
		} catch (Exception e) {
			report("parsing video list", e);
			return null;
		}
		// Raised before publishing, so the flag is already true when the list reaches the UI
		// thread.
		downloading = true;
		publishProgress();

		File folder = new File(context.getFilesDir(), "video_list_ad");
		if (!folder.exists())
			folder.mkdirs();
		for (int i = 0; i < imageUrls.size(); i++) {
			String url = imageUrls.get(i);
			// Empty image URLs are skipped, but their positions still hold "" in
			// VideoData.imageUrls.
			if (url.equals(""))
				continue;
			try {
				File file = new File(folder, getFileName(url));
				// A thumbnail already on disk is not fetched again. URLs that end in the same file
				// name share one file.
				if (!file.exists())
					HttpRequester.download(url, file);
			} catch (Exception e) {
				report("downloading video thumbnail", e);
			}
		}
		// Every download failure is caught, so the flag is cleared even when some thumbnails
		// failed.
		downloading = false;
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		// init empties the lists in place before the new entries are added, so a second fetch
		// replaces the old list instead of extending it. items receives the titles too.
		VideoData.init();
		VideoData.titles.addAll(titles);
		VideoData.items.addAll(titles);
		VideoData.descriptions.addAll(descriptions);
		VideoData.imageUrls.addAll(imageUrls);
		VideoData.videoUrls.addAll(videoUrls);
		// Without an infos element the AppConfig link keeps its old values, while init has already
		// reset VideoData.linkEnabled to false.
		if (hasInfos) {
			VideoData.linkEnabled = linkEnabled;
			AppConfig.linkTitle = linkTitle;
			AppConfig.linkUrl = linkUrl;
		}
	}

	void parseList(String xml) throws Exception {
		Document document = AdListXml.parse(xml);

		NodeList infos = document.getElementsByTagName("infos");
		if (infos.getLength() > 0) {
			// Only the first infos element is read.
			Element info = (Element) infos.item(0);
			hasInfos = true;
			linkTitle = info.getAttribute("linkTitle");
			linkUrl = info.getAttribute("linkUrl");
			// Only the word true, in any case and with surrounding spaces, enables the link. For
			// example " TRUE " gives true and "yes" gives false.
			linkEnabled = info.getAttribute("linkEnabled").trim().equalsIgnoreCase("true");
		}

		// Finds ad elements at any depth in document order. Each one adds an entry to all four
		// lists, keeping them aligned even when a child is absent.
		NodeList ads = document.getElementsByTagName("ad");
		for (int i = 0; i < ads.getLength(); i++) {
			Element ad = (Element) ads.item(i);
			titles.add(childText(ad, "title"));
			descriptions.add(childText(ad, "description"));
			imageUrls.add(childText(ad, "image"));
			videoUrls.add(childText(ad, "video"));
		}
	}

	String getFileName(String url) {
		// Keeps the text after the last '/'. For example "x/y/a.jpg" gives "a.jpg", and a URL
		// without '/' is used whole, since lastIndexOf returns -1 and the substring starts at 0.
		return url.substring(url.lastIndexOf('/') + 1, url.length());
	}

	private void report(String where, Exception e) {
		// Sent with the source name "VideoList".
		AdReportTask.report(context, where, e.toString(), "VideoList");
		e.printStackTrace();
	}
}
