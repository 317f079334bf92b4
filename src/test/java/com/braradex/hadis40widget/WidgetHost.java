/*
 * Makes AppWidgetManager calls that Robolectric would otherwise drop take effect, by swapping the
 * manager's service for a dynamic proxy. The proxy matches each call by method name and reads
 * fixed argument positions. A provider-wide update is turned into one updateAppWidget per widget
 * id of that provider. A partial update is reapplied onto each widget's current host view. A list
 * refresh is appended to the caller's list. Every call, handled or not, returns null.
 */
package com.braradex.hadis40widget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import com.android.internal.appwidget.IAppWidgetService;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the widget host service that Robolectric leaves out: updates by provider reach every
 * widget of it, partial updates are applied onto the shown views (the last full update stays what a
 * rebuilt view shows), and list refreshes are recorded as "[ids]:viewId".
 */
final class WidgetHost {
    /**
     * Must run before the code under test touches the manager. The notified list belongs to the
     * caller and is appended to in call order.
     */
    static void install(AppWidgetManager awm, List<String> notified) {
        ReflectionHelpers.setField(awm, "mService", Proxy.newProxyInstance(
                IAppWidgetService.class.getClassLoader(), new Class<?>[] {IAppWidgetService.class},
                (proxy, m, args) -> {
                    // Argument positions used here: the provider update takes the component at 0
                    // and views at 1; the partial update takes ids at 1 and views at 2; the list
                    // refresh takes ids at 1 and the list view id at 2.
                    if (m.getName().equals("updateAppWidgetProvider"))
                        for (int id : awm.getAppWidgetIds((ComponentName) args[0]))
                            awm.updateAppWidget(id, (RemoteViews) args[1]);
                    else if (m.getName().equals("partiallyUpdateAppWidgetIds"))
                        for (int id : (int[]) args[1])
                            ((RemoteViews) args[2]).reapply(RuntimeEnvironment.getApplication(), shadowOf(awm).getViewFor(id));
                    else if (m.getName().equals("notifyAppWidgetViewDataChanged"))
                        notified.add(Arrays.toString((int[]) args[1]) + ":" + args[2]);
                    return null;
                }));
    }
}
