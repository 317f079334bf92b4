/*
 * Handles link clicks coming from a WebView, or passed in directly, and turns ad links into
 * actions. An ad link is cut down to its ";key=value" tail and rewritten into JSON by initJSON.
 * The result is kept in the shared message field, and adType picks a handler. For "direct", a
 * bundled icon is copied to app storage on a background thread by ImageDownloadTask, and then noti
 * hands the ad fields to the Noti_Click_Handler service. For "confirm", the fields go into an
 * AdDialog. Any other link is opened with an ACTION_VIEW intent.
 */
package com.pelrovan.WebControler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrovan.Dialog.AdDialog;
import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.com.pelrovan.gen.AdReportTask;
import com.pelrovan.noti_queue.Noti_Click_Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.Random;

import org.json.JSONObject;

public class ClickWebView {
    Context context;
    /**
     * Holds the last parsed ad link. It is written by the click handlers and read later by
     * noti_init, dialog_init and, after the image task finishes, noti. A second click before the
     * task ends replaces it.
     */
    JSONObject message;

    public ClickWebView(Context c) {
        context = c;
    }

    /**
     * Installs a WebViewClient that takes over every navigation in the given view. It uses the
     * same logic as check_url.
     */
    public void Monitor_webview(WebView view) {

        view.getSettings().setDefaultTextEncodingName("utf-8");
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs containing the literal "click;adId" count as ad links. Everything else
                // goes to the else branch.
                if (url.contains("click;adId")) {
                    try {
                        // Decoding comes first so that encoded ";" and "=" become real separators.
                        // The link is then trimmed three times: from "target", then from "click",
                        // then from the first ";". For example,
                        // "...target=click;adId=7;adType=confirm;" becomes
                        // ";adId=7;adType=confirm;". If "target" is absent, indexOf returns -1 and
                        // substring throws, which the outer catch logs.
                        url = URLDecoder.decode(url);
                        int start = url.indexOf("target");
                        url = url.substring(start);
                        start = url.indexOf("click");
                        url = url.substring(start);
                        start = url.indexOf(";");
                        url = url.substring(start);
                        try {
                            message = new JSONObject(initJSON(url));
                            // The adType value is trimmed and lowercased, so "Direct " still
                            // matches "direct". A missing adType key throws and is only logged.
                            url = message.getString(AdParamKeys.adType).trim().toLowerCase();
                            if (url.equals("direct"))
                                noti_init();
                            else if (url.equals("splash"))
                                splash_init();
                            else if (url.equals("confirm"))
                                dialog_init();
                        } catch (Exception e) {
                            Log.d("error_click", e + "");
                        }
                    } catch (Exception e) {
                        Log.d("error_click", e + "");
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                }
                // Returning true means the WebView never loads any clicked URL itself, whether it
                // is an ad link or an ordinary one.
                return true;
            }

        });
    }

    /**
     * Does the same parsing and dispatch as the WebView hook, for a URL string supplied by the
     * caller. It returns nothing.
     */
    public void check_url(String url) {
        if (url.contains("click;adId")) {
            try {
                url = URLDecoder.decode(url);
                int start = url.indexOf("target");
                url = url.substring(start);
                start = url.indexOf("click");
                url = url.substring(start);
                start = url.indexOf(";");
                url = url.substring(start);
                try {
                    message = new JSONObject(initJSON(url));
                    url = message.getString(AdParamKeys.adType).trim().toLowerCase();
                    if (url.equals("direct"))
                        noti_init();
                    else if (url.equals("splash"))
                        splash_init();
                    else if (url.equals("confirm"))
                        dialog_init();
                } catch (Exception e) {
                    Log.d("error_click", e + "");
                }
            } catch (Exception e) {
                Log.d("error_click", e + "");
            }
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        }
    }

    // Turns ";key=value;key=value" into a JSON object string
    private String initJSON(String url) {
        // These are the separators that replace "=" and ";", so that pairs become "key":"value"
        // entries.
        String Added = "\":\"";
        String Added2 = "\",\"";
        Boolean e = false;
        // A trailing "=" means the last key has an empty value, which needs a closing quote added
        // instead of characters removed.
        if (url.substring(url.length() - 1).equals("=")) {
            e = true;
        }
        url = url.replace(";", Added2).replace("=", Added);
        if (!e) {
            // This branch drops the leading "\"," and the last two characters. It yields valid
            // JSON when the text ends with ";". For example, ";adId=5;adType=direct;" becomes
            // {"adId":"5","adType":"direct"}.
            url = url.substring(2, url.length() - 2);
            url = "{" + url + "}";
        } else {
            // For example, ";adId=5;x=" becomes "\",\"adId\":\"5\",\"x\":\"". Dropping the first
            // two characters and adding the closing quote and brace gives {"adId":"5","x":""}.
            url = url.substring(2);
            url = "{" + url + "\"";
            url = url + "}";
        }
        return url;
    }

    private void noti_init() {
        try {
            // The drawable and file name is "noti_icons_" plus the trimmed, lowercased
            // NotiImageNumber. For example, "3" gives "noti_icons_3". If the key is missing,
            // nothing starts and the error is logged.
            ImageDownloadTask asyncTask = new ImageDownloadTask(context, AdDeviceUtils.notiAdDir, "noti_icons_" + message.getString(AdParamKeys.notiImageNumber).trim().toLowerCase(), "direct");
            // From Honeycomb on, the task runs on the parallel pool. Older versions use plain
            // execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asyncTask.execute();
        } catch (Exception e) {
            Log.d("error_click", e + "");
        }
    }

    private void splash_init() {
    }

    /**
     * Reads each dialog field on its own, so a missing key leaves that field empty instead of
     * stopping the dialog. The image and notification fields are always empty here, and isWebview
     * is always true.
     */
    private void dialog_init() {
        try {
            String adCode = "";
            String Message = "";
            String Title = "";
            String YesBtnTxt = "";
            String NoBtnTxt = "";
            String IntentValue = "";
            String IntentType = "";
            String defaultText = "";
            String ImageUrl = "";
            String ImageName = "";
            String NotiTitle = "";
            String NotiToast = "";
            boolean isWebview;
            try {
                adCode = message.getString(AdParamKeys.adId).trim();
            } catch (Exception e) {
            }
            try {
                Message = message.getString(AdParamKeys.dialogText).trim();
            } catch (Exception e) {
            }
            try {
                Title = message.getString(AdParamKeys.dialogTitle).trim();
            } catch (Exception e) {
            }
            try {
                YesBtnTxt = message.getString(AdParamKeys.dialogYesBtnText).trim();
            } catch (Exception e) {
            }
            try {
                NoBtnTxt = message.getString(AdParamKeys.dialogNoBtnText).trim();
            } catch (Exception e) {
            }
            try {
                IntentValue = message.getString(AdParamKeys.intent).trim();
            } catch (Exception e) {
            }
            try {
                IntentType = message.getString(AdParamKeys.intentType).trim();
            } catch (Exception e) {
            }
            isWebview = true;
            try {
                defaultText = message.getString(AdParamKeys.smsEmailText).trim();
            } catch (Exception e) {
            }


            AdDialog dialog = new AdDialog(context, adCode, Message, Title, YesBtnTxt, NoBtnTxt, ImageUrl, ImageName, NotiTitle, IntentValue, IntentType, NotiToast, defaultText, isWebview);
            dialog.buildDialog();
        } catch (Exception e) {
            Log.d("error_click", e + "");
        }
    }


    /**
     * Copies the ad fields into extras and starts Noti_Click_Handler as a service. It runs from
     * ImageDownloadTask.onPostExecute, after the icon copy has been attempted.
     */
    private void noti() {
        Intent intent;
        try {
            intent = new Intent(context, Noti_Click_Handler.class);

            String adCode = "";
            String IntentType = "";
            String IntentValue = "";
            String defaultText = "";
            String ImageUrl = "";
            String ImageName = "";
            String NotiTitle = "";
            String NotiToast = "";
            String notiPackagename = "";


            try {
                adCode = message.getString(AdParamKeys.adId).trim();
            } catch (Exception e) {
            }
            try {
                IntentType = message.getString(AdParamKeys.intentType).trim();
            } catch (Exception e) {
            }
            try {
                IntentValue = message.getString(AdParamKeys.intent).trim();
            } catch (Exception e) {
            }
            try {
                defaultText = message.getString(AdParamKeys.smsEmailText).trim();
            } catch (Exception e) {
            }

            try {
                // Unlike the file name built in noti_init, ImageName here is trimmed but not
                // lowercased.
                ImageName = message.getString(AdParamKeys.notiImageNumber).trim();
                ImageUrl = "/noti_icons_" + ImageName;
            } catch (Exception e) {
            }
            try {
                NotiTitle = message.getString(AdParamKeys.notiTitle).trim();
            } catch (Exception e) {
            }
            try {
                NotiToast = message.getString(AdParamKeys.notiToast).trim();
            } catch (Exception e) {
            }
            try {
                notiPackagename = message.getString(AdParamKeys.apkToInstallPackagname).trim();
            } catch (Exception e) {
            }

            String ImageFolder = "";
            try {
                // The same folder that ImageDownloadTask saved into, so the service can locate the
                // icon file.
                ImageFolder = AdDeviceUtils.notiAdDir;
            } catch (Exception e) {
            }

            intent.putExtra("ad_code", adCode);
            intent.putExtra("intent_type", IntentType);
            intent.putExtra("intent", IntentValue);
            // Extras are read back by their exact key text, including the spelling "defualt_text".
            intent.putExtra("defualt_text", defaultText);
            intent.putExtra("img_url", ImageUrl);
            intent.putExtra("smallIcon_name", "noti_icons_" + ImageName);
            intent.putExtra("title", NotiTitle);
            intent.putExtra("toast", NotiToast);
            intent.putExtra("packagename", notiPackagename);
            intent.putExtra("SEND_CLICK", false);
            // A random id from 0 to 998 inclusive. Two notifications can draw the same id.
            intent.putExtra("Noti_ID", new Random().nextInt(999));
            intent.putExtra("ImageFolder", ImageFolder);
            context.startService(intent);

        } catch (Exception e) {
        }
    }

    private void dialog() {
    }

    private void splash() {

    }

    /**
     * Copies a named drawable into a folder under the app's files directory off the main thread.
     * On the main thread it then dispatches on type.
     */
    public class ImageDownloadTask extends AsyncTask<Void, Void, Void> {
        Context context;
        String folder;
        String fileName;
        String type;

        public ImageDownloadTask(Context context, String folderName, String Name, String actionType) {
            super();
            this.context = context;
            this.folder = folderName;
            this.fileName = Name;
            this.type = actionType;
        }

        // Copies a bundled drawable into the app's files folder as a PNG
        private void saveDrawable(String drawableName, String fileName, String folderName) {
            try {
                // If no drawable has this name, getIdentifier returns 0 and no bitmap is decoded.
                // The copy then fails inside this try and is only logged.
                int drawableResId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
                // The path is built by string concatenation, while createFolder uses the
                // two-argument File constructor. folderName must start with a separator for both
                // to point at the same directory.
                File file = new File(context.getFilesDir() + folderName, fileName);
                Bitmap bitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), drawableResId);
                // Try-with-resources closes the stream even if compression throws.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
            } catch (Exception e) {
                Log.d("error_click", e + "");

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The folder has to exist before the FileOutputStream in saveDrawable can create the
            // file.
            createFolder(folder);
            try {
                saveDrawable(fileName, fileName, folder);
            } catch (Exception e) {
                AdReportTask rep = new AdReportTask(context);
                String[] args = {"downloading Images process", e.toString(), "ClickWebView"};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    rep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                else
                    rep.execute(args);
                e.printStackTrace();
            }

            return null;
        }

        public void createFolder(String inDir) {
            File FolderDir;
            FolderDir = new File(context.getFilesDir(), inDir);
            if (!FolderDir.exists())
                FolderDir.mkdirs();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Matching uses contains rather than equals. noti_init passes "direct", so noti runs
            // after every icon copy, whether or not it succeeded.
            if (type.contains("direct"))
                noti();
            else if (type.contains("splash"))
                splash();
            else if (type.contains("confirm"))
                dialog();
        }
    }
}
