/*
 * Turns a reminder broadcast into a notification. It reads the event name and id from the intent,
 * makes sure the reminder channel exists on Android 8 and later, and posts a notification whose
 * tap starts SplashActivity the way a launcher would. The event id keys both the notification and
 * its tap intent.
 */
package countdown.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Fires at an event's reminder time, as set by DataBaseHelper.getEventList and
 * EditEventActivity.updateEvent (data "timer:<eventId>", extra "event_name"). Shows a notification
 * naming the event that opens the app when tapped; each event has its own notification.
 */
public class EventBroadcastReceiver extends BroadcastReceiver
{
    public static final String CHANNEL_ID = "event_reminder";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The phrase may come in its stored form, where each apostrophe is "/-/".
        String eventName = intent.getStringExtra("event_name");
        if (eventName != null && eventName.contains("/-/"))
        {
            eventName = eventName.replace("/-/", "\'");
        }
        int eventId = 0;
        Uri data = intent.getData();
        if (data != null)
        {
            // The part after the scheme is the id, so "timer:42" gives 42. Without data the id
            // stays 0, and a non-numeric part throws NumberFormatException.
            eventId = Integer.parseInt(data.getSchemeSpecificPart());
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists leaves that channel unchanged, so doing
            // it on every broadcast adds nothing new.
            notificationManager.createNotificationChannel(channel);
        }

        Intent openIntent = new Intent(context, SplashActivity.class);
        openIntent.setAction(Intent.ACTION_MAIN);
        openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A receiver has no activity task, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the event id as the request code gives each event its own pending intent;
        // FLAG_UPDATE_CURRENT refreshes one already made for the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, eventId, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(eventName)
                .setContentText(context.getString(R.string.reminder_notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationManager.notify(eventId, builder.build());
    }
}
