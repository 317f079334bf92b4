/*
 * Drives the home-screen widget through broadcasts to its provider and reads the results back from
 * the host views that Robolectric's shadow AppWidgetManager keeps. WidgetHost captures the
 * provider's partial updates and list refreshes. setUp seeds three entries and installs that host.
 * Each test then writes the stored "id" and "mode" preferences, sends actions or starts the
 * services, and checks preferences, favourite flags, icons, texts and the list's row. Every send
 * idles the main looper, so the broadcast has been handled before the next assertion.
 */
package com.braradex.hadis40widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget: provider, list row, buttons, row tap, alarm service and MyService. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * One day in milliseconds (86,400,000), the repeat interval expected of the daily service
     * alarm.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;
    private SharedPreferences sp;
    private AppWidgetManager awm;
    private DBHelper db;
    /** notifyAppWidgetViewDataChanged calls as "[ids]:viewId". */
    private final List<String> notified = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tests rely on these rows getting ids 1, 2 and 3 in insertion order. prefs(2, …)
        // shows aye-a2, prefs(3, …) shows Beta 7, and only id 2 is stored with fav 1, so it alone
        // shows the "faved" icon.
        db = new DBHelper(app);
        db.insertAye("Alpha", 1, "aye-a1", "mani-a1", 0);
        db.insertAye("Alpha", 2, "aye-a2", "mani-a2", 1);
        db.insertAye("Beta", 7, "aye-b7", "mani-b7", 0);
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        // translate is static and outlives a test, so it is reset here. Tests set it to "old" to
        // see whether an action clears it.
        LoremActivity.translate = null;
        awm = AppWidgetManager.getInstance(app);
        // Installed after getInstance so every provider call made later in the test goes through
        // the proxy.
        WidgetHost.install(awm, notified);
    }

    @Test
    public void enableStoresDefaultModesOnlyOnce() {
        send(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        assertEquals("done", sp.getString("first", null));
        assertEquals("arabic", sp.getString("mode", null));
        assertEquals("arabic", sp.getString("change_mode", null));

        // Simulates a user change between the two enable broadcasts. The second broadcast must
        // leave these values alone, because "first" is already "done".
        sp.edit().putString("mode", "persian").putString("change_mode", "persian").commit();
        send(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        assertEquals("persian", sp.getString("mode", null));
        assertEquals("persian", sp.getString("change_mode", null));
    }

    @Test
    public void updateBuildsListButtonsAndDailyServiceAlarm() {
        // Set before the widget exists, so the list factory run by addWidget yields entry 2's
        // Arabic text.
        prefs(2, "arabic");
        int w = addWidget();
        assertEquals("aye-a2", row(w));

        int[] buttons = {R.id.imgfav, R.id.txttext, R.id.imgfavlist, R.id.imgmode,
                R.id.imgprevious, R.id.imgnext, R.id.imgall};
        String[] actions = {ExampleAppWidgetProvider.ACTION_WIDGET_FAV,
                ExampleAppWidgetProvider.ACTION_WIDGET_TEXT, ExampleAppWidgetProvider.ACTION_WIDGET_FAVLIST,
                ExampleAppWidgetProvider.ACTION_WIDGET_MODE, ExampleAppWidgetProvider.ACTION_WIDGET_PREVIOUS,
                ExampleAppWidgetProvider.ACTION_WIDGET_NEXT, ExampleAppWidgetProvider.ACTION_WIDGET_ALL};
        for (int i = 0; i < buttons.length; i++) {
            // Clearing first makes index 0 the broadcast that this click sent.
            shadowOf(app).clearBroadcastIntents();
            view(w).findViewById(buttons[i]).performClick();
            idle();
            Intent sent = shadowOf(app).getBroadcastIntents().get(0);
            assertEquals(actions[i], sent.getAction());
            assertEquals(ExampleAppWidgetProvider.class.getName(), sent.getComponent().getClassName());
        }
        // The last click (ALL) reached the provider, which opened the names list.
        assertEquals(NamesList.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        // One run due now, then one a day.
        assertEquals(2, alarms.size());
        long now = System.currentTimeMillis();
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC, alarm.type);
            // A one-shot alarm (interval 0) must be due now and a repeating one a DAY from now.
            // The 60,000 ms delta allows for time spent since scheduling.
            assertEquals(alarm.interval == 0 ? 0 : DAY, alarm.triggerAtTime - now, 60000);
            assertTrue(shadowOf(alarm.operation).isService());
            assertEquals(WidgetService.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // This pairs with the per-alarm check: a one-shot plus a daily repeat gives intervals of 0
        // + DAY.
        assertEquals(DAY, alarms.get(0).interval + alarms.get(1).interval);
    }

    @Test
    public void rowShowsStoredEntryInModeAndSetsHeader() {
        // The widget is added before prefs change, so factoryRow shows the factory reading the
        // preferences at getViewAt time. The "x" below shows that it rewrites change_mode to the
        // mode.
        int w = addWidget();
        prefs(3, "persian");
        sp.edit().putString("change_mode", "x").commit();
        assertEquals("mani-b7", factoryRow(w));
        // The header is built as name, the Arabic comma, then number. It reaches the host view
        // through a partial update.
        assertEquals("Beta،7", text(w, R.id.txtaddress));
        assertEquals(drawable("fav"), icon(w, R.id.imgfav));
        assertEquals(drawable("persian_icon"), icon(w, R.id.imgmode));
        assertEquals("persian", sp.getString("change_mode", null));

        prefs(2, "arabic");
        assertEquals("aye-a2", factoryRow(w));
        assertEquals("Alpha،2", text(w, R.id.txtaddress));
        assertEquals(drawable("faved"), icon(w, R.id.imgfav));
        assertEquals(drawable("arab_icon"), icon(w, R.id.imgmode));
        assertEquals("arabic", sp.getString("change_mode", null));
    }

    @Test
    public void favAndTextButtonsToggle() {
        int w = addWidget();
        prefs(1, "arabic");
        // FAV flips the stored entry's fav flag, here id 1 going 0 → 1 → 0, and the icon follows
        // each flip.
        send(ExampleAppWidgetProvider.ACTION_WIDGET_FAV);
        assertEquals(1, db.check_fav(1));
        assertEquals(drawable("faved"), icon(w, R.id.imgfav));
        send(ExampleAppWidgetProvider.ACTION_WIDGET_FAV);
        assertEquals(0, db.check_fav(1));
        assertEquals(drawable("fav"), icon(w, R.id.imgfav));

        // TEXT alternates change_mode between arabic and persian. The text line shows the entry's
        // mani or aye to match.
        send(ExampleAppWidgetProvider.ACTION_WIDGET_TEXT);
        assertEquals("persian", sp.getString("change_mode", null));
        assertEquals("mani-a1", text(w, R.id.txttext));
        send(ExampleAppWidgetProvider.ACTION_WIDGET_TEXT);
        assertEquals("arabic", sp.getString("change_mode", null));
        assertEquals("aye-a1", text(w, R.id.txttext));
        // The taps merged their views: a rebuilt widget keeps its buttons.
        shadowOf(awm).reconstructWidgetViewAsIfPhoneWasRotated(w);
        assertTrue(view(w).findViewById(R.id.imgfav).hasOnClickListeners());
    }

    @Test
    public void modeButtonSwitchesModeWithToastAndRefreshesList() {
        int w = addWidget();
        prefs(1, "arabic");
        // Set so the assertion below proves that MODE clears it.
        LoremActivity.translate = "old";
        send(ExampleAppWidgetProvider.ACTION_WIDGET_MODE);
        assertEquals("persian", sp.getString("mode", null));
        assertEquals(drawable("persian_icon"), icon(w, R.id.imgmode));
        assertEquals("تغییر به حالت فارسی", ShadowToast.getTextOfLatestToast());
        assertNull(LoremActivity.translate);
        // Exactly one list refresh, aimed at this widget's R.id.words list.
        assertEquals(List.of("[" + w + "]:" + R.id.words), notified);
        assertEquals("mani-a1", row(w));

        send(ExampleAppWidgetProvider.ACTION_WIDGET_MODE);
        assertEquals("arabic", sp.getString("mode", null));
        assertEquals(drawable("arab_icon"), icon(w, R.id.imgmode));
        assertEquals("تغییر به حالت عربی", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextAndPreviousMoveStoredIdWithinTable() {
        int w = addWidget();
        prefs(1, "arabic");
        String next = ExampleAppWidgetProvider.ACTION_WIDGET_NEXT;
        String prev = ExampleAppWidgetProvider.ACTION_WIDGET_PREVIOUS;
        // Trace from id 1: next → 2, next → 3, next stays at 3 (the last row), prev → 2, prev → 1,
        // prev stays at 1 (the first row).
        String[] steps = {next, next, next, prev, prev, prev};
        int[] ids = {2, 3, 3, 2, 1, 1};
        for (int i = 0; i < steps.length; i++) {
            LoremActivity.translate = "old";
            send(steps[i]);
            assertEquals(steps[i] + " #" + i, ids[i], sp.getInt("id", 0));
            assertNull(LoremActivity.translate);
        }
        // One list refresh per step, including the two steps that did not move the id.
        assertEquals(steps.length, notified.size());
        // Persian mode with the text line toggled to Persian: next and previous push their entry's mani.
        send(ExampleAppWidgetProvider.ACTION_WIDGET_MODE);
        // Persian text toggled on, so txttext shows mani before the next/previous checks.
        send(ExampleAppWidgetProvider.ACTION_WIDGET_TEXT);
        assertEquals("mani-a1", text(w, R.id.txttext));
        send(next);
        assertEquals("mani-a2", text(w, R.id.txttext));
        assertEquals("Alpha،2", text(w, R.id.txtaddress));
        assertEquals(drawable("faved"), icon(w, R.id.imgfav));
        assertEquals("mani-a2", row(w));
        send(prev);
        assertEquals("mani-a1", text(w, R.id.txttext));
        assertEquals("Alpha،1", text(w, R.id.txtaddress));
        assertEquals(drawable("fav"), icon(w, R.id.imgfav));
    }

    /**
     * No widget is needed: these actions only start activities.
     */
    @Test
    public void favListAndAllButtonsOpenTheirScreens() {
        send(ExampleAppWidgetProvider.ACTION_WIDGET_FAVLIST);
        assertStarted(FavList.class);
        send(ExampleAppWidgetProvider.ACTION_WIDGET_ALL);
        assertStarted(NamesList.class);
    }

    @Test
    public void rowTapTogglesTranslationRefreshesAndFinishes() {
        int w = addWidget();
        prefs(2, "arabic");
        // setup() runs the activity through create, start and resume, and it is already finishing
        // by then. This first run flips change_mode from arabic to persian, stores entry 2's mani
        // in translate, and refreshes the list.
        assertTrue(Robolectric.buildActivity(LoremActivity.class).setup().get().isFinishing());
        assertEquals("persian", sp.getString("change_mode", null));
        assertEquals("mani-a2", LoremActivity.translate);
        assertEquals(List.of("[" + w + "]:" + R.id.words), notified);
        assertEquals("mani-a2", row(w));

        // A second run flips change_mode back, and the list row returns to the Arabic text.
        Robolectric.buildActivity(LoremActivity.class).setup();
        assertEquals("arabic", sp.getString("change_mode", null));
        assertEquals("aye-a2", row(w));
    }

    @Test
    public void alarmServiceStoresRandomTableId() {
        // Deleting id 1 leaves ids 2 and 3. Thirty runs with distinct start ids must store only
        // those two ids, and over that many draws both are expected to appear.
        db.deleteAye(1);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            LoremActivity.translate = "old";
            Robolectric.buildService(WidgetService.class, new Intent(app, WidgetService.class))
                    .create().startCommand(0, i + 1);
            seen.add(sp.getInt("id", 0));
            assertNull(LoremActivity.translate);
        }
        assertEquals(Set.of(2, 3), seen);
    }

    @Test
    public void myServicePushesRandomEntryToEveryWidget() {
        // Two widgets made without addWidget's host view or update broadcast. Only the service's
        // own updates fill them.
        int[] widgets = shadowOf(awm).createWidgets(ExampleAppWidgetProvider.class, R.layout.widgetlayout, 2);
        // Persian mode, so the pushed text line is expected to be the entry's mani.
        sp.edit().putString("mode", "persian").commit();
        LoremActivity.translate = "old";
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        int id = sp.getInt("id", 0);
        // The pick is random, so the test checks membership and then reads whichever entry was
        // stored.
        assertTrue(db.getAllIds().contains(id));
        General entry = db.get_aye(id);
        for (int w : widgets) {
            assertEquals(entry.getMani(), text(w, R.id.txttext));
            assertEquals(entry.getName() + "،" + entry.getNumber(), text(w, R.id.txtaddress));
            assertEquals(drawable(entry.getFav() == 1 ? "faved" : "fav"), icon(w, R.id.imgfav));
        }
        assertEquals("persian", sp.getString("change_mode", null));
        assertEquals(entry.getMani(), factoryRow(widgets[0]));
        // Listeners survive a rebuild only if the service sent a full update, fanned out by
        // WidgetHost, and not just a partial one.
        shadowOf(awm).reconstructWidgetViewAsIfPhoneWasRotated(widgets[0]);
        assertTrue(view(widgets[0]).findViewById(R.id.imgnext).hasOnClickListeners());
    }

    /**
     * Adds a widget (onUpdate), puts its view in an AppWidgetHostView, where alone RemoteViews sets a
     * list's remote adapter, and lets the system's update broadcast re-run onUpdate on it.
     */
    private int addWidget() {
        // createWidget runs the provider's onUpdate for the new id.
        int w = shadowOf(awm).createWidget(ExampleAppWidgetProvider.class, R.layout.widgetlayout);
        new AppWidgetHostView(app).addView(view(w));
        // Targets the provider class with this one id in EXTRA_APPWIDGET_IDS, so onUpdate runs
        // again with the view now in a host.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, ExampleAppWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {w}));
        idle();
        return w;
    }

    /**
     * mode and change_mode are set alike, so tests start from matching states.
     */
    private void prefs(int id, String mode) {
        sp.edit().putInt("id", id).putString("mode", mode).putString("change_mode", mode).commit();
    }

    private void send(String action) {
        // An explicit component, so the broadcast reaches the provider whatever the action.
        app.sendBroadcast(new Intent(app, ExampleAppWidgetProvider.class).setAction(action));
        idle();
    }

    private void assertStarted(Class<?> activity) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private View view(int w) {
        return shadowOf(awm).getViewFor(w);
    }

    /** The row the widget's list shows, through its remote adapter (WidgetService's factory). */
    private String row(int w) {
        ListView list = view(w).findViewById(R.id.words);
        // Position 0: the list shows a single row, the stored entry.
        return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
    }

    private String factoryRow(int w) {
        // A fresh service whose factory is asked directly, bypassing the host list. Applying the
        // row's RemoteViews into a FrameLayout parent inflates it so its text can be read.
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        RemoteViews row = service.onGetViewFactory(new Intent()
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, w)).getViewAt(0);
        return ((TextView) row.apply(app, new FrameLayout(app))).getText().toString();
    }

    private String text(int w, int id) {
        return ((TextView) view(w).findViewById(id)).getText().toString();
    }

    private int icon(int w, int id) {
        // Icons are compared by the resource id their drawable was created from.
        return shadowOf(((ImageView) view(w).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int drawable(String name) {
        // Resolves a drawable by name at runtime. getIdentifier gives 0 for an unknown name, which
        // would make a comparison fail.
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    private void idle() {
        // Runs everything posted to the main looper, including broadcast delivery and click
        // handling.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
