package com.pelrovan.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.Dialog.AdDialog;
import com.pelrovan.Native.AdXmlParser;
import com.pelrovan.Native.ImageLoader;
import com.pelrovan.com.pelrovan.gen.AdDeviceUtils;
import com.pelrovan.noti_queue.Noti_Click_Handler;

import java.util.ArrayList;

/**
 * Shows the ads parsed by AdXmlParser, one row per ad (image, title, message), built in code.
 * A tap opens the ad's dialog when it has one, otherwise hands the ad to Noti_Click_Handler.
 * The lists are copied once in onCreate, so a download finishing later does not change the rows.
 */
public class AppListActivity extends Activity {
    static float density = 1;
    int shortSide;

    ArrayList<String> adIds;
    ArrayList<String> titles;
    ArrayList<String> messages;
    ArrayList<String> images;
    ArrayList<String> intentTypes;
    ArrayList<String> intents;
    ArrayList<String> packages;
    ArrayList<String> toasts;
    ArrayList<String> smsEmails;
    ArrayList<Boolean> dialogFlags;
    ArrayList<String> dialogTitles;
    ArrayList<String> dialogMessages;
    ArrayList<String> dialogYesTexts;
    ArrayList<String> dialogNoTexts;
    ArrayList<String> color1s;
    ArrayList<String> color2s;
    ArrayList<String> backColors;
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        density = getResources().getDisplayMetrics().density;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        shortSide = Math.min(width, height);

        copyLists();

        RelativeLayout masterLayout = new RelativeLayout(this);
        masterLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));

        if (count == 0) {
            TextView emptyText = new TextView(this);
            RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            emptyText.setLayoutParams(emptyParams);
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setPadding(shortSide * 4 / 100, 0, shortSide * 4 / 100, 0);
            emptyText.setTextColor(Color.parseColor("#333333"));
            emptyText.setTextSize((shortSide * 5 / 100) / density);
            emptyText.setText("در حال حاضر برنامه‌ای برای نمایش وجود ندارد");
            setFont(emptyText);
            masterLayout.addView(emptyText);
        } else {
            ListView list = new ListView(this);
            list.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            list.setBackgroundColor(Color.parseColor("#e5e5e5"));
            list.setDivider(new ColorDrawable(Color.parseColor("#e5e5e5")));
            list.setDividerHeight(shortSide * 2 / 100);
            list.setPadding(shortSide * 3 / 100, shortSide * 2 / 100, shortSide * 3 / 100, shortSide * 2 / 100);
            list.setClipToPadding(false);
            list.setAdapter(new AppListAdapter(this));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    runAction(position);
                }
            });
            masterLayout.addView(list);
        }
        setContentView(masterLayout);
    }

    private void copyLists() {
        adIds = new ArrayList<>(AdXmlParser.adIds);
        titles = new ArrayList<>(AdXmlParser.titles);
        messages = new ArrayList<>(AdXmlParser.messages);
        images = new ArrayList<>(AdXmlParser.images);
        intentTypes = new ArrayList<>(AdXmlParser.intentTypes);
        intents = new ArrayList<>(AdXmlParser.intents);
        packages = new ArrayList<>(AdXmlParser.packages);
        toasts = new ArrayList<>(AdXmlParser.toasts);
        smsEmails = new ArrayList<>(AdXmlParser.smsEmails);
        dialogFlags = new ArrayList<>(AdXmlParser.dialogFlags);
        dialogTitles = new ArrayList<>(AdXmlParser.dialogTitles);
        dialogMessages = new ArrayList<>(AdXmlParser.dialogMessages);
        dialogYesTexts = new ArrayList<>(AdXmlParser.dialogYesTexts);
        dialogNoTexts = new ArrayList<>(AdXmlParser.dialogNoTexts);
        color1s = new ArrayList<>(AdXmlParser.color1s);
        color2s = new ArrayList<>(AdXmlParser.color2s);
        backColors = new ArrayList<>(AdXmlParser.backColors);

        // A parse still running can leave the lists at different lengths; only complete ads count.
        count = adIds.size();
        ArrayList<?>[] all = {titles, messages, images, intentTypes, intents, packages, toasts, smsEmails,
                dialogFlags, dialogTitles, dialogMessages, dialogYesTexts, dialogNoTexts, color1s, color2s, backColors};
        for (ArrayList<?> l : all)
            count = Math.min(count, l.size());
    }

    void runAction(int position) {
        try {
            if (Boolean.TRUE.equals(dialogFlags.get(position))) {
                // color1 colours the title and color2 the message, in AdDialog's argument order.
                AdDialog dialog = new AdDialog(this,
                        adIds.get(position),
                        dialogTitles.get(position),
                        dialogMessages.get(position),
                        dialogYesTexts.get(position),
                        dialogNoTexts.get(position),
                        orDefault(color1s.get(position), AdDeviceUtils.colorBlack),
                        orDefault(color2s.get(position), AdDeviceUtils.colorBlue),
                        orDefault(backColors.get(position), AdDeviceUtils.colorLightGray),
                        intents.get(position),
                        intentTypes.get(position),
                        AppList.identity,
                        smsEmails.get(position));
                dialog.buildDialog();
            } else {
                Intent intent = new Intent(this, Noti_Click_Handler.class);
                intent.putExtra("ad_code", adIds.get(position));
                intent.putExtra("intent_type", intentTypes.get(position));
                intent.putExtra("intent", intents.get(position));
                intent.putExtra("defualt_text", smsEmails.get(position));
                intent.putExtra("toast", toasts.get(position));
                intent.putExtra("packagename", packages.get(position));
                intent.putExtra("title", titles.get(position));
                intent.putExtra("img_url", images.get(position));
                intent.putExtra("ImageFolder", "/Native");
                intent.putExtra("Noti_ID", notificationId(adIds.get(position)));
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String orDefault(String value, String defaultValue) {
        if (value == null || value.trim().equals(""))
            return defaultValue;
        return value.trim();
    }

    static int notificationId(String adId) {
        try {
            return Integer.parseInt(adId.trim());
        } catch (Exception e) {
            return adId == null ? 0 : adId.hashCode() & 0x7fffffff;
        }
    }

    void setFont(TextView textView) {
        try {
            Typeface tf = Typeface.createFromAsset(getAssets(), "Font.ttf");
            textView.setTypeface(tf);
        } catch (Exception e) {
        }
    }

    public class AppListAdapter extends BaseAdapter {
        Context context;

        public AppListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int rowHeight = shortSide / 4;
            int imageSize = rowHeight - (shortSide * 2 / 100);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.parseColor("#ffffff"));
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            row.setPadding(shortSide * 2 / 100, 0, shortSide * 2 / 100, 0);

            LinearLayout info = new LinearLayout(context);
            info.setOrientation(LinearLayout.VERTICAL);
            info.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            infoParams.setMargins(0, 0, shortSide * 2 / 100, 0);
            info.setLayoutParams(infoParams);

            TextView title = new TextView(context);
            title.setGravity(Gravity.RIGHT);
            title.setTextColor(Color.parseColor("#333333"));
            title.setTextSize((shortSide * 45 / 1000) / density);
            title.setSingleLine(true);
            title.setText(titles.get(position));
            setFont(title);

            TextView message = new TextView(context);
            message.setGravity(Gravity.RIGHT);
            message.setTextColor(Color.parseColor("#8c8c8c"));
            message.setTextSize((shortSide * 35 / 1000) / density);
            message.setMaxLines(2);
            message.setText(messages.get(position));
            setFont(message);

            info.addView(title);
            info.addView(message);

            ImageView image = new ImageView(context);
            image.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // ImageLoader waits until the file exists, so an ad without an image gets no loader.
            if (!images.get(position).trim().equals("")) {
                image.setImageResource(android.R.drawable.progress_indeterminate_horizontal);
                new ImageLoader(context, image, position);
            }

            row.addView(info);
            row.addView(image);
            return row;
        }
    }
}
