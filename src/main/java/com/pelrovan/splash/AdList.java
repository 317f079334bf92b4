/*
 * Holds the splash ads as parallel static lists, where one index is one ad across every list. The
 * constructor must run first because it stores the context that load uses. load reads the file
 * into Ad objects through read and then appends each one with add. reset empties every list but
 * leaves the two state fields alone. Errors are sent to AdReportTask under the Splash label.
 */
package com.pelrovan.splash;

import android.app.Activity;
import android.content.Context;

import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.com.pelrovan.gen.AdListXml;
import com.pelrovan.com.pelrovan.gen.AdReportTask;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/*
 * Splash ad list, the answer of ads/splash/ kept as getFilesDir()/xml_name:
 *
 * <ads>
 *   <ad>
 *     <adID>7</adID>
 *     <type>image</type>         image (the picture, or title/message when <image> is empty),
 *                                webview, webview_stay_in or webview_go_out
 *     <image>http://host/files/a.png</image>
 *     <title/> <message/> <back_color/> <title_color/> <message_color/>    text of a text ad
 *     <button1/> <button2/>      texts of the action button and the back button
 *     <close_button>true</close_button>    an X button and a clickable ad instead of the two buttons
 *     <link_text/> <link_url/> <link_open>true</link_open>    bottom link of image ads
 *     <web_url/>                 page of the webview types
 *     <actionType/>              view, video, call, sms, email, edit or download_install
 *     <actionValue/>             url, phone number, address or apk url
 *     <package/>                 app of a download_install ad (ads of installed apps are not chosen)
 *     <insist>0</insist>         reminders after an install that did not happen
 *     <body/>                    sms text, "subject##text" of an email, dialog body
 *     <toast/>                   shown on click
 *     <dialog>                   optional: ask before the action
 *       <title/> <message/> <dialog_yes/> <dialog_no/> <back_color/> <color1/> <color2/>
 *     </dialog>                  (color1: title, color2: message)
 *   </ad>
 * </ads>
 *
 * Only direct children of <ad> count. A missing child reads as "", false or "0"; missing dialog
 * colors read as light gray, black and blue.
 */
public class AdList
{
	/**
	 * add gives every list here exactly one entry per ad, so index i always means the same ad in
	 * all of them.
	 */
	public static ArrayList<String> adIds = new ArrayList<String>();
	public static ArrayList<String> adTypes = new ArrayList<String>();
	public static ArrayList<String> titleTexts = new ArrayList<String>();
	public static ArrayList<String> messageTexts = new ArrayList<String>();
	public static ArrayList<String> backgroundColors = new ArrayList<String>();
	public static ArrayList<String> titleColors = new ArrayList<String>();
	public static ArrayList<String> messageColors = new ArrayList<String>();
	public static ArrayList<String> buttonOneTexts = new ArrayList<String>();
	public static ArrayList<String> buttonTwoTexts = new ArrayList<String>();
	public static ArrayList<Boolean> showCloseButton = new ArrayList<Boolean>();
	public static ArrayList<String> bottomLinkTexts = new ArrayList<String>();
	public static ArrayList<String> visitUrls = new ArrayList<String>();
	public static ArrayList<Boolean> canOpenUrl = new ArrayList<Boolean>();
	public static ArrayList<String> webUrls = new ArrayList<String>();
	public static ArrayList<String> actionTypes = new ArrayList<String>();
	public static ArrayList<String> actionValues = new ArrayList<String>();
	public static ArrayList<String> packageNames = new ArrayList<String>();
	public static ArrayList<String> insistCounts = new ArrayList<String>();
	public static ArrayList<String> bodyTexts = new ArrayList<String>();
	public static ArrayList<String> toastTexts = new ArrayList<String>();
	public static ArrayList<Boolean> useDialog = new ArrayList<Boolean>();
	public static ArrayList<String> dialogTitles = new ArrayList<String>();
	public static ArrayList<String> dialogMessages = new ArrayList<String>();
	public static ArrayList<String> dialogPositiveTexts = new ArrayList<String>();
	public static ArrayList<String> dialogNegativeTexts = new ArrayList<String>();
	public static ArrayList<String> dialogBackgroundColors = new ArrayList<String>();
	public static ArrayList<String> dialogTitleColors = new ArrayList<String>();
	public static ArrayList<String> dialogMessageColors = new ArrayList<String>();

	// The ad Splash chose; reset() keeps it
	public static int selectedIndex = 0;
	// Set once the current showing is reported; Splash.Display clears it
	public static boolean displayReported = false;
	/**
	 * Static and set by the constructor; load dereferences it, so calling load before any AdList
	 * exists throws inside its try block.
	 */
	static Context context;

	public AdList(Activity activity)
	{
		Context app = activity.getApplicationContext();
		// Falls back to the activity itself when it has no application context.
		context = app != null ? app : activity;
	}

	/**
	 * Clears only the ad lists; displayReported is left as it is too.
	 */
	public static void reset()
	{
		adIds.clear();
		adTypes.clear();
		titleTexts.clear();
		messageTexts.clear();
		backgroundColors.clear();
		titleColors.clear();
		messageColors.clear();
		buttonOneTexts.clear();
		buttonTwoTexts.clear();
		showCloseButton.clear();
		bottomLinkTexts.clear();
		visitUrls.clear();
		canOpenUrl.clear();
		webUrls.clear();
		actionTypes.clear();
		actionValues.clear();
		packageNames.clear();
		insistCounts.clear();
		bodyTexts.clear();
		toastTexts.clear();
		useDialog.clear();
		dialogTitles.clear();
		dialogMessages.clear();
		dialogPositiveTexts.clear();
		dialogNegativeTexts.clear();
		dialogBackgroundColors.clear();
		dialogTitleColors.clear();
		dialogMessageColors.clear();
	}

	/*
	 * Appends the ads of getFilesDir()/xml_name; a missing file adds nothing
	 */
	public static void load(String xml_name)
	{
		// read finishes before the first add, so a file that fails to parse appends nothing rather
		// than part of its ads.
		try
		{
			// Appends without clearing, so loading the same file twice without reset lists every
			// ad twice.
			for (Ad ad : read(new File(context.getFilesDir(), xml_name)))
				add(ad);
		}
		catch (Exception e)
		{
			// Only the exception's text is reported; the lists keep whatever they held before.
			report(context, "parsing splash xml", e.toString());
		}
	}

	private static void add(Ad ad)
	{
		// The order of these adds does not matter, but every list must get one entry; a list added
		// here also needs a line in reset and a field in Ad.
		adIds.add(ad.id);
		adTypes.add(ad.type);
		titleTexts.add(ad.title);
		messageTexts.add(ad.message);
		backgroundColors.add(ad.backgroundColor);
		titleColors.add(ad.titleColor);
		messageColors.add(ad.messageColor);
		buttonOneTexts.add(ad.buttonOneText);
		buttonTwoTexts.add(ad.buttonTwoText);
		showCloseButton.add(ad.showCloseButton);
		bottomLinkTexts.add(ad.bottomLinkText);
		visitUrls.add(ad.visitUrl);
		canOpenUrl.add(ad.canOpenUrl);
		webUrls.add(ad.webUrl);
		actionTypes.add(ad.actionType);
		actionValues.add(ad.actionValue);
		packageNames.add(ad.packageName);
		insistCounts.add(ad.insistCount);
		bodyTexts.add(ad.bodyText);
		toastTexts.add(ad.toastText);
		useDialog.add(ad.useDialog);
		dialogTitles.add(ad.dialogTitle);
		dialogMessages.add(ad.dialogMessage);
		dialogPositiveTexts.add(ad.dialogPositiveText);
		dialogNegativeTexts.add(ad.dialogNegativeText);
		dialogBackgroundColors.add(ad.dialogBackgroundColor);
		dialogTitleColors.add(ad.dialogTitleColor);
		dialogMessageColors.add(ad.dialogMessageColor);
	}

	/*
	 * The ads of a list file, in order; a missing or empty file has none
	 */
	public static ArrayList<Ad> read(File file) throws Exception
	{
		ArrayList<Ad> ads = new ArrayList<Ad>();
		// A missing or zero-length file is not parsed, so it gives an empty list instead of a
		// parse error.
		if (!file.exists() || file.length() == 0)
			return ads;

		InputStream input = new FileInputStream(file);
		try
		{
			// getElementsByTagName also matches <ad> elements nested at any depth, in document
			// order.
			NodeList nodes = AdListXml.parse(new InputSource(input)).getElementsByTagName("ad");
			for (int i = 0; i < nodes.getLength(); i++)
				ads.add(new Ad((Element) nodes.item(i)));
		}
		finally
		{
			// The stream is closed in finally, so it is released even when parsing throws.
			input.close();
		}
		return ads;
	}

	static void report(Context ctx, String where, String error)
	{
		AdReportTask.report(ctx, where, error, "Splash");
	}

	/**
	 * One {@code <ad>} of a splash list.
	 */
	public static class Ad
	{
		public final Element element;
		public final String id, type, image;
		public final String title, message, backgroundColor, titleColor, messageColor;
		public final String buttonOneText, buttonTwoText, bottomLinkText, visitUrl, webUrl;
		public final boolean showCloseButton, canOpenUrl, useDialog;
		public final String actionType, actionValue, packageName, insistCount, bodyText, toastText;
		public final String dialogTitle, dialogMessage, dialogPositiveText, dialogNegativeText;
		public final String dialogBackgroundColor, dialogTitleColor, dialogMessageColor;

		/**
		 * Every field is read once here and all are final, so an Ad never changes afterwards.
		 */
		Ad(Element ad)
		{
			element = ad;
			id = text(ad, "adID", "");
			type = text(ad, "type", "");
			image = text(ad, "image", "");
			title = text(ad, "title", "");
			message = text(ad, "message", "");
			backgroundColor = text(ad, "back_color", "");
			titleColor = text(ad, "title_color", "");
			messageColor = text(ad, "message_color", "");
			buttonOneText = text(ad, "button1", "");
			buttonTwoText = text(ad, "button2", "");
			showCloseButton = flag(ad, "close_button");
			bottomLinkText = text(ad, "link_text", "");
			visitUrl = text(ad, "link_url", "");
			canOpenUrl = flag(ad, "link_open");
			webUrl = text(ad, "web_url", "");
			actionType = text(ad, "actionType", "");
			actionValue = text(ad, "actionValue", "");
			packageName = text(ad, "package", "");
			// Stored normalized by count, so "3" stays "3", "-2" becomes "0" and a missing
			// <insist> becomes "0".
			insistCount = count(text(ad, "insist", "0"));
			bodyText = text(ad, "body", "");
			toastText = text(ad, "toast", "");

			Element dialog = AdListXml.child(ad, "dialog");
			// The presence of a direct <dialog> child alone decides useDialog, even if that child
			// is empty.
			useDialog = dialog != null;
			dialogTitle = text(dialog, "title", "");
			dialogMessage = text(dialog, "message", "");
			dialogPositiveText = text(dialog, "dialog_yes", "");
			dialogNegativeText = text(dialog, "dialog_no", "");
			// The colour defaults apply only when the dialog exists; without one, the fallback
			// passed is empty.
			dialogBackgroundColor = text(dialog, "back_color", useDialog ? AdDeviceUtils.colorLightGray : "");
			dialogTitleColor = text(dialog, "color1", useDialog ? AdDeviceUtils.colorBlack : "");
			dialogMessageColor = text(dialog, "color2", useDialog ? AdDeviceUtils.colorBlue : "");
		}

		private static String text(Element parent, String name, String missing)
		{
			Element element = AdListXml.child(parent, name);
			if (element == null)
				return missing;
			// Present elements are trimmed, so an empty or all-space element reads as "" rather
			// than the missing default; <insist/> gives "", which count then turns into "0".
			return element.getTextContent().trim();
		}

		private static boolean flag(Element parent, String name)
		{
			String value = text(parent, name, "");
			// "true" in any case and "1" are true; anything else, such as "yes" or a missing
			// element, is false.
			return value.equalsIgnoreCase("true") || value.equals("1");
		}

		// MainActivity parses the insist count, so anything but a number reads as "0"
		private static String count(String value)
		{
			try
			{
				// Negative numbers are clamped to 0; parseInt rejects "", "2.5" and numbers beyond
				// int range, and all of those become "0".
				return String.valueOf(Math.max(0, Integer.parseInt(value)));
			}
			catch (NumberFormatException e)
			{
				return "0";
			}
		}
	}
}
