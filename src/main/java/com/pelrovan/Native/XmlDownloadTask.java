/*
 * Refreshes the native ad set in the background. It wipes the Native folder, posts device and
 * location details to the ad service and saves the reply as xml.xml. AdXmlParser then parses that
 * file into its static lists, and every ad's image and icon is downloaded into the same folder.
 * The static downloading flag brackets this work, so ImageLoader knows whether a missing file may
 * still arrive. Failures are reported through AdReportTask and logged rather than thrown.
 */
package com.pelrovan.Native;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.com.pelrovan.gen.AdReportTask;
import com.pelrovan.com.pelrovan.gen.AdvertisingIdProvider;
import com.pelrovan.com.pelrovan.gen.AndroidIdProvider;
import com.pelrovan.com.pelrovan.gen.ConfigLoader;
import com.pelrovan.com.pelrovan.gen.DeviceIdProvider;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.HttpRequester;
import com.pelrovan.com.pelrovan.gen.LocationInfo;
import com.pelrovan.list.AppList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

public class XmlDownloadTask extends AsyncTask<Void, Void, Void> {
    Context context;
    int counter = 0;
    // True while a task downloads the list and its images; ImageLoader stops waiting for a file once it is false
    static volatile boolean downloading = false;

    public XmlDownloadTask(Context context) {
        this.context = context;
    }

    /**
     * Saves the URL's content to filesDir/Native/fileName unless that file already exists. The
     * folder is wiped at the start of each run, so two ads sharing a file name download it only
     * once per run.
     */
    private void downloadFile(String URL, String fileName) {
        File directory = context.getFilesDir();
        File file = new File(directory + "/Native", fileName);
        if (!file.exists()) {
            try {
                URL url = new URL(URL);
                InputStream input = new BufferedInputStream(url.openStream(), 10240);
                // Closes both streams and gives the file its name only once it is complete
                HttpRequester.save(input, file);
            } catch (Exception e) {
                AdReportTask.report(context, "downloading Images process", e.toString(), "Native");
            }
        }
    }

    /**
     * Collects device, network, location and app identifiers as query values in getVars, plus an
     * Accept pair in postVars. It sends them by POST and writes the reply text over
     * filesDir/Native/fileName.
     */
    private void downloadAdXml(String fileName) throws IOException {
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);
        HttpRequester httpRequester = new HttpRequester();
        ArrayList<Pair<String, String>> postVars = new ArrayList<>();
        ArrayList<Pair<String, String>> getVars = new ArrayList<>();
        LocationInfo locationInfo = new LocationInfo(context);
        String phoneId1 = deviceIdProvider.getDeviceId();
        String phoneId2 = new AndroidIdProvider(context).getAndroidId();
        String networkTypeName = AdDeviceUtils.getNetworkTypeName(context);
        String oprator = AdDeviceUtils.getOperatorName(context);
        String oprator2 = AdDeviceUtils.getSimOperatorName(context);
        String Manufaturer = Build.MANUFACTURER;
        String Model = Build.MODEL;
        String Device = Build.DEVICE;
        String Product = Build.PRODUCT;
        String screenSize = DeviceInfo.getScreenSize(context);
        String Version = DeviceInfo.getPackageVersion(context);
        String VersionName = DeviceInfo.getVersionName(context);
        String sdkVersion = Build.VERSION.SDK;
        String packageName = context.getPackageName();
        String GAI;
        postVars.add(new Pair<>("Accept", "application/json"));
        getVars.add(new Pair<>("phoneId1", phoneId1));
        getVars.add(new Pair<>("phoneId2", phoneId2));
        getVars.add(new Pair<>("android_secure_id", new AndroidIdProvider(context).getAndroidId()));
        getVars.add(new Pair<>("packageName", packageName));
        getVars.add(new Pair<>("adId", ""));
        getVars.add(new Pair<>("ip", ""));
        getVars.add(new Pair<>("networkType", networkTypeName));
        getVars.add(new Pair<>("carrierName", oprator));
        getVars.add(new Pair<>("SimOperatorName", oprator2));
        getVars.add(new Pair<>("manufacturer", Manufaturer));
        getVars.add(new Pair<>("model", Model));
        getVars.add(new Pair<>("device", Device));
        getVars.add(new Pair<>("product", Product));
        getVars.add(new Pair<>("Version", Version));
        getVars.add(new Pair<>("VersionName", VersionName));
        getVars.add(new Pair<>("sdkVersion", sdkVersion));
        getVars.add(new Pair<>("latitude", LocationInfo.latitude));
        getVars.add(new Pair<>("longitude", LocationInfo.longitude));
        getVars.add(new Pair<>("city", LocationInfo.city));
        getVars.add(new Pair<>("state", LocationInfo.state));
        getVars.add(new Pair<>("country", LocationInfo.country));
        getVars.add(new Pair<>("cid", LocationInfo.cid));
        getVars.add(new Pair<>("mcc", LocationInfo.mcc));
        getVars.add(new Pair<>("mnc", LocationInfo.mnc));
        getVars.add(new Pair<>("lac", LocationInfo.lac));
        GAI = new AdvertisingIdProvider(context.getApplicationContext()).getAdvertisingId();
        getVars.add(new Pair<>("GAI", GAI));
        getVars.add(new Pair<>("token_identity", AppList.identity));
        getVars.add(new Pair<>("screenSize", screenSize));
        getVars.add(new Pair<>("InstallationDate", AdDeviceUtils.getInstallDate(context)));
        getVars.add(new Pair<>("hasSMSPermission", AdDeviceUtils.hasSendSmsPermission(context) + ""));
        getVars.add(new Pair<>("IMEI", new DeviceIdProvider(context).getDeviceId()));
        ConfigLoader configLoader = new ConfigLoader();
        getVars.add(new Pair<>("markets", configLoader.getMarkets(context)));
        // adversion carries the SDK version, prefixed with a minus sign when write storage
        // permission is missing, so "1.2" becomes "-1.2".
        if (AdDeviceUtils.hasWriteStoragePermission(context))
            getVars.add(new Pair<>("adversion", AdDeviceUtils.SdkVersion));
        else
            getVars.add(new Pair<>("adversion",  "-" + AdDeviceUtils.SdkVersion));
        String adData = "";
        try {
            // The endpoint is the prefix, the chosen host, the ads service path and then "gali/".
            // delete runs only after sendRequest returns, and clearNativeDir already removed
            // xml.xml, so a failed request leaves no file.
            String uri = AdDeviceUtils.getWebserviceChooser(context);
            uri = AdDeviceUtils.webservicePrefix + uri + AdDeviceUtils.adsServicePath + "gali/";
            adData = httpRequester.sendRequest(HttpRequester.HttpMethod.POST, uri, postVars, getVars);
            File directory = context.getFilesDir();
            File file = new File(directory + "/Native", fileName);
            file.delete();

            FileOutputStream outputStream = new FileOutputStream(file);
            // OutputStreamWriter uses the platform default charset, which is UTF-8 on Android.
            OutputStreamWriter writer = new OutputStreamWriter(outputStream);
            writer.write(adData);
            writer.close();
            outputStream.close();
        } catch (Exception e) {
            AdReportTask report = new AdReportTask(context);
            String param[] = {"downloading xml", e.toString(), "Native"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                report.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            else
                report.execute(param);
            e.printStackTrace();
        }
    }

    /**
     * Same rule as ImageLoader.getFileName; the two must agree, or the loader waits for a file
     * name that is never written.
     */
    String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1, url.length());
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Set before the folder is wiped, so ImageLoader keeps retrying while files are deleted
        // and written again instead of giving up.
        downloading = true;
        clearNativeDir();
        try {

            // downloadAdXml handles its own errors. If it wrote nothing, parseXml cannot open
            // xml.xml, reports that and leaves the lists empty, so the loops below download
            // nothing.
            downloadAdXml("xml.xml");
            // The lists are cleared only right before parsing, so readers still see the previous
            // set until then, although clearNativeDir has already deleted its files.
            AdXmlParser.clearLists();
            AdXmlParser.parseXml("xml.xml");
            // All images are fetched before any icon, and each failure is caught per item, so one
            // bad URL does not stop the rest.
            for (int i = 0; i < AdXmlParser.adIds.size(); i++) {
                try {
                    downloadFile(AdXmlParser.images.get(i), getFileName(AdXmlParser.images.get(i)));
                } catch (Exception e) {
                    AdReportTask report = new AdReportTask(context);
                    String param[] = {"downloading Images process", e.toString(), "Native"};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        report.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
                    else
                        report.execute(param);
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < AdXmlParser.adIds.size(); i++) {
                try {
                    downloadFile(AdXmlParser.icons.get(i), getFileName(AdXmlParser.icons.get(i)));
                } catch (Exception e) {
                    AdReportTask report = new AdReportTask(context);
                    String param[] = {"downloading Images process", e.toString(), "Native"};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        report.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
                    else
                        report.execute(param);
                    e.printStackTrace();
                }
            }
        }
        catch (IOException e)
        {
            AdReportTask report = new AdReportTask(context);
            String param[] = {"downloading process", e.toString(), "Native"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                report.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            else
                report.execute(param);
            e.printStackTrace();
        }
        // Cleared after the image and icon downloads end, whether they succeeded or not.
        downloading = false;
        return null;
    }

    /**
     * Creates filesDir/Native if needed and deletes the files directly inside it; File.delete does
     * not remove a subfolder that still has contents.
     */
    public void clearNativeDir() {
        File dir = context.getFilesDir();
        File nativeFile = new File(dir, "Native");
        if (!nativeFile.exists())
            nativeFile.mkdirs();
        if (nativeFile.isDirectory()) {
            File[] children = nativeFile.listFiles();
            for (File file : children) {
                file.delete();
            }
        }
    }
}
