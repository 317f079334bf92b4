/*
 * The constructor posts a NotiListTask to the main loop. Its background step fetches the list with
 * the shared AdDeviceUtils.identity and turns each <ad> into a NotiAd. For each ad it fetches the
 * image once, decodes it and posts a notification. A failure to fetch or parse the list is
 * reported and ends the run with nothing shown, while a failure on one ad is reported and the loop
 * moves on to the next. Each notification's id and PendingIntent request code come from the ad id,
 * so a repeated ad replaces its earlier notification.
 */
package com.pelrovan.noti_queue;

import static com.pelrovan.com.pelrovan.gen.AdListXml.childText;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.com.pelrovan.gen.AdListXml;
import com.pelrovan.com.pelrovan.gen.AdReportTask;
import com.pelrovan.com.pelrovan.gen.HttpRequester;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

/**
 * Fetches the notification ad list ("notis/") in the background, keeps each ad's image under
 * getFilesDir() + AdDeviceUtils.notiAdDir and posts one notification per ad. Tapping a
 * notification starts Noti_Click_Handler with the ad's extras.
 */
public class Noti_Queue {
    /**
     * The channel is registered on Android O and later the first time a notification is shown.
     */
    static final String CHANNEL_ID = "noti_queue";
    Context context;

    public Noti_Queue(Activity activity) {
        context = activity.getApplicationContext();
        // Started from the main loop so that set_identity, called right after this, is in the request
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotiListTask task = new NotiListTask(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    task.execute();
            }
        });
    }

    public void set_identity(String identity_) {
        // Writes the static AdDeviceUtils.identity, which every instance shares and which the task
        // reads when it fetches the list.
        AdDeviceUtils.identity = identity_;
    }

    /**
     * Fields start empty, and parseList fills each one from the matching child element.
     */
    static class NotiAd {
        String adId = "";
        String title = "";
        String message = "";
        String image = "";
        String smallIcon = "";
        String intentType = "";
        String intent = "";
        String packageName = "";
        String toast = "";
        String smsEmail = "";
    }

    static class NotiListTask extends AsyncTask<Void, Void, Void> {
        Context context;

        NotiListTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<NotiAd> ads;
            try {
                // Fetch and parse share one try block, so a failure in either is reported under
                // the same label.
                ads = parseList(AdListXml.fetch(context, "notis/", AdDeviceUtils.identity));
            } catch (Exception e) {
                report("downloading noti list", e);
                return null;
            }
            File folder = new File(context.getFilesDir() + AdDeviceUtils.notiAdDir);
            if (!folder.exists())
                folder.mkdirs();
            for (NotiAd ad : ads) {
                try {
                    Bitmap image = null;
                    if (!ad.image.equals("")) {
                        // The cache file is named by the last path segment of the URL, so ads
                        // whose image URLs end in the same name share one file.
                        File file = new File(folder, fileName(ad.image));
                        // An existing file is reused, so each image is downloaded only the first
                        // time.
                        if (!file.exists())
                            HttpRequester.download(ad.image, file);
                        // decodeFile gives null for an unreadable file, and the notification is
                        // then posted without a large icon.
                        image = BitmapFactory.decodeFile(file.getPath());
                    }
                    showNotification(ad, image);
                } catch (Exception e) {
                    report("showing noti " + ad.adId, e);
                }
            }
            return null;
        }

        static ArrayList<NotiAd> parseList(String xml) throws Exception {
            ArrayList<NotiAd> ads = new ArrayList<>();
            // getElementsByTagName matches <ad> elements at any depth, in document order.
            NodeList adNodes = AdListXml.parse(xml).getElementsByTagName("ad");
            for (int i = 0; i < adNodes.getLength(); i++) {
                Element adElement = (Element) adNodes.item(i);
                NotiAd ad = new NotiAd();
                ad.adId = childText(adElement, "adID");
                ad.title = childText(adElement, "title");
                ad.message = childText(adElement, "message");
                ad.image = childText(adElement, "image");
                ad.smallIcon = childText(adElement, "smallIcon");
                ad.intentType = childText(adElement, "intentType");
                ad.intent = childText(adElement, "intent");
                ad.packageName = childText(adElement, "package");
                ad.toast = childText(adElement, "toast");
                ad.smsEmail = childText(adElement, "sms_email");
                ads.add(ad);
            }
            return ads;
        }

        private void showNotification(NotiAd ad, Bitmap image) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null)
                return;
            int notiId = notificationId(ad.adId);

            Intent intent = new Intent(context, Noti_Click_Handler.class);
            intent.putExtra("Noti_ID", notiId);
            intent.putExtra("ad_code", ad.adId);
            intent.putExtra("intent_type", ad.intentType);
            intent.putExtra("intent", ad.intent);
            intent.putExtra("defualt_text", ad.smsEmail);
            intent.putExtra("img_url", ad.image);
            intent.putExtra("smallIcon_name", ad.smallIcon);
            intent.putExtra("title", ad.title);
            intent.putExtra("packagename", ad.packageName);
            intent.putExtra("toast", ad.toast);
            intent.putExtra("ImageFolder", AdDeviceUtils.notiAdDir);
            // FLAG_UPDATE_CURRENT lets a reposted ad replace the extras of its pending intent;
            // FLAG_IMMUTABLE, added from M on, is required when targeting Android 12 and later.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                flags |= PendingIntent.FLAG_IMMUTABLE;
            // The request code is the notification id, so each ad gets its own pending intent
            // rather than sharing one.
            PendingIntent contentIntent = PendingIntent.getService(context, notiId, intent, flags);

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    manager.createNotificationChannel(channel);
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(smallIconId(ad.smallIcon))
                    .setContentTitle(ad.title)
                    .setContentText(ad.message)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            if (image != null)
                builder.setLargeIcon(image);
            // Posting under an id that is already showing replaces that notification.
            manager.notify(notiId, builder.build());
        }

        /**
         * Tries the drawable named by the ad, then the app icon, then a system icon, so the
         * builder always gets a non-zero id.
         */
        private int smallIconId(String name) {
            int id = 0;
            if (name != null && !name.equals(""))
                id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id == 0)
                id = context.getApplicationInfo().icon;
            if (id == 0)
                id = android.R.drawable.stat_notify_more;
            return id;
        }

        private void report(String where, Exception e) {
            AdReportTask.report(context, where, e.toString(), "Notification");
            e.printStackTrace();
        }
    }

    static String fileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    static int notificationId(String adId) {
        try {
            return Integer.parseInt(adId.trim());
        } catch (Exception e) {
            // Uses the same rule as AppListActivity.notificationId: numeric ids as they are, other
            // ids a non-negative hash, null gives 0.
            return adId == null ? 0 : adId.hashCode() & 0x7fffffff;
        }
    }
}
