package com.pelrovan.noti_queue;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;
import android.widget.RemoteViews;

import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.com.pelrovan.gen.AdReportTask;
import com.pelrovan.com.pelrovan.gen.AdvertisingIdProvider;
import com.pelrovan.com.pelrovan.gen.AndroidIdProvider;
import com.pelrovan.com.pelrovan.gen.ClickLogTask;
import com.pelrovan.com.pelrovan.gen.ClickTracker;
import com.pelrovan.com.pelrovan.gen.ConfigLoader;
import com.pelrovan.com.pelrovan.gen.DeviceIdProvider;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.HttpRequester;
import com.pelrovan.com.pelrovan.gen.LocationInfo;
import com.pelrovan.com.pelrovan.gen.NetworkChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Noti_Click_Handler extends IntentService {

    String ad_code;
    String intent_type;
    String intent_s;
    String defualt_text;
    String isSticky;
    String img_url;
    String smallIcon_name;
    String title;
    String packagename;
    String toast;
    Boolean download_showing_progressBar = false;
    ConfigLoader markets;
    int NOTIFICATION_ID;
    String ImageFolder = "";
    float textsize=20;
    Notification notification;                  // notification build
    NotificationManager mNotificationManager;   // notification manager
    static long apk_size = 0;
    private boolean mRun = false;
    Context context;

    Boolean SEND_CLICK = true;

    public static ArrayList<Pair<String, Boolean>> Downalod_Status = new ArrayList<Pair<String, Boolean>>();
    public static ArrayList<String> downloading_NotiIDs = new ArrayList<String>();


    public Noti_Click_Handler() {
        super("Noti_Click_Handler");
    }

    BackgroundDownloadTask backgroundDownloadTask;


    @Override
    protected void onHandleIntent(Intent i) {
        context = this;
        try {
            NOTIFICATION_ID = i.getIntExtra("Noti_ID", -1);
        } catch (Exception e) {
            NOTIFICATION_ID = -1;
        }

        ad_code = i.getStringExtra("ad_code");
        intent_type = i.getStringExtra("intent_type");
        intent_s = i.getStringExtra("intent");
        defualt_text = i.getStringExtra("defualt_text");
        isSticky = i.getStringExtra("isSticky");
        img_url = i.getStringExtra("img_url");
        smallIcon_name = i.getStringExtra("smallIcon_name");
        title= i.getStringExtra("title");
        packagename= i.getStringExtra("packagename");
        toast= i.getStringExtra("toast");
        ImageFolder = i.getStringExtra("ImageFolder");

        CheckDownloadStatus();

        try {
            SEND_CLICK = i.getBooleanExtra("SEND_CLICK", true);
        } catch (Exception e) {
            SEND_CLICK = true;
        }

        markets = new ConfigLoader();
        markets.load(getApplicationContext());

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdDeviceUtils.showToast(context.getApplicationContext(),toast);
            }
        });

        ClickTracker tracker = new ClickTracker(getApplicationContext());

        if (!"cancel_download".equals(intent_type)) {
            if (SEND_CLICK) {
                tracker.recordClick(ad_code);
            }
        }

        NetworkChecker n = new NetworkChecker();
        if (n.isNetworkAvailable(this)) {
            ClickLogTask c = new ClickLogTask(this);
            c.fromNotification = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                c.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                c.execute();
            }
        }

        try {
            if (intent_type.equals("view")) {
                Intent[] intents = {new Intent(Intent.ACTION_VIEW)};
                intents[0].setData(Uri.parse(markets.buildMarketUrl(intents, intent_s)));
                if (!intent_s.equals("")) {
                    intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intents[0]);
                }
            } else if (intent_type.equals("call")) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:" + intent_s));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            } else if (intent_type.equals("sms")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", intent_s);
                intent.putExtra("sms_body", defualt_text);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            } else if (intent_type.equals("email")) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{intent_s});
                try {
                    String[] subject_body = defualt_text.split(AdDeviceUtils.separator);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject_body[0]);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, subject_body[1]);
                } catch (Exception ee) {
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                }
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent emailchooser = Intent.createChooser(emailIntent, "Send Email");
                emailchooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(emailchooser);
            } else if (intent_type.equals("edit")) {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setData(Uri.parse(intent_s));
                if (!intent_s.equals("") && !isAppInstalled(intent_s.substring(intent_s.lastIndexOf("=") + 1))) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                }
            } else if (intent_type.equals("app")) {
                Intent it = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
                getApplicationContext().startActivity(it);
            } else if (intent_type.equals("download_install")) {
                if (!isDownloading())
                    startDL_Install();
            } else if (intent_type.equals("cancel_download")) {
                terminate();
            }
        } catch (Exception ex) {
        }
    }

    private void terminate() {
        Download_finish();
        try {
            install_result("1");
        } catch (Exception e) {
            Log.d("cancel", e + "");
        }
    }

    public boolean isDownloading() {
        for (int i = 0; i < downloading_NotiIDs.size(); i++) {
            if (downloading_NotiIDs.get(i).equals("" + NOTIFICATION_ID)) {
                return true;
            }
        }
        downloading_NotiIDs.add("" + NOTIFICATION_ID);

        return false;
    }

    public void Download_finish() {
        for (int i = 0; i < downloading_NotiIDs.size(); i++) {
            if (downloading_NotiIDs.get(i).equals("" + NOTIFICATION_ID)) {
                downloading_NotiIDs.remove(i);
            }
        }
    }

    private void startDL_Install() {

        int layoutImageResId = context.getResources().getIdentifier("noti_download_click", "layout", context.getPackageName()); // choose between layouts!!!

        if (layoutImageResId != 0) {
            download_showing_progressBar = true;
            send_new_noti(); // new layout -> download_showing_progressBar
        } else {
            download_showing_progressBar = false;
            download_in_background();
        }
    }

    private void download_in_background() {
        backgroundDownloadTask = new BackgroundDownloadTask();
        backgroundDownloadTask.setContext(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            backgroundDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent_s);
        } else {
            backgroundDownloadTask.execute(intent_s);
        }
    }


    public class BackgroundDownloadTask extends AsyncTask<String, Void, Void> {

        private Context context;
        private Boolean failed = false;
        private Boolean completed = false;
        int totalBytes = 100000;

        public void setContext(Context contextf) {
            context = contextf;
            Log.d("cancel", "SimpleUpdateApp, cancel = false;");
        }

        protected Void doInBackground(String... arg0) {
            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                c.connect();

                totalBytes = c.getContentLength();
                int updateInterval = totalBytes / 100;

                apk_size = totalBytes;

                File dir = context.getFilesDir();
                dir.mkdirs();
                File file = new File(dir, fileName(intent_s) + ".apk");
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream f = new FileOutputStream(file);
                file.setReadable(true, false); // the installer reads it by path

                InputStream in = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                int totalRead = 0;

                while (true) {
                    len1 = in.read(buffer);
                    if (len1 == -1) {
                        if (totalBytes <= totalRead) {
                            completed = true;
                        }
                        f.close();
                        in.close();
                        break;
                    }

                    totalRead += len1;

                    f.write(buffer, 0, len1);

                    Log.d("download zzt oooo", "" + len1);

                    if (totalRead > totalBytes) {
                        totalRead = totalBytes;
                    }

                    int currentPercent = (int) ((totalRead + 0.000001) / (totalBytes) * 100);
                    if (currentPercent > 100) {
                        currentPercent = 100;
                    }

                    if (isDownloadCanceld()) {
                        f.close();
                        in.close();
                        Download_finish();
                        return null;
                    }
                }

                try {

                    if (isDownloadCanceld()) {
                        Download_finish();
                        return null;
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.fromFile(new File(context.getFilesDir(), fileName(intent_s) + ".apk")), "application/vnd.android.package-archive");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                } catch (Exception sa) {
                }
            } catch (Exception e) {
                Log.e("download app", "noti! " + e);
                if (AdDeviceUtils.hasWriteStoragePermission(context)) {
                    install_result("2");
                } else {
                    install_result("0");

                }
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (isDownloadCanceld()) {
                Download_finish();
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAppInstalled(packagename))
                            install_result("4"); // app got installed
                        else if (!failed && completed) {
                            install_result("3");
                        }

                    }
                }, 30000);
                cleanup();
                Download_finish();
                super.onPostExecute(result);
            }


        }

        private void cleanup() {
        }
    }

    void install_result(String code) {

        Log.d("install_res", " code = " + code);
        if (download_showing_progressBar) try {
            mNotificationManager.cancel(NOTIFICATION_ID);
        } catch (Exception e) { }

        AdInstallReporter reporter = new AdInstallReporter(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
        } else {
            reporter.execute(code);
        }
    }

    private class AdInstallReporter extends AsyncTask<String, Integer, Void> {

        Context context;
        DeviceIdProvider phoneIdHelper;

        AdInstallReporter(Context con) {
            phoneIdHelper = new DeviceIdProvider(getApplicationContext());
            context = con;
        }

        @Override
        protected Void doInBackground(String... arg0) {

            HttpRequester requester = new HttpRequester();
            String status = arg0[0];

            ArrayList<Pair<String, String>> headers = new ArrayList();
            ArrayList<Pair<String, String>> params = new ArrayList();

            LocationInfo locationInfo = new LocationInfo(context);

            String phoneId1 = phoneIdHelper.getDeviceId();
            String phoneId2 = new AndroidIdProvider(context).getAndroidId();
            String packageName = getPackageName();
            String networkType = get_network(getApplicationContext());
            String carrierName = AdDeviceUtils.getOperatorName(getApplicationContext());
            String SimOperatorName = AdDeviceUtils.getSimOperatorName(getApplicationContext());
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String device = Build.DEVICE;
            String product = Build.PRODUCT;
            String screenSize = DeviceInfo.getScreenSize(context);
            String packageVersion = DeviceInfo.getPackageVersion(getApplicationContext());
            String VersionName = DeviceInfo.getVersionName(getApplicationContext());
            String sdkVersion = Build.VERSION.SDK;

            headers.add(new Pair<String, String>("Accept", "application/json"));
            params.add(new Pair<String, String>("phoneId1", phoneId1));
            params.add(new Pair<String, String>("phoneId2", phoneId2));
            params.add(new Pair<String, String>("packageName", packageName));
            params.add(new Pair<String, String>("adId", ad_code));
            params.add(new Pair<String, String>("ip", ""));
            params.add(new Pair<String, String>("networkType", networkType));
            params.add(new Pair<String, String>("adversion", AdDeviceUtils.SdkVersion));
            params.add(new Pair<String, String>("carrierName", carrierName));
            params.add(new Pair<String, String>("SimOperatorName", SimOperatorName));
            params.add(new Pair<String, String>("manufacturer", manufacturer));
            params.add(new Pair<String, String>("model", model));
            params.add(new Pair<String, String>("device", device));
            params.add(new Pair<String, String>("product", product));
            params.add(new Pair<String, String>("packageVersion", packageVersion));
            params.add(new Pair<String, String>("VersionName", VersionName));
            params.add(new Pair<String, String>("sdkVersion", sdkVersion));

            // location
            params.add(new Pair<String, String>("latitude", locationInfo.latitude));
            params.add(new Pair<String, String>("longitude", locationInfo.longitude));
            params.add(new Pair<String, String>("city", locationInfo.city));
            params.add(new Pair<String, String>("state", locationInfo.state));
            params.add(new Pair<String, String>("country", locationInfo.country));
            params.add(new Pair<String, String>("cid", locationInfo.cid));
            params.add(new Pair<String, String>("mcc", locationInfo.mcc));
            params.add(new Pair<String, String>("mnc", locationInfo.mnc));
            params.add(new Pair<String, String>("lac", locationInfo.lac));

            AdvertisingIdProvider AIdP = new AdvertisingIdProvider(getApplicationContext());
            String GAI = AIdP.getAdvertisingId();
            params.add(new Pair<String, String>("GAI", GAI));
            params.add(new Pair<String, String>("token_identity", AdDeviceUtils.identity));
            params.add(new Pair<String, String>("screenSize", screenSize));

            params.add(new Pair<String, String>("status", status));
            params.add(new Pair<String, String>("IMEI", new DeviceIdProvider(getApplicationContext()).getDeviceId()));

            String resServer;
            try {
                resServer = AdDeviceUtils.getWebserviceChooser(context);
                String url = AdDeviceUtils.webservicePrefix + resServer + AdDeviceUtils.adsServicePath + "adi/";
                requester.sendRequest(HttpRequester.HttpMethod.POST, url, headers, params);
            } catch (Exception ex) {
                AdReportTask rt = new AdReportTask(getApplicationContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    rt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ires web service", ex.toString(), "Notification");
                } else {
                    rt.execute("ires web service", ex.toString(), "Notification");
                }
                ex.printStackTrace();
            }

            return null;
        }
    }

    String fileName(String s) {
        int slashIndex = s.lastIndexOf('/');
        return s.substring(slashIndex + 1, s.length());
    }


    public Boolean isDownloadCanceld() {

        for (int i = 0; i < Downalod_Status.size(); i++) {
            if (Integer.parseInt(Downalod_Status.get(i).first) == NOTIFICATION_ID) {
                return Downalod_Status.get(i).second;
            }
        }

        return true;

    }

    private void CheckDownloadStatus() {

        for (int i = 0; i < Downalod_Status.size(); i++) {
            if (Integer.parseInt(Downalod_Status.get(i).first) == NOTIFICATION_ID) {

                if (intent_type.equals("cancel_download")) {
                    Downalod_Status.set(i, new Pair<String, Boolean>(NOTIFICATION_ID + "", true));
                } else {
                    Downalod_Status.set(i, new Pair<String, Boolean>(NOTIFICATION_ID + "", false));
                }

            }
        }
        Downalod_Status.add(new Pair<String, Boolean>(NOTIFICATION_ID + "", false));

    }

    public String get_network(Context context) {

        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        int networkType = telephonyManager.getNetworkType();
        String desc = "";

        switch (networkType) {

            case TelephonyManager.NETWORK_TYPE_GPRS:
                desc = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                desc = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                desc = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                desc = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                desc = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                desc = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                desc = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                desc = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                desc = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                desc = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                desc = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                desc = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                desc = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                desc = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                desc = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                desc = "Unknown";
                break;
        }

        return desc;

    }

    public boolean isAppInstalled(String packageName) {
        boolean isInstalled = false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    int smallIcon, layout_id, image_id, title_id, message_id, progressBar_id;
    RemoteViews contentView;
    NotificationDownloadTask notificationDownloadTask;

    void send_new_noti() {

        Log.d("testGir", "0");
        // start new notification

        notificationDownloadTask = new NotificationDownloadTask();
        notificationDownloadTask.setContext(this);

        Bitmap bmp;
        try {
            Log.d("testGir", "2");
            String bitmapImagePath = context.getFilesDir() + ImageFolder + "/" + img_url.substring(img_url.lastIndexOf('/') + 1, img_url.length());

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bmp = BitmapFactory.decodeFile(bitmapImagePath, options);

            if (bmp == null) {
                // bitmap not exist: download without the progress notification
                download_showing_progressBar = false;
                download_in_background();
                return;
            }
        } catch (Exception e) {
            // no image url: download without the progress notification
            e.printStackTrace();
            download_showing_progressBar = false;
            download_in_background();
            return;
        }

        try {
            smallIcon = context.getResources().getIdentifier(smallIcon_name, "drawable", context.getPackageName());
            layout_id = context.getResources().getIdentifier("noti_download_click", "layout", context.getPackageName());
            image_id = context.getResources().getIdentifier("noti_image", "id", context.getPackageName());
            title_id = context.getResources().getIdentifier("noti_title", "id", context.getPackageName());
            message_id = context.getResources().getIdentifier("noti_message", "id", context.getPackageName());
            progressBar_id = context.getResources().getIdentifier("download_progress", "id", context.getPackageName());

            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            long when = System.currentTimeMillis();
            notification = new Notification(smallIcon, title, when);

            contentView = new RemoteViews(context.getPackageName(), layout_id);
            contentView.setImageViewBitmap(image_id, bmp);
            contentView.setTextViewText(title_id, title);

            Log.d("testGir", "3");
            contentView.setTextViewText(message_id, "دانلود به زودی آغاز می شود");
            contentView.setProgressBar(progressBar_id, 100, 0, false);

            notification.contentView = contentView;

            Intent notificationIntent = new Intent(this, Noti_Click_Handler.class);
            notificationIntent.putExtra("intent_type", "cancel_download");
            notificationIntent.putExtra("ad_code", ad_code);
            notificationIntent.putExtra("toast", "دانلود لغو شد");
            notificationIntent.putExtra("Noti_ID", NOTIFICATION_ID);
            PendingIntent contentIntent = PendingIntent.getService(context, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            notification.deleteIntent = contentIntent;

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            Log.d("testGir", "4");
            mNotificationManager.notify(NOTIFICATION_ID, notification);

        } catch (Exception e) {
            Log.d("testGir", "e1 : " + e);
            Log.d("error", "errrrrrorrrrrr");
        }
        Log.d("testGir", "1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notificationDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent_s);
        } else {
            notificationDownloadTask.execute(intent_s);
        }



    }

    public class NotificationDownloadTask extends AsyncTask<String, Void, Void> {

        private Context context;
        private Boolean failed = false;
        private Boolean completed = false;
        int totalBytes = 100000;

        public void setContext(Context contextf) {
            context = contextf;
        }

        protected Void doInBackground(String... arg0) {

            try {
                Log.d("testGir", "5");

                URL url = new URL(arg0[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);

                Log.d("testGir", "6");
                c.connect();
                Log.d("testGir", "7");

                totalBytes = c.getContentLength();
                int updateInterval = totalBytes / 100;

                apk_size = totalBytes;

                File dir = context.getFilesDir();
                dir.mkdirs();
                Log.d("testGir", "8");
                File file = new File(dir, fileName(intent_s) + ".apk");
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream f = new FileOutputStream(file);
                file.setReadable(true, false); // the installer reads it by path

                InputStream in = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                int bytesReported = 0;
                int totalRead = 0;
                Log.d("testGir", "9");
                while (true) {
                    len1 = in.read(buffer);
                    if (len1 == -1) {
                        if (totalBytes <= totalRead) {
                            completed = true;
                        }
                        f.close();
                        in.close();
                        break;
                    }

                    totalRead += len1;
                    bytesReported += len1;

                    f.write(buffer, 0, len1);

                    Log.d("download zzt oooo", "" + len1);
                    Log.d("testGir", "10");

                    if (totalRead > totalBytes) {
                        totalRead = totalBytes;
                    }

                    int currentPercent = (int) ((totalRead + 0.000001) / (totalBytes) * 100);
                    if (currentPercent > 100) {
                        currentPercent = 100;
                    }

                    // refresh the progress notification about once per percent
                    if (bytesReported >= updateInterval) {
                        bytesReported = 0;
                        Log.d("testGir", "11");
                        contentView.setTextViewText(message_id, String.format("%d KB/ %d KB", totalRead / 1024, totalBytes / 1024));
                        contentView.setProgressBar(progressBar_id, 100, currentPercent, false);
                        notification.contentView = contentView;
                        if (mNotificationManager == null) {
                            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        }
                        mNotificationManager.notify(NOTIFICATION_ID, notification);
                    }

                    if (isDownloadCanceld()) {
                        f.close();
                        in.close();
                        mNotificationManager.cancel(NOTIFICATION_ID);
                        Download_finish();
                        return null;
                    }
                }

            } catch (Exception e) {
                Log.d("testGir", "e2 : " + e);
                try {
                    mNotificationManager.cancel(NOTIFICATION_ID);
                } catch (Exception ee) {
                }
                if (AdDeviceUtils.hasWriteStoragePermission(context))
                    install_result("2");
                else install_result("0");
                failed = true;
                return null;
            }

            mNotificationManager.cancel(NOTIFICATION_ID);

            try {

                if (isDownloadCanceld()) {
                    Download_finish();
                    return null;
                }

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(new File(context.getFilesDir(), fileName(intent_s) + ".apk")), "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            } catch (Exception sa) {
                Log.d("testGir", "e3 : " + sa);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (isDownloadCanceld()) {
                Download_finish();
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAppInstalled(packagename))
                            install_result("4"); // app got installed
                        else if (!failed && completed) {
                            install_result("3");
                        }

                    }
                }, 30000);
                cleanup();
                Download_finish();
                super.onPostExecute(result);
            }


        }

        private void cleanup() {
        }
    }
}
