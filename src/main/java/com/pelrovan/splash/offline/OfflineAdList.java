/*
 * Holds the kept offline splash ad as static parallel lists, one list per ad field; the entries at
 * the same position describe the same ad. The constructor must run first because it sets the
 * static context that load reads. reset must precede load because load only appends. load parses
 * the kept file with AdList.read and passes each ad to add, which appends one value to every list.
 * A missing or malformed file only prints its error, and Splash.Display treats the resulting empty
 * adIds as no ad.
 */
package com.pelrovan.splash.offline;

import android.app.Activity;
import android.content.Context;

import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.splash.AdList;

import java.io.File;
import java.util.ArrayList;

/**
 * Static lists of the splash ad kept for showing without network: one ad in AdList's format,
 * kept as getFilesDir() + AdDeviceUtils.offlineSplashDir + "/" + xml_name.
 */
public class OfflineAdList
{
	/**
	 * Same name as the online list file. The two are told apart only by folder.
	 */
	public static final String xml_name = "splash.xml";

	/**
	 * adIds is the list callers check for emptiness. Every other list grows in step with it
	 * through add.
	 */
	public static ArrayList<String> adIds = new ArrayList<String>();
	public static ArrayList<String> titleTexts = new ArrayList<String>();
	public static ArrayList<String> messageTexts = new ArrayList<String>();
	public static ArrayList<String> backgroundColors = new ArrayList<String>();
	public static ArrayList<String> titleColors = new ArrayList<String>();
	public static ArrayList<String> messageColors = new ArrayList<String>();
	public static ArrayList<String> buttonOneTexts = new ArrayList<String>();
	public static ArrayList<String> buttonTwoTexts = new ArrayList<String>();
	public static ArrayList<Boolean> showCloseButtons = new ArrayList<Boolean>();
	public static ArrayList<String> actionTypes = new ArrayList<String>();
	public static ArrayList<String> actionValues = new ArrayList<String>();
	public static ArrayList<String> bodyTexts = new ArrayList<String>();
	public static ArrayList<String> toastTexts = new ArrayList<String>();
	public static ArrayList<Boolean> useDialogs = new ArrayList<Boolean>();
	public static ArrayList<String> dialogTitles = new ArrayList<String>();
	public static ArrayList<String> dialogMessages = new ArrayList<String>();
	public static ArrayList<String> dialogPositiveTexts = new ArrayList<String>();
	public static ArrayList<String> dialogNegativeTexts = new ArrayList<String>();
	public static ArrayList<String> dialogBackgroundColors = new ArrayList<String>();
	public static ArrayList<String> dialogTitleColors = new ArrayList<String>();
	public static ArrayList<String> dialogMessageColors = new ArrayList<String>();

	// The kept file holds only the chosen ad
	public static int selectedIndex = 0;
	// Set once the current showing is recorded; Splash.Display clears it
	public static boolean displayReported = false;
	/**
	 * Set by the constructor. If load runs before any OfflineAdList is built, file(null) throws
	 * inside load's try, and the lists stay empty.
	 */
	static Context context;

	public OfflineAdList(Activity activity)
	{
		Context app = activity.getApplicationContext();
		// The application context is preferred, since this static field outlives the activity.
		context = app != null ? app : activity;
	}

	/**
	 * Takes its context as an argument, so Splash's background task can find the file without the
	 * static context.
	 */
	public static File file(Context ctx)
	{
		return new File(ctx.getFilesDir() + AdDeviceUtils.offlineSplashDir, xml_name);
	}

	/**
	 * Must clear every list that add fills. A list left out would drift out of step with adIds
	 * after the next load.
	 */
	public static void reset()
	{
		adIds.clear();
		titleTexts.clear();
		messageTexts.clear();
		backgroundColors.clear();
		titleColors.clear();
		messageColors.clear();
		buttonOneTexts.clear();
		buttonTwoTexts.clear();
		showCloseButtons.clear();
		actionTypes.clear();
		actionValues.clear();
		bodyTexts.clear();
		toastTexts.clear();
		useDialogs.clear();
		dialogTitles.clear();
		dialogMessages.clear();
		dialogPositiveTexts.clear();
		dialogNegativeTexts.clear();
		dialogBackgroundColors.clear();
		dialogTitleColors.clear();
		dialogMessageColors.clear();
	}

	public static void load()
	{
		try
		{
			// Ads are appended in file order, so the first ad in the file ends up at position 0.
			for (AdList.Ad ad : AdList.read(file(context)))
				add(ad);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * One call adds exactly one entry to each list. A new ad field needs its own list here, in
	 * reset and among the declarations.
	 */
	private static void add(AdList.Ad ad)
	{
		adIds.add(ad.id);
		titleTexts.add(ad.title);
		messageTexts.add(ad.message);
		backgroundColors.add(ad.backgroundColor);
		titleColors.add(ad.titleColor);
		messageColors.add(ad.messageColor);
		buttonOneTexts.add(ad.buttonOneText);
		buttonTwoTexts.add(ad.buttonTwoText);
		showCloseButtons.add(ad.showCloseButton);
		actionTypes.add(ad.actionType);
		actionValues.add(ad.actionValue);
		bodyTexts.add(ad.bodyText);
		toastTexts.add(ad.toastText);
		useDialogs.add(ad.useDialog);
		dialogTitles.add(ad.dialogTitle);
		dialogMessages.add(ad.dialogMessage);
		dialogPositiveTexts.add(ad.dialogPositiveText);
		dialogNegativeTexts.add(ad.dialogNegativeText);
		dialogBackgroundColors.add(ad.dialogBackgroundColor);
		dialogTitleColors.add(ad.dialogTitleColor);
		dialogMessageColors.add(ad.dialogMessageColor);
	}
}
