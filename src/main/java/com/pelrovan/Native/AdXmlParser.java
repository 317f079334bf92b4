/*
 * Reads a saved ad list XML from the app's Native files folder and spreads each ad element across
 * a set of static parallel lists, so position i in every list describes the same ad. Callers
 * construct an instance once to store the Context, then call clearLists and parseXml; other code
 * reads the lists by position, as ImageLoader does with images.get(position). While parsing, each
 * ad gets a status from its intentType and any existing APK file, and default dialog fields when
 * it has no dialog element. An ad is removed from all lists again when its package is already
 * installed. Parse failures are reported through AdReportTask rather than thrown.
 */
package com.pelrovan.Native;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.com.pelrovan.gen.AdReportTask;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdXmlParser {
    /**
     * Parallel lists: every list gains exactly one value per accepted ad, and removeEntry drops
     * the same position from all of them, so an index taken from one list is valid in the others.
     */
    public static ArrayList<String> adIds = new ArrayList<>();
    public static ArrayList<String> intentTypes = new ArrayList<>();
    public static ArrayList<String> intents = new ArrayList<>();
    public static ArrayList<String> images = new ArrayList<>();
    public static ArrayList<String> titles = new ArrayList<>();
    public static ArrayList<String> messages = new ArrayList<>();
    public static ArrayList<String> icons = new ArrayList<>();
    public static ArrayList<String> packages = new ArrayList<>();
    public static ArrayList<String> smsEmails = new ArrayList<>();
    public static ArrayList<String> toasts = new ArrayList<>();
    /**
     * Set true when the infos element carries a non-empty ProviderLink; parseXml only ever sets it
     * to true and clearLists does not touch it, so it stays true across later parses.
     */
    public static Boolean hasProviderLink = false;
    public static ArrayList<Boolean> dialogFlags = new ArrayList<>();
    public static ArrayList<String> dialogMessages = new ArrayList<>();
    public static ArrayList<String> dialogTitles = new ArrayList<>();
    public static ArrayList<String> dialogYesTexts = new ArrayList<>();
    public static ArrayList<String> dialogNoTexts = new ArrayList<>();
    public static ArrayList<String> backColors = new ArrayList<>();
    public static ArrayList<String> color1s = new ArrayList<>();
    public static ArrayList<String> color2s = new ArrayList<>();
    public static ArrayList<String> statuses = new ArrayList<>();
    /**
     * Set true when the document has no ad elements; like hasProviderLink, neither parseXml nor
     * clearLists sets it back to false.
     */
    public static Boolean noAds = false;
    /**
     * parseXml declares its own local index, so parsing never changes this field.
     */
    public static int index = -1;
    /**
     * Shared by all static methods and set only by the constructor, so an AdXmlParser must be
     * built before parseXml, isAppInstalled or apkExists run; otherwise calls on the null context
     * throw NullPointerException.
     */
    static Context context;

    /**
     * Stores the Context statically, so a later construction replaces it for every user of the
     * class.
     */
    public AdXmlParser(Context context1) {
        context = context1;
    }

    /**
     * Empties every parallel list before a new parse so positions restart at zero;
     * hasProviderLink, noAds and index keep their values.
     */
    public static void clearLists() {
        adIds.clear();
        intents.clear();
        intentTypes.clear();
        images.clear();
        titles.clear();
        messages.clear();
        icons.clear();
        packages.clear();
        statuses.clear();
        smsEmails.clear();
        toasts.clear();
        dialogFlags.clear();
        dialogMessages.clear();
        dialogTitles.clear();
        dialogYesTexts.clear();
        dialogNoTexts.clear();
        backColors.clear();
        color1s.clear();
        color2s.clear();
    }

    /**
     * Removes one ad from all 19 lists at the same position to keep them aligned; any exception
     * raised here is swallowed silently.
     */
    private static void removeEntry(int position) {
        try {
            adIds.remove(position);
            intentTypes.remove(position);
            intents.remove(position);
            images.remove(position);
            titles.remove(position);
            messages.remove(position);
            icons.remove(position);
            packages.remove(position);
            statuses.remove(position);
            smsEmails.remove(position);
            toasts.remove(position);
            dialogFlags.remove(position);
            dialogMessages.remove(position);
            dialogTitles.remove(position);
            dialogYesTexts.remove(position);
            dialogNoTexts.remove(position);
            backColors.remove(position);
            color1s.remove(position);
            color2s.remove(position);
        } catch (Exception e) {
        }
    }

    /**
     * Opens filesDir/Native/xmlFileName and fills the lists with DOM parsing; the stream is closed
     * in finally even if parsing throws. Any exception, from a missing file to a missing required
     * child, ends the whole parse at that point. Values already appended stay in the lists, and
     * the error is sent to AdReportTask with the stage "parsing xml".
     */
    public static void parseXml(String xmlFileName) {
        String text = "";
        try {
            File directory = context.getFilesDir();
            File file = new File(directory + "/Native", xmlFileName);
            FileInputStream fileInput = new FileInputStream(file);
            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbfactory.newDocumentBuilder();
            Document document;
            try {
                document = builder.parse(fileInput, null);
            } finally {
                fileInput.close();
            }
            // Merges adjacent text nodes, so the first child read from each element below holds
            // its whole text rather than a fragment.
            document.getDocumentElement().normalize();

            // Only the first infos element is read; getAttribute returns an empty string for an
            // absent attribute, so providerLink is not null after this block.
            NodeList InfodeviceNodeList = document.getElementsByTagName("infos");
            if (InfodeviceNodeList.getLength() > 0) {
                Element infoNode = (Element) InfodeviceNodeList.item(0);
                AdDeviceUtils.providerLink = infoNode.getAttribute("ProviderLink");
                AdDeviceUtils.providerTitle = infoNode.getAttribute("ProviderTitle");
                if (!AdDeviceUtils.providerLink.equals("")) {
                    hasProviderLink = true;
                }
            }
            // getElementsByTagName searches all descendants, so ad elements nested anywhere in the
            // document are picked up, in document order.
            NodeList Nodelist = document.getElementsByTagName("ad");

            if (Nodelist.getLength() == 0) {
                noAds = true;
            }
            for (int i = 0; i < Nodelist.getLength(); i++) {
                Node node = Nodelist.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element nodeElement = (Element) node;

                    text = "";
                    // Required fields: item(0) is null when the tag is absent, and the
                    // getChildNodes call that follows then throws; the outer catch takes it and
                    // parsing stops. An element with no child gives an empty string, and only the
                    // first child node's value is kept.
                    NodeList nodelist = nodeElement.getElementsByTagName("adID");
                    Element nodeElement2 = (Element) nodelist.item(0);
                    text = "";
                    Node child = nodeElement2.getChildNodes().item(0);
                    if (child != null)
                        text = child.getNodeValue();
                    else
                        text = "";

                    adIds.add(text);

                    nodelist = nodeElement.getElementsByTagName("image");
                    nodeElement2 = (Element) nodelist.item(0);
                    text = "";
                    child = nodeElement2.getChildNodes().item(0);
                    if (child != null)
                        text = child.getNodeValue();
                    else
                        text = "";

                    images.add(text);

                    nodelist = nodeElement.getElementsByTagName("intentType");
                    nodeElement2 = (Element) nodelist.item(0);
                    text = "";
                    child = nodeElement2.getChildNodes().item(0);
                    if (child != null)
                        text = child.getNodeValue();
                    else
                        text = "";

                    intentTypes.add(text);

                    nodelist = nodeElement.getElementsByTagName("intent");
                    nodeElement2 = (Element) nodelist.item(0);
                    text = "";
                    child = nodeElement2.getChildNodes().item(0);
                    if (child != null)
                        text = child.getNodeValue();
                    else
                        text = "";

                    intents.add(text);

                    nodelist = nodeElement.getElementsByTagName("title");
                    nodeElement2 = (Element) nodelist.item(0);
                    text = "";
                    child = nodeElement2.getChildNodes().item(0);
                    if (child != null)
                        text = child.getNodeValue();
                    else
                        text = "";

                    titles.add(text);

                    nodelist = nodeElement.getElementsByTagName("message");
                    nodeElement2 = (Element) nodelist.item(0);
                    text = "";
                    child = nodeElement2.getChildNodes().item(0);
                    if (child != null)
                        text = child.getNodeValue();
                    else
                        text = "";

                    messages.add(text);

                    nodelist = nodeElement.getElementsByTagName("icon");
                    nodeElement2 = (Element) nodelist.item(0);
                    text = "";
                    child = nodeElement2.getChildNodes().item(0);
                    if (child != null)
                        text = child.getNodeValue();
                    else
                        text = "";

                    icons.add(text);

                    // Optional fields: a missing sms_email, toast or package element is caught
                    // here and stored as an empty string, so these lists still gain one value per
                    // ad.
                    try {
                        nodelist = nodeElement.getElementsByTagName("sms_email");
                        nodeElement2 = (Element) nodelist.item(0);
                        text = "";
                        child = nodeElement2.getChildNodes().item(0);
                        if (child != null)
                            text = child.getNodeValue();
                        else
                            text = "";

                        smsEmails.add(text);
                    } catch (Exception e) {
                        smsEmails.add("");
                    }

                    try {
                        nodelist = nodeElement.getElementsByTagName("toast");
                        nodeElement2 = (Element) nodelist.item(0);
                        text = "";
                        child = nodeElement2.getChildNodes().item(0);
                        if (child != null)
                            text = child.getNodeValue();
                        else
                            text = "";

                        toasts.add(text);
                    } catch (Exception e) {
                        toasts.add("");
                    }

                    try {
                        nodelist = nodeElement.getElementsByTagName("package");
                        nodeElement2 = (Element) nodelist.item(0);
                        text = "";
                        child = nodeElement2.getChildNodes().item(0);
                        if (child != null)
                            text = child.getNodeValue();
                        else
                            text = "";

                        packages.add(text);
                    } catch (Exception e) {
                        packages.add("");
                    }

                    // This local index shadows the static field. It is the list size just after
                    // this ad's package was added, so index - 1 is this ad's position: the third
                    // accepted ad gives size 3 and position 2. packages always gains an entry
                    // above, so index is never 0 here.
                    int index = packages.size();
                    if (index != 0) {
                        // Status is "2" only for a download_install ad whose adID plus ".apk"
                        // already exists in the files folder; every other ad gets "0". For
                        // example, adID 17 with intentType download_install and files/17.apk
                        // present gives "2".
                        if (!intentTypes.get(index - 1).equals("download_install"))
                            statuses.add("0");
                        else if (apkExists(adIds.get(index - 1)))
                            statuses.add("2");
                        else
                            statuses.add("0");
                        // Without a dialog element, the seven dialog lists get empty strings here;
                        // with one, they are filled below, so each list gains exactly one value
                        // either way.
                        Boolean dialogFlag = false;
                        NodeList dialogList = nodeElement.getElementsByTagName("dialog");
                        if (dialogList.getLength() == 0) {
                            dialogMessages.add("");
                            dialogTitles.add("");
                            dialogYesTexts.add("");
                            dialogNoTexts.add("");
                            backColors.add("");
                            color1s.add("");
                            color2s.add("");
                        } else {
                            dialogFlag = true;
                        }
                        dialogFlags.add(dialogFlag);
                        if (dialogFlag) {
                            // Only the first dialog element is read. The ad-level message and
                            // title lookups above also search descendants, so they pick up the
                            // dialog's message or title when it comes first in document order.
                            Node dialogNode = dialogList.item(0);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element dialogElement = (Element) dialogNode;
                                // Each dialog text falls back to an empty string, whether its
                                // element is missing or has no content.
                                try {
                                    NodeList nodeList = dialogElement.getElementsByTagName("message");
                                    Element nodeElement3 = (Element) nodeList.item(0);
                                    Node node1 = nodeElement3.getChildNodes().item(0);
                                    if (node1 != null)
                                        dialogMessages.add(node1.getNodeValue());
                                    else
                                        dialogMessages.add("");
                                } catch (Exception e) {
                                    dialogMessages.add("");
                                }
                                try {
                                    NodeList nodeList = dialogElement.getElementsByTagName("title");
                                    Element nodeElement3 = (Element) nodeList.item(0);
                                    Node node2 = nodeElement3.getChildNodes().item(0);
                                    if (node2 != null)
                                        dialogTitles.add(node2.getNodeValue());
                                    else
                                        dialogTitles.add("");
                                } catch (Exception e) {
                                    dialogTitles.add("");
                                }
                                try {
                                    NodeList nodeList = dialogElement.getElementsByTagName("dialog_yes");
                                    Element nodeElement3 = (Element) nodeList.item(0);
                                    Node node3 = nodeElement3.getChildNodes().item(0);
                                    if (node3 != null)
                                        dialogYesTexts.add(node3.getNodeValue());
                                    else
                                        dialogYesTexts.add("");
                                } catch (Exception e) {
                                    dialogYesTexts.add("");
                                }
                                try {
                                    NodeList nodeList = dialogElement.getElementsByTagName("dialog_no");
                                    Element nodeElement3 = (Element) nodeList.item(0);
                                    Node node4 = nodeElement3.getChildNodes().item(0);
                                    if (node4 != null)
                                        dialogNoTexts.add(node4.getNodeValue());
                                    else
                                        dialogNoTexts.add("");
                                } catch (Exception e) {
                                    dialogNoTexts.add("");
                                }
                                try {
                                    // Colour fields behave differently: an empty element gives an
                                    // empty string, but a missing one throws and takes an
                                    // AdDeviceUtils default, which is light gray for back_color,
                                    // black for color1 and blue for color2.
                                    NodeList nodeList = dialogElement.getElementsByTagName("back_color");
                                    Element nodeElement3 = (Element) nodeList.item(0);
                                    Node node4 = nodeElement3.getChildNodes().item(0);
                                    if (node4 != null)
                                        backColors.add(node4.getNodeValue());
                                    else
                                        backColors.add("");
                                } catch (Exception e) {
                                    backColors.add(AdDeviceUtils.colorLightGray);
                                }
                                try {
                                    NodeList nodeList = dialogElement.getElementsByTagName("color1");
                                    Element nodeElement3 = (Element) nodeList.item(0);
                                    Node node4 = nodeElement3.getChildNodes().item(0);
                                    if (node4 != null)
                                        color1s.add(node4.getNodeValue());
                                    else
                                        color1s.add("");
                                } catch (Exception e) {
                                    color1s.add(AdDeviceUtils.colorBlack);
                                }
                                try {
                                    NodeList nodeList = dialogElement.getElementsByTagName("color2");
                                    Element nodeElement3 = (Element) nodeList.item(0);
                                    Node node4 = nodeElement3.getChildNodes().item(0);
                                    if (node4 != null)
                                        color2s.add(node4.getNodeValue());
                                    else
                                        color2s.add("");
                                } catch (Exception e) {
                                    color2s.add(AdDeviceUtils.colorBlue);
                                }
                            }
                        }
                        // Ads for apps that are already installed are dropped
                        if (isAppInstalled(packages.get(index - 1)))
                            removeEntry(index - 1);
                    }
                }
            }
        } catch (Exception e) {
            // Runs the report on AsyncTask's thread pool from Honeycomb on, where plain execute
            // would queue it on the serial executor; older releases run execute in parallel
            // anyway.
            AdReportTask report = new AdReportTask(context);
            String param[] = {"parsing xml", e.toString(), "Native"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                report.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            else
                report.execute(param);
            e.printStackTrace();
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false; any other exception reaches the caller, which in parseXml is the outer catch.
     */
    public static boolean isAppInstalled(String packageName) {
        boolean appInstalled = false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Looks for adId plus ".apk" directly in the files folder, not in its Native subfolder; any
     * exception counts as absent.
     */
    private static Boolean apkExists(String adId) {
        Boolean exists = false;
        try {
            File apk = new File(context.getFilesDir(), adId + ".apk");
            exists = apk.exists();
        } catch (Exception e) {
            exists = false;
        }
        return exists;
    }
}
