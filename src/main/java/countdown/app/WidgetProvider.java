/*
 * Draws every home-screen widget from the event copy saved for it. onUpdate reads that copy, or
 * falls back to the first event in the shared list and saves it. It then fills a new RemoteViews
 * through CountDownUtils.updateTimer, adds the tap target through setTap and hands the views to
 * the AppWidgetManager. onDeleted removes the per-widget key so the saved copy does not outlive
 * its widget.
 */
package countdown.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import countdown.app.models.CountDownEventModel;
import countdown.app.utils.CountDownUtils;

/**
 * Home-screen widget. Each widget shows the event saved for it under "widget_<id>" in
 * CountDownPreference; a new widget gets the first event. Tapping a widget opens MainActivity
 * on its event with the "widget_id" extra.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            CountDownEventModel model = CountDownUtils.getSelectedWidgetPreference(widgetId, context);
            // The widget shows a copy decoded from the preferences, not the live list entry, so a
            // change to the event reaches the widget only when a new copy is saved.
            if (model == null) {
                // get(0) throws on an empty list, so the event list must be loaded before an
                // update for a new widget arrives.
                model = CountDownUtils.getEventList().get(0);
                CountDownUtils.saveWidgetPreference(widgetId, model, context);
            }
            // A fresh RemoteViews on every pass, so the click target is set on it again before the
            // update.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            CountDownUtils.updateTimer(model, remoteViews, context);
            setTap(widgetId, remoteViews, context);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * Lets a tap on the widget open MainActivity with its "widget_id" extra. The system keeps the
     * last RemoteViews given as the widget's whole content, so every redraw of a widget sets this.
     */
    public static void setTap(int widgetId, RemoteViews remoteViews, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("widget_id", widgetId);
        // The widget id as request code keeps one PendingIntent, with its own extra, per widget.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.timer_relativelayout, pendingIntent);
    }

    /**
     * Drops the event saved for each removed widget.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            // This key repeats CountDownUtils' file name and "widget_" prefix by hand; both places
            // must change together.
            context.getSharedPreferences("CountDownPreference", Context.MODE_PRIVATE).edit()
                    .remove("widget_" + widgetId).apply();
        }
    }
}
