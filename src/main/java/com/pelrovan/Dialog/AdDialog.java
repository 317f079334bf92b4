package com.pelrovan.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.noti_queue.Noti_Click_Handler;

import java.util.Random;

/** Confirmation dialog of an ad; "yes" hands the ad's action to Noti_Click_Handler. */
public class AdDialog {
    private final Context context;
    private final String adCode;
    private final String title;
    private final String message;
    private final String yesText;
    private final String noText;
    private final String titleColor;
    private final String messageColor;
    private final String backgroundColor;
    private final String intentValue;
    private final String intentType;
    private final String defaultText;
    private final String imageUrl;
    private final String imageName;
    private final String notiTitle;
    private final String notiToast;
    private final String identity;
    private final boolean sendClick;

    public AdDialog(Context context, String adCode, String message, String title, String yesText, String noText,
                    String imageUrl, String imageName, String notiTitle, String intentValue, String intentType,
                    String notiToast, String defaultText, boolean isWebview) {
        this.context = context;
        this.adCode = adCode;
        this.title = title;
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
        this.titleColor = "";
        this.messageColor = "";
        this.backgroundColor = "";
        this.intentValue = intentValue;
        this.intentType = intentType;
        this.defaultText = defaultText;
        this.imageUrl = imageUrl;
        this.imageName = imageName;
        this.notiTitle = notiTitle;
        this.notiToast = notiToast;
        this.identity = "";
        this.sendClick = !isWebview;
    }

    public AdDialog(Context context, String adId, String title, String message, String yesText, String noText,
                    String titleColor, String messageColor, String backgroundColor, String actionValue,
                    String actionType, String identity, String bodyText) {
        this.context = context;
        this.adCode = adId;
        this.title = title;
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
        this.titleColor = titleColor;
        this.messageColor = messageColor;
        this.backgroundColor = backgroundColor;
        this.intentValue = actionValue;
        this.intentType = actionType;
        this.defaultText = bodyText;
        this.imageUrl = "";
        this.imageName = "";
        this.notiTitle = title;
        this.notiToast = "";
        this.identity = identity;
        this.sendClick = false; // the splash screen counts its own clicks
    }

    public void buildDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(colored(title, titleColor))
                .setMessage(colored(message, messageColor))
                .setPositiveButton(text(yesText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        startAction();
                    }
                })
                .setNegativeButton(text(noText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                })
                .create();
        Integer background = parseColor(backgroundColor);
        if (background != null && dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(background));
        dialog.show();
    }

    private void startAction() {
        if (identity != null && !identity.isEmpty())
            AdDeviceUtils.identity = identity;
        Intent intent = new Intent(context, Noti_Click_Handler.class);
        intent.putExtra("ad_code", text(adCode));
        intent.putExtra("intent_type", text(intentType));
        intent.putExtra("intent", text(intentValue));
        intent.putExtra("defualt_text", text(defaultText));
        intent.putExtra("img_url", text(imageUrl));
        intent.putExtra("smallIcon_name", text(imageName));
        intent.putExtra("title", text(notiTitle));
        intent.putExtra("toast", text(notiToast));
        intent.putExtra("packagename", "");
        intent.putExtra("SEND_CLICK", sendClick);
        intent.putExtra("Noti_ID", new Random().nextInt(999));
        intent.putExtra("ImageFolder", AdDeviceUtils.notiAdDir);
        context.startService(intent);
    }

    private static CharSequence colored(String value, String color) {
        String s = text(value);
        Integer parsed = parseColor(color);
        if (parsed == null || s.isEmpty())
            return s;
        SpannableString span = new SpannableString(s);
        span.setSpan(new ForegroundColorSpan(parsed), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private static Integer parseColor(String color) {
        if (color == null || color.trim().isEmpty())
            return null;
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
