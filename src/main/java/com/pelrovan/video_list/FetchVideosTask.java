package com.pelrovan.video_list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.com.pelrovan.gen.AdReportTask;
import com.pelrovan.com.pelrovan.gen.HttpRequester;
import com.pelrovan.video_list.config.AppConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Asks "videos/" for the video list, fills VideoData and AppConfig's link on the UI thread as soon
 * as the list is parsed, then saves each thumbnail as video_list_ad/NAME under getFilesDir(),
 * where ImageLoader waits for it. tries is how many times the list request is attempted.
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

	public FetchVideosTask(Context context, int tries) {
		this.context = context;
		this.tries = tries;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String xml = null;
		for (int i = 0; i < Math.max(1, tries) && xml == null; i++) {
			try {
				xml = downloadList();
			} catch (Exception e) {
				report("downloading video list", e);
			}
		}
		if (xml == null)
			return null;
		try {
			parseList(xml);
		} catch (Exception e) {
			report("parsing video list", e);
			return null;
		}
		publishProgress();

		File folder = new File(context.getFilesDir(), "video_list_ad");
		if (!folder.exists())
			folder.mkdirs();
		for (int i = 0; i < imageUrls.size(); i++) {
			String url = imageUrls.get(i);
			if (url.equals(""))
				continue;
			try {
				downloadFile(url, new File(folder, getFileName(url)));
			} catch (Exception e) {
				report("downloading video thumbnail", e);
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		VideoData.init();
		VideoData.titles.addAll(titles);
		VideoData.items.addAll(titles);
		VideoData.descriptions.addAll(descriptions);
		VideoData.imageUrls.addAll(imageUrls);
		VideoData.videoUrls.addAll(videoUrls);
		if (hasInfos) {
			VideoData.linkEnabled = linkEnabled;
			AppConfig.linkTitle = linkTitle;
			AppConfig.linkUrl = linkUrl;
		}
	}

	private String downloadList() throws Exception {
		ArrayList<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
		ArrayList<Pair<String, String>> vars = new ArrayList<Pair<String, String>>();
		headers.add(new Pair<String, String>("Accept", "application/json"));
		vars.add(new Pair<String, String>("packageName", context.getPackageName()));
		vars.add(new Pair<String, String>("token_identity", AppConfig.identity));
		vars.add(new Pair<String, String>("adversion", AdDeviceUtils.SdkVersion));
		String uri = AdDeviceUtils.webservicePrefix + AdDeviceUtils.getWebserviceChooser(context)
				+ AdDeviceUtils.adsServicePath + "videos/";
		return new HttpRequester().sendRequest(HttpRequester.HttpMethod.POST, uri, headers, vars);
	}

	void parseList(String xml) throws Exception {
		if (xml.trim().equals(""))
			return;
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = builder.parse(new InputSource(new StringReader(xml)));
		document.getDocumentElement().normalize();

		NodeList infos = document.getElementsByTagName("infos");
		if (infos.getLength() > 0) {
			Element info = (Element) infos.item(0);
			hasInfos = true;
			linkTitle = info.getAttribute("linkTitle");
			linkUrl = info.getAttribute("linkUrl");
			linkEnabled = info.getAttribute("linkEnabled").trim().equalsIgnoreCase("true");
		}

		NodeList ads = document.getElementsByTagName("ad");
		for (int i = 0; i < ads.getLength(); i++) {
			Element ad = (Element) ads.item(i);
			titles.add(childText(ad, "title"));
			descriptions.add(childText(ad, "description"));
			imageUrls.add(childText(ad, "image"));
			videoUrls.add(childText(ad, "video"));
		}
	}

	static String childText(Element parent, String tag) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName()))
				return child.getTextContent().trim();
		}
		return "";
	}

	/**
	 * Writes to NAME.part first and renames it, so ImageLoader never opens a half-written file.
	 */
	private void downloadFile(String url, File file) throws Exception {
		if (file.exists())
			return;
		File part = new File(file.getPath() + ".part");
		InputStream input = new BufferedInputStream(new URL(url).openStream(), 10240);
		FileOutputStream output = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) != -1)
				output.write(buffer, 0, length);
		} finally {
			output.close();
			input.close();
		}
		if (!part.renameTo(file))
			part.delete();
	}

	String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1, url.length());
	}

	private void report(String where, Exception e) {
		try {
			AdReportTask report = new AdReportTask(context);
			String param[] = {where, e.toString(), "VideoList"};
			if (Build.VERSION.SDK_INT >= 11)
				report.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
			else
				report.execute(param);
		} catch (Exception ignored) {
		}
		e.printStackTrace();
	}
}
