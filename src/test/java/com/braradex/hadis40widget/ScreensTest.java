/*
 * Drives the app's real activities under Robolectric against the real DBHelper. Each case checks
 * what a screen lists, which intent a click starts, how favourite icons and the database change
 * together, and that pressing back refreshes the home-screen widget. setUp runs before every case:
 * it starts TestAdServer, clears the static NamesList.applist, opens the database and calls
 * WidgetHost.install. The row ids the cases use (1, 2, 3) follow the order of their insertAye
 * calls.
 */
package com.braradex.hadis40widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelrovan.TestAdServer;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The app's screens: names list, entries of one name, favourites, one entry, help. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Context context;
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        TestAdServer.start();
        // A static field, cleared so that one case's value cannot reach the next.
        NamesList.applist = null;
        context = RuntimeEnvironment.getApplication();
        db = new DBHelper(context);
        WidgetHost.install(AppWidgetManager.getInstance(context), new ArrayList<String>());
    }

    @Test
    public void namesListImportsOnceListsEachNameAndOpensScreens() {
        NamesList activity = Robolectric.buildActivity(NamesList.class).setup().get();
        // The first launch imports seven rows into the sooreha table and stores "EXT" under
        // ext_db.
        assertEquals(7, db.numberOfRows("sooreha"));
        assertEquals("EXT", NamesList.shared.getString("ext_db", null));
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        // The names expected in adapter order, compared verbatim.
        String[] names = {"نمونه یکم", "نمونه دوم", "نمونه سوم"};
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < 3; i++)
            assertEquals(names[i], ((TextView) adapter.getView(i, null, list).findViewById(R.id.textView2)).getText().toString());

        // Clicking position 1 must start AllAyeOfSooreh with that row's name as the sooreh extra.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        // getNextStartedActivity removes the intent it returns, so each later click() sees only
        // its own intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllAyeOfSooreh.class.getName(), started.getComponent().getClassName());
        assertEquals(names[1], started.getStringExtra("sooreh"));

        click(activity, R.id.btnhelp, HelpActivity.class.getName());
        click(activity, R.id.btnfavlist, FavList.class.getName());
        // Targets outside this package are compared by class name.
        click(activity, R.id.btnapplist, "com.pelrovan.list.AppListActivity");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnvideolist).getVisibility());
        click(activity, R.id.btnvideolist, "com.pelrovan.video_list.MainActivity");

        // A second launch must not import again: the count stays 7 instead of 14.
        NamesList again = Robolectric.buildActivity(NamesList.class).setup().get();
        assertEquals(7, db.numberOfRows("sooreha"));
        assertEquals(3, again.getListView().getAdapter().getCount());
    }

    @Test
    public void namesListImportRunsAgainAfterAFailedFirstLaunch() {
        // A directory at the database's path makes the first launch fail with an Error.
        File blocker = context.getDatabasePath("sooreha");
        assertTrue(blocker.mkdirs());
        assertThrows(Error.class, () -> Robolectric.buildActivity(NamesList.class).setup());
        assertTrue(blocker.delete());
        Robolectric.buildActivity(NamesList.class).setup();
        // Once the blocker is removed, the next launch must still import, so a failed first launch
        // is not counted as done.
        assertEquals(7, db.numberOfRows("sooreha"));
    }

    @Test
    public void otherTablesTakeAndGiveTheirRows() {
        // One insert into each of the other tables, each read back through its own query.
        db.insertWeeks("w", "n", "wd", "p", "u", "f", 1);
        db.insertMonth("m", "n", "md", "p", "u", 2);
        db.insertYear("y", "yd", 5);
        db.insertNames("x", "me", "r", "g", 9);
        assertTrue(db.if_row_is_in_db("weeks", "w", "n", "wd"));
        assertEquals("md", db.main_display("month", "m", "n"));
        assertEquals("yd", db.display_text("year", "y"));
        assertEquals(9, db.Id_of_name_in_db());
        // Only checks that the cursor can be obtained and closed.
        db.getData(1).close();
    }

    @Test
    public void allAyeShowsOneNameTogglesFavsAndBackRefreshesWidget() {
        // Rows 1 and 3 belong to A, and row 3 starts as a favourite (last argument 1). Row 2
        // belongs to B and must not appear on A's screen.
        db.insertAye("A", 1, "a1", "m1", 0);
        db.insertAye("B", 1, "b1", "n1", 0);
        db.insertAye("A", 2, "a2", "m2", 1);
        // The widget follows the row stored under "id", here row 1.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("id", 1).commit();
        int widget = createWidget();
        AllAyeOfSooreh activity = Robolectric.buildActivity(AllAyeOfSooreh.class,
                new Intent(context, AllAyeOfSooreh.class).putExtra("sooreh", "A")).setup().get();
        ListView list = activity.getListView();
        // Only A's two rows are listed.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        View faved = list.getAdapter().getView(1, null, list);
        assertEquals("a1", ((TextView) row.findViewById(R.id.txtaye)).getText().toString());
        assertEquals("m2", ((TextView) faved.findViewById(R.id.txtmani)).getText().toString());
        assertEquals(R.drawable.faved, imageRes(faved.findViewById(R.id.imgfavcom)));

        ImageView icon = row.findViewById(R.id.imgfavcom);
        assertEquals(R.drawable.fav, imageRes(icon));
        // Row 1 becomes a favourite in the database, and its icon switches to faved.
        icon.performClick();
        assertEquals(1, db.check_fav(1));
        assertEquals(R.drawable.faved, imageRes(icon));
        icon = faved.findViewById(R.id.imgfavcom);
        // Row 3 stops being a favourite, and its icon switches back.
        icon.performClick();
        assertEquals(0, db.check_fav(3));
        assertEquals(R.drawable.fav, imageRes(icon));

        // Row 1, which the widget shows, is now a favourite, so the widget must display faved.
        assertWidgetFavAfterBack(activity, widget, R.drawable.faved);
    }

    @Test
    public void favListRemovesOpensTextAndBackRefreshesWidget() {
        // Rows 1 and 3 are favourites, and the widget follows row 3.
        db.insertAye("A", 1, "a1", "m1", 1);
        db.insertAye("A", 2, "a2", "m2", 0);
        db.insertAye("B", 1, "b1", "n1", 1);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("id", 3).commit();
        int widget = createWidget();
        FavList activity = Robolectric.buildActivity(FavList.class).setup().get();
        // No empty-list toast while favourites exist.
        assertEquals(0, ShadowToast.shownToastCount());
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());

        // Removing the first entry clears row 1's favourite and shrinks the list to one.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgfaved).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, db.check_fav(1));

        // The remaining entry is row 3, opened in MyTextClass with both its texts as extras.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyTextClass.class.getName(), started.getComponent().getClassName());
        assertEquals("b1", started.getStringExtra("aye"));
        assertEquals("n1", started.getStringExtra("mani"));

        // Row 3 is still a favourite, so the widget must keep showing faved.
        assertWidgetFavAfterBack(activity, widget, R.drawable.faved);
    }

    @Test
    public void emptyFavListToastsOnce() {
        // On an empty database the list is empty, and exactly one toast is shown with the expected
        // text verbatim.
        FavList activity = Robolectric.buildActivity(FavList.class).setup().get();
        assertEquals(0, activity.getListView().getAdapter().getCount());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("در حال حاضر لیست علاقه مندی های شما خالی می باشد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textScreenShowsAndSharesBothTexts() {
        MyTextClass activity = Robolectric.buildActivity(MyTextClass.class,
                new Intent(context, MyTextClass.class).putExtra("aye", "aa").putExtra("mani", "mm")).setup().get();
        assertEquals("aa", ((TextView) activity.findViewById(R.id.txtselectedaye)).getText().toString());
        assertEquals("mm", ((TextView) activity.findViewById(R.id.txtselectedmani)).getText().toString());
        activity.findViewById(R.id.imgshare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("aa\nmm", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpShowsHelpText() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help text is the first child of the content view's first child.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    /**
     * Clicks the view and checks the class name of the activity it started.
     */
    private void click(Activity activity, int id, String target) {
        activity.findViewById(id).performClick();
        assertEquals(target, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private int createWidget() {
        // Creates a widget through the shadow with the app's provider and layout, and returns its
        // id.
        return shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(ExampleAppWidgetProvider.class, R.layout.widgetlayout);
    }

    /**
     * Back must finish the screen and update the widget's favourite icon to expected.
     */
    private void assertWidgetFavAfterBack(Activity activity, int widget, int expected) {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(context));
        assertEquals(expected, imageRes(manager.getViewFor(widget).findViewById(R.id.imgfav)));
        // Only the icon was merged in: a rebuilt widget keeps its buttons.
        manager.reconstructWidgetViewAsIfPhoneWasRotated(widget);
        assertTrue(manager.getViewFor(widget).findViewById(R.id.imgfav).hasOnClickListeners());
    }

    private static int imageRes(View image) {
        // getCreatedFromResId tells which drawable resource the image was built from.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
