/*
 * Builds the ad list screen entirely in code, sized from the shorter screen side, and sends each
 * tap either to AdDialog or to the Noti_Click_Handler service. onCreate counts how many ads are
 * complete across all of AdXmlParser's parallel lists. It then shows either a centred message or a
 * ListView whose adapter reads the same lists by position. runAction and the adapter both index
 * those static lists directly, so they rely on every index below count being valid in every list.
 */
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
 * The row count is fixed in onCreate, so a download finishing later does not change the rows.
 */
public class AppListActivity extends Activity {
    /**
     * Static and refreshed in onCreate; text sizes are computed in pixels and divided by this
     * because setTextSize takes scaled units. For example, shortSide 1080 at density 3 gives
     * 1080*5/100 = 54 px, which becomes 18 for the empty message.
     */
    static float density = 1;
    int shortSide;

    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        density = getResources().getDisplayMetrics().density;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Sizes are percentages of the shorter side, so they stay the same in portrait and
        // landscape.
        shortSide = Math.min(width, height);

        count = completeAds();

        RelativeLayout masterLayout = new RelativeLayout(this);
        masterLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));

        // Zero complete ads, including when nothing has been parsed yet, shows only the fixed
        // message text.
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
            // The divider uses the background colour, so the gaps between rows look like spacing
            // rather than lines.
            list.setDivider(new ColorDrawable(Color.parseColor("#e5e5e5")));
            list.setDividerHeight(shortSide * 2 / 100);
            list.setPadding(shortSide * 3 / 100, shortSide * 2 / 100, shortSide * 3 / 100, shortSide * 2 / 100);
            // With clipping off, rows scroll through the padding instead of being cut at its edge.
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

    // A parse still running can leave the lists at different lengths; only complete ads count.
    private static int completeAds() {
        ArrayList<?>[] all = {AdXmlParser.adIds, AdXmlParser.titles, AdXmlParser.messages, AdXmlParser.images,
                AdXmlParser.intentTypes, AdXmlParser.intents, AdXmlParser.packages, AdXmlParser.toasts,
                AdXmlParser.smsEmails, AdXmlParser.dialogFlags, AdXmlParser.dialogTitles, AdXmlParser.dialogMessages,
                AdXmlParser.dialogYesTexts, AdXmlParser.dialogNoTexts, AdXmlParser.color1s, AdXmlParser.color2s,
                AdXmlParser.backColors};
        // Takes the minimum size over all seventeen lists; titles holding 5 entries while
        // backColors holds 3 gives 3, so only the first three ads are shown.
        int shortest = Integer.MAX_VALUE;
        for (ArrayList<?> list : all)
            shortest = Math.min(shortest, list.size());
        return shortest;
    }

    void runAction(int position) {
        try {
            // Boolean.TRUE.equals is false for a null or non-Boolean entry, so such ads take the
            // service path.
            if (Boolean.TRUE.equals(AdXmlParser.dialogFlags.get(position))) {
                // color1 colours the title and color2 the message, in AdDialog's argument order.
                AdDialog dialog = new AdDialog(this,
                        AdXmlParser.adIds.get(position),
                        AdXmlParser.dialogTitles.get(position),
                        AdXmlParser.dialogMessages.get(position),
                        AdXmlParser.dialogYesTexts.get(position),
                        AdXmlParser.dialogNoTexts.get(position),
                        orDefault(AdXmlParser.color1s.get(position), AdDeviceUtils.colorBlack),
                        orDefault(AdXmlParser.color2s.get(position), AdDeviceUtils.colorBlue),
                        orDefault(AdXmlParser.backColors.get(position), AdDeviceUtils.colorLightGray),
                        AdXmlParser.intents.get(position),
                        AdXmlParser.intentTypes.get(position),
                        AppList.identity,
                        AdXmlParser.smsEmails.get(position));
                dialog.buildDialog();
            } else {
                // Without a dialog, the tap goes to the Noti_Click_Handler service with the same
                // extra keys the notification path uses, but with the image folder fixed to
                // "/Native" and a fixed small icon name.
                Intent intent = new Intent(this, Noti_Click_Handler.class);
                intent.putExtra("ad_code", AdXmlParser.adIds.get(position));
                intent.putExtra("intent_type", AdXmlParser.intentTypes.get(position));
                intent.putExtra("intent", AdXmlParser.intents.get(position));
                intent.putExtra("defualt_text", AdXmlParser.smsEmails.get(position));
                intent.putExtra("toast", AdXmlParser.toasts.get(position));
                intent.putExtra("packagename", AdXmlParser.packages.get(position));
                intent.putExtra("title", AdXmlParser.titles.get(position));
                intent.putExtra("img_url", AdXmlParser.images.get(position));
                intent.putExtra("ImageFolder", "/Native");
                intent.putExtra("smallIcon_name", "noti_icons_1");
                // Derived from the ad id by the same rule as Noti_Queue, so a tap here and a
                // notification for the same ad use the same id.
                intent.putExtra("Noti_ID", notificationId(AdXmlParser.adIds.get(position)));
                startService(intent);
            }
        } catch (Exception e) {
            // Any failure while reading the lists or building the dialog or intent is only
            // printed, so the tap does nothing visible.
            e.printStackTrace();
        }
    }

    /**
     * Null, empty or whitespace-only values give the default; anything else is trimmed, so "
     * #ff0000 " becomes "#ff0000".
     */
    static String orDefault(String value, String defaultValue) {
        if (value == null || value.trim().equals(""))
            return defaultValue;
        return value.trim();
    }

    /**
     * A numeric id is used after trimming, so " 42 " gives 42 and "-3" stays -3. A non-numeric id
     * uses its hash with the sign bit cleared, so that result is never negative. A null id makes
     * trim throw and gives 0.
     */
    static int notificationId(String adId) {
        try {
            return Integer.parseInt(adId.trim());
        } catch (Exception e) {
            return adId == null ? 0 : adId.hashCode() & 0x7fffffff;
        }
    }

    /**
     * The font is loaded from assets on every call; when Font.ttf is missing, the exception is
     * ignored and the default typeface stays.
     */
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
            // Uses the count taken in onCreate, not the current list sizes, so rows never index
            // past the ads that were complete then.
            return count;
        }

        @Override
        public Object getItem(int position) {
            return AdXmlParser.titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is a quarter of the short side and the square image is 2% of the short side
            // smaller; shortSide 1000 gives 250-pixel rows and 230-pixel images.
            int rowHeight = shortSide / 4;
            int imageSize = rowHeight - (shortSide * 2 / 100);

            // convertView is not reused: every call builds a new row and, for ads with an image, a
            // new ImageLoader.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.parseColor("#ffffff"));
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            row.setPadding(shortSide * 2 / 100, 0, shortSide * 2 / 100, 0);

            LinearLayout info = new LinearLayout(context);
            info.setOrientation(LinearLayout.VERTICAL);
            info.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Zero width with weight 1 lets the text column take all the width the fixed-size
            // image leaves.
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            infoParams.setMargins(0, 0, shortSide * 2 / 100, 0);
            info.setLayoutParams(infoParams);

            TextView title = new TextView(context);
            title.setGravity(Gravity.RIGHT);
            title.setTextColor(Color.parseColor("#333333"));
            title.setTextSize((shortSide * 45 / 1000) / density);
            title.setSingleLine(true);
            title.setText(AdXmlParser.titles.get(position));
            setFont(title);

            TextView message = new TextView(context);
            message.setGravity(Gravity.RIGHT);
            message.setTextColor(Color.parseColor("#8c8c8c"));
            message.setTextSize((shortSide * 35 / 1000) / density);
            message.setMaxLines(2);
            message.setText(AdXmlParser.messages.get(position));
            setFont(message);

            info.addView(title);
            info.addView(message);

            ImageView image = new ImageView(context);
            image.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // ImageLoader waits until the file exists, so an ad without an image gets no loader.
            if (!AdXmlParser.images.get(position).trim().equals("")) {
                // A system progress drawable fills the square first.
                image.setImageResource(android.R.drawable.progress_indeterminate_horizontal);
                new ImageLoader(context, image, position);
            }

            // The image is added after the text column, so it ends the row.
            row.addView(info);
            row.addView(image);
            return row;
        }
    }
}
