/*
 * Fetches the splash list on a background thread as soon as it is built, picks the first ad
 * MainActivity can show, downloads that ad's image, and writes one image-type ad as a single-entry
 * offline list. The task's results reach chosenIndex and chosenState only in onPostExecute on the
 * UI thread. Display reads them there, so until the fetch has ended it finds -1 and shows nothing
 * online. Display chooses by network state: with network it sends the fetched choice, and without
 * network it loads the offline copy through OfflineAdList's static lists. Either way it starts
 * MainActivity with the same set of extras.
 */
package com.pelrovan.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.com.pelrovan.gen.AdListXml;
import com.pelrovan.com.pelrovan.gen.HttpRequester;
import com.pelrovan.com.pelrovan.gen.NetworkChecker;
import com.pelrovan.splash.offline.OfflineAdList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Exit splash ad. Built, it fetches the splash list and the chosen ad's image in the background
 * and keeps a copy of an image/text ad for showing without network; Display then shows the ad
 * through MainActivity.
 */
public class Splash
{
	/**
	 * The online list and image sit directly in getFilesDir(). The offline copies reuse these
	 * names under getFilesDir() + AdDeviceUtils.offlineSplashDir.
	 */
	static final String xml_name = "splash.xml";
	static final String img_name = "splash_image";

	Context context;
	/**
	 * Sent with the list request and passed on to MainActivity. It stays "" until set_identity is
	 * called.
	 */
	String identity = "";
	// Filled when the fetch ends: index of the chosen ad in the list, -1 for none
	int chosenIndex = -1;
	/**
	 * "Image" or "Text" once the fetch has chosen an ad and finished its image step. It is ""
	 * before that.
	 */
	String chosenState = "";

	public Splash(Activity activity)
	{
		// The application context is preferred because this object and its background task can
		// outlive the activity. The activity is used only when getApplicationContext returns null.
		Context app = activity.getApplicationContext();
		context = app != null ? app : activity;
		// Both objects are built only for their constructors. OfflineAdList's constructor stores
		// the static context that OfflineAdList.load reads later in Display.
		new AdList(activity);
		new OfflineAdList(activity);

		// Started from the main loop so that set_identity, called right after this, is in the request
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				SplashListTask task = new SplashListTask();
				// From HONEYCOMB on, plain execute runs AsyncTasks one at a time on a serial
				// executor. The thread pool keeps this fetch from waiting behind other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					task.execute();
			}
		});
	}

	/**
	 * Reaches the list request only if it is called before the task posted by the constructor
	 * runs. A later call changes just the identity handed to MainActivity.
	 */
	public void set_identity(String identity_)
	{
		identity = identity_;
	}

	public void Display()
	{
		// Both flags are cleared so that the coming showing is reported once, whichever list
		// supplies it.
		AdList.displayReported = false;
		OfflineAdList.displayReported = false;
		try
		{
			Intent intent = new Intent(context, MainActivity.class);
			if (new NetworkChecker().isNetworkAvailable(context))
			{
				// Returns without showing anything in three cases: the fetch has not finished, it
				// found no showable ad, or its image step failed (all of these leave chosenIndex
				// at -1). It also returns if the saved list file is gone.
				if (chosenIndex < 0 || !new File(context.getFilesDir(), xml_name).exists())
					return;
				if (chosenState.equals("Image") && !new File(context.getFilesDir(), img_name).exists())
					return;
				// The chosen position reaches the shown list through the static
				// AdList.selectedIndex, not through the intent.
				AdList.selectedIndex = chosenIndex;
				intent.putExtra("state", chosenState);
				intent.putExtra("online_offline", "online");
			}
			else
			{
				// load appends to the static lists, so reset comes first. Otherwise every Display
				// would add the kept ad to the lists again.
				OfflineAdList.reset();
				OfflineAdList.load();
				// Empty when the kept file is missing or cannot be read, because load only prints
				// its error.
				if (OfflineAdList.adIds.isEmpty())
					return;
				// The kept file holds a single ad, so its position is always 0.
				OfflineAdList.selectedIndex = 0;
				String state = "Text";
				// The stored image decides the state. Without it, a text showing needs a title or
				// a message; with both empty the ad is skipped. For example, no image, title ""
				// and message "" returns here.
				if (new File(context.getFilesDir() + AdDeviceUtils.offlineSplashDir, img_name).exists())
					state = "Image";
				else if (OfflineAdList.titleTexts.get(0).equals("") && OfflineAdList.messageTexts.get(0).equals(""))
					return;
				intent.putExtra("state", state);
				intent.putExtra("online_offline", "offline");
			}
			intent.putExtra("img_name", img_name);
			intent.putExtra("xml_name", xml_name);
			intent.putExtra("identity", identity);
			// Needed because context is normally the application context, which can start an
			// activity only in a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			// Any failure while preparing the showing is reported instead of reaching the caller.
			AdList.report(context, "splash display", e.toString());
		}
	}

	/*
	 * The first ad MainActivity can show; download_install ads of installed apps are skipped, and
	 * webview ads need an actionValue (MainActivity closes without one)
	 */
	private int choose(ArrayList<AdList.Ad> ads, boolean imageTypeOnly)
	{
		// The first match in list order wins. For example, with [webview ad with actionValue,
		// image ad], choose(ads, false) gives 0 and choose(ads, true) gives 1.
		for (int i = 0; i < ads.size(); i++)
		{
			AdList.Ad ad = ads.get(i);
			// An empty packageName is never checked, so such ads are always considered.
			if (!ad.packageName.equals("") && isAppInstalled(ad.packageName))
				continue;
			if (ad.type.equals(AdDeviceUtils.typeImage))
			{
				// One non-empty field among image, title and message is enough for an image-type
				// ad.
				if (!ad.image.equals("") || !ad.title.equals("") || !ad.message.equals(""))
					return i;
			}
			else if (!imageTypeOnly && !ad.webUrl.equals("") && !ad.actionValue.equals("")
					&& (ad.type.equals(AdDeviceUtils.typeWebview)
							|| ad.type.equals(AdDeviceUtils.typeWebviewStayIn)
							|| ad.type.equals(AdDeviceUtils.typeWebviewGoOut)))
				return i;
		}
		// No showable ad, including the case of an empty list.
		return -1;
	}

	private boolean isAppInstalled(String packageName)
	{
		try
		{
			// Flag 0 requests no extra info. The call only tests existence, because a missing
			// package throws NameNotFoundException.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Keeps its results in its own fields and copies them to the outer object in onPostExecute, so
	 * the UI thread never sees a half-finished choice. Errors are collected during the background
	 * work and reported there as well.
	 */
	private class SplashListTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Stays -1 unless an ad was chosen and its image step succeeded.
		 */
		int index = -1;
		String state = "";
		ArrayList<String[]> errors = new ArrayList<String[]>();

		@Override
		protected Void doInBackground(Void... unused)
		{
			File files = context.getFilesDir();
			File xmlFile = new File(files, xml_name);
			ArrayList<AdList.Ad> ads;
			try
			{
				String list = AdListXml.fetch(context, "splash/", identity);
				// The response is trimmed and saved as UTF-8 to splash.xml, which AdList.read
				// parses next and Display checks for. A failure in this step or in parsing ends
				// the task with no choice and leaves the offline copy as it was.
				HttpRequester.save(new ByteArrayInputStream(list.trim().getBytes("UTF-8")), xmlFile);
			}
			catch (Exception e)
			{
				errors.add(new String[]{"downloading splash xml", e.toString()});
				return null;
			}
			try
			{
				ads = AdList.read(xmlFile);
			}
			catch (Exception e)
			{
				errors.add(new String[]{"parsing splash xml", e.toString()});
				return null;
			}

			int chosen = choose(ads, false);
			File image = new File(files, img_name);
			if (chosen >= 0)
			{
				try
				{
					if (ads.get(chosen).image.equals(""))
					{
						// A text ad removes any image left from an earlier fetch.
						image.delete();
						state = "Text";
					}
					else
					{
						downloadImage(ads.get(chosen).image, image);
						state = "Image";
					}
					// Set only after the image step succeeds. A failed download keeps index at -1,
					// so no online ad is shown.
					index = chosen;
				}
				catch (Exception e)
				{
					errors.add(new String[]{"downloading splash image", e.toString()});
				}
			}

			// A second pass over the same list that accepts image-type ads only. It can pick a
			// different ad than the online choice.
			int offline = choose(ads, true);
			if (offline >= 0)
			{
				try
				{
					// When both passes picked the same ad, the image just downloaded is passed
					// along for copying. keepOffline downloads it itself when that file does not
					// exist.
					keepOffline(ads.get(offline), offline == index ? image : null);
				}
				catch (Exception e)
				{
					errors.add(new String[]{"keeping offline splash", e.toString()});
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			chosenIndex = index;
			chosenState = state;
			for (String[] error : errors)
				AdList.report(context, error[0], error[1]);
		}
	}

	/*
	 * Writes the ad alone as the offline list, after its image (copied from the online one when
	 * given, else downloaded); an ad without image removes the old offline image first.
	 */
	private void keepOffline(AdList.Ad ad, File onlineImage) throws Exception
	{
		File dir = new File(context.getFilesDir() + AdDeviceUtils.offlineSplashDir);
		// Creates the folder on first use. It does nothing when the folder already exists.
		dir.mkdirs();
		File image = new File(dir, img_name);
		// The image is handled before the list is written, so an image download that throws leaves
		// the previous offline list file unchanged.
		if (ad.image.equals(""))
			image.delete();
		else if (onlineImage != null && onlineImage.exists())
			HttpRequester.save(new FileInputStream(onlineImage), image);
		else
			downloadImage(ad.image, image);

		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("ads");
		document.appendChild(root);
		// importNode makes a deep copy that belongs to the new document, because ad.element
		// belongs to the parsed online document. The result is an ads root holding only this ad,
		// which AdList.read can parse back.
		root.appendChild(document.importNode(ad.element, true));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
		// Serialised with the default Transformer into memory and then saved to the file that
		// OfflineAdList.load reads.
		HttpRequester.save(new ByteArrayInputStream(xml.toByteArray()), OfflineAdList.file(context));
	}

	// A downloaded file that is not an image is deleted
	private static void downloadImage(String address, File target) throws IOException
	{
		HttpRequester.download(address, target);
		// inJustDecodeBounds reads only the size and allocates no pixels. A failed decode leaves
		// outWidth and outHeight at -1, which the check below catches.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream input = new FileInputStream(target);
		try
		{
			BitmapFactory.decodeStream(input, null, bounds);
		}
		finally
		{
			// Closed before the possible delete below, so the file is not deleted while still
			// open.
			input.close();
		}
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
		{
			target.delete();
			throw new IOException("not an image: " + address);
		}
	}
}
