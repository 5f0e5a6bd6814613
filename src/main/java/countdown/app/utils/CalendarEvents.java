/*
 * Connects the device calendar provider with the app's countdown events. readCalendarEvents reads
 * one month of calendar events, takes the first reminder of each, and groups them by their
 * dd/MM/yyyy start date in a static map that each permitted call replaces. addCalenderEvent writes
 * a countdown model to the calendar: it updates the linked row when the model already has a
 * calendar event id, and otherwise inserts a new row and stores the new id in the app database and
 * the model. updateExitEventFromCalendar copies titles and start times of linked calendar events
 * into the database and the in-memory list, and deletes events the calendar no longer returns. It
 * then sets MainActivity.isUpdateRequired and calls FragmentDrawer.updateDrawer.
 */
package countdown.app.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;

import countdown.app.MainActivity;
import countdown.app.fragments.FragmentDrawer;
import countdown.app.models.CalendarEventModel;
import countdown.app.models.CountDownEventModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CalendarEvents {

    /**
     * Holds the map from the last readCalendarEvents call that had permission. It is null until
     * that first call, so a caller without permission gets the previous result or null.
     */
    private static Map<String, List<CalendarEventModel>> mCalendarEventMap = null;

    /**
     * Month uses Calendar's zero-based numbering, so 0 is January and 11 is December. Keys in the
     * result are start dates formatted by getDate, and each list holds that day's events.
     */
    @SuppressWarnings("MissingPermission")
    public static Map<String, List<CalendarEventModel>> readCalendarEvents(Context context, int year, int month) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            CountDownUtils.v("Year : " + year + "\tMonth : " + month);
            // Each permitted call builds a new map rather than clearing the old one, so a map
            // returned earlier keeps its contents.
            mCalendarEventMap = new HashMap<>();
            // The order of these columns fixes the cursor indexes 0 to 4 read in the loop below.
            final String[] EVENT_PROJECTION = new String[]{
                    CalendarContract.Events._ID,                           // 0
                    CalendarContract.Events.TITLE,                        // 1
                    CalendarContract.Events.DTSTART,                      // 2
                    CalendarContract.Events.DTEND,                             // 3
                    CalendarContract.Events.CALENDAR_ID,                            // 4
            };
            Uri.Builder eventsUriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();

            // The month runs from day 1 at 00:00:00.000 to the first of the next month.
            Calendar startTime = Calendar.getInstance();
            startTime.set(year, month, 1, 0, 0, 0);
            // Calendar.getInstance carries the current milliseconds, which set(year, month, ...)
            // does not reset, so they are cleared here to start the month exactly at midnight.
            startTime.set(Calendar.MILLISECOND, 0);

            Calendar endTime = (Calendar) startTime.clone();
            // Works on a clone so startTime is unchanged. For month 11 the addition rolls over to
            // month 0 of the next year.
            endTime.add(Calendar.MONTH, 1);

            ContentUris.appendId(eventsUriBuilder, startTime.getTimeInMillis());
            ContentUris.appendId(eventsUriBuilder, endTime.getTimeInMillis());

            // An event starting before startTime, or ending at or after endTime, is left out.
            // Ascending DTSTART keeps each day's list in start order.
            Cursor eventCursor = context.getContentResolver().query(CalendarContract.EventsEntity.CONTENT_URI, EVENT_PROJECTION,
                    "( dtstart >=" + startTime.getTimeInMillis() + ")" + " and " +
                            "(dtend  <" + endTime.getTimeInMillis() + ")",
                    null, CalendarContract.Events.DTSTART + " ASC");


            // moveToFirst is false for an empty result, so a month with no events returns an empty
            // map, not null.
            if (eventCursor.moveToFirst()) {
                do {
                    String eventId = eventCursor.getString(0);
                    String eventName = eventCursor.getString(1);
                    long eventBeginDate = eventCursor.getLong(2);
                    // The start date string becomes the map key, formatted in the default time
                    // zone, so events on the same local day share a list.
                    String eventStartDate = getDate(eventBeginDate, "dd/MM/yyyy");
                    long eventCompleteDate = eventCursor.getLong(3);
                    String eventEndDate = getDate(eventCompleteDate, "dd/MM/yyyy");
                    int calendarId = eventCursor.getInt(4);
                    CountDownUtils.v("------- Event Details ----------");
                    CountDownUtils.v("Id : " + eventId + "\nName : " + eventName + "\nEvent Date : " + eventBeginDate + "\nStart Date : " + eventStartDate + "\nEnd Date : " + eventEndDate + "\nCalendar Id : " + calendarId);
                    CountDownUtils.v("--------------------------------");
                    // The event's _ID is read as a string and parsed back to a long, because
                    // Reminders.query takes the event id as a long.
                    Cursor cursor = CalendarContract.Reminders.query(context.getContentResolver(), Long.parseLong(eventId), new String[]{CalendarContract.Reminders._ID, CalendarContract.Reminders.METHOD, CalendarContract.Reminders.MINUTES});

                    // This default label is kept when the event has no reminder rows.
                    String remiderTime = "5 Hours";

                    // Only the first reminder is used
                    while (cursor.moveToNext()) {
                        // get the reminder id
                        long reminderId = cursor.getLong(0);
                        // get the reminder method
                        int method = cursor.getInt(1);
                        // get the reminder alert
                        int minutes = cursor.getInt(2);
                        // A reminder of 30 minutes, for example, gives the label "30 Minutes".
                        remiderTime = minutes + " Minutes";
                        CountDownUtils.v("eventName : " + eventName + "Remider Id : " + reminderId + "\tMethod : " + method + "\tMinute : " + minutes);

                        break;
                    }
                    // Each reminder cursor is closed before the next event is read, so at most one
                    // is open at a time.
                    cursor.close();

                    CalendarEventModel event = new CalendarEventModel(eventId, eventName, eventBeginDate, eventStartDate, eventEndDate, calendarId, remiderTime);
                    // Events with the same start date are appended in cursor order, which is
                    // ascending DTSTART.
                    if (mCalendarEventMap.containsKey(eventStartDate)) {
                        List<CalendarEventModel> list = mCalendarEventMap.get(eventStartDate);
                        list.add(event);
                    } else {
                        List<CalendarEventModel> list = new ArrayList<>();
                        list.add(event);
                        mCalendarEventMap.put(eventStartDate, list);
                    }

                } while (eventCursor.moveToNext());
            }
            eventCursor.close();


        }
        // Returns the shared field, so without permission the caller gets the previous month's map
        // or null.
        return mCalendarEventMap;
    }

    /**
     * A new SimpleDateFormat is built on each call with the default locale and time zone, so no
     * formatter instance is shared between callers.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Does nothing unless both read and write calendar permissions are granted, or when model is
     * null. The model's event date must hold epoch milliseconds as a decimal string, or
     * Long.parseLong throws NumberFormatException.
     */
    public static void addCalenderEvent(Context context, CountDownEventModel model) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            ContentResolver cr = context.getContentResolver();
            ContentValues event = new ContentValues();
            if (model != null) {
                int calendarEventId = model.getCalendarEventId();
                String eventTitle = model.getEventPhrase();
                String eventDate = model.getEventDate();
                int eventId = model.getEventId();
                long date = Long.parseLong(eventDate);
                event.put(CalendarContract.Events.TITLE, eventTitle);
                event.put(CalendarContract.Events.DESCRIPTION, "");
                event.put(CalendarContract.Events.EVENT_LOCATION, "");
                event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                // DTSTART and DTEND get the same value, so the calendar entry has zero length and
                // marks a single moment.
                event.put(CalendarContract.Events.DTSTART, date);
                event.put(CalendarContract.Events.DTEND, date);
                event.put(CalendarContract.Events.ALL_DAY, 0); // 0 for false, 1 for true
                event.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
                event.put(CalendarContract.Events.HAS_ALARM, 0); // 0 for false, 1 for true
                // A positive calendarEventId means the model is already linked to a calendar row,
                // so that row is updated in place. Zero or a negative id takes the insert path.
                if (calendarEventId > 0) {
                    Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEventId);
                    int iNumRowsUpdated = cr.update(eventUri, event, null, null);
                    CountDownUtils.v("Updated Row : " + iNumRowsUpdated);
                } else {
                    // New events are placed in the calendar with id 1.
                    event.put(CalendarContract.Events.CALENDAR_ID, 1);
                    Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, event);
                    // The insert URI ends with the new row id. It is cast to int for the database
                    // and the model.
                    long eventID = Long.parseLong(uri.getLastPathSegment());
                    CountDownUtils.v("Event Id : " + eventID);
                    // The new id is stored in both the database and the model, so a later call for
                    // this model takes the update path instead of inserting a duplicate.
                    int updatedRow = CountDownUtils.getDataBaseHelper().updateEventCalendarId(model.getEventId(), (int) eventID);
                    CountDownUtils.v("DB Updated Row : " + updatedRow);
                    model.setCalendarEventId((int) eventID);
                }
            }
        }
    }

    /**
     * Only events whose isCalendar flag is 1 are checked. The refresh flag and the drawer update
     * at the end run even when the list is null or empty, or permission is missing.
     */
    @SuppressWarnings("MissingPermission")
    public static void updateExitEventFromCalendar(Context context) {
        List<CountDownEventModel> eventList = CountDownUtils.getEventList();
        List<CountDownEventModel> calendarEventList = new ArrayList<>();
        if (eventList != null) {
            if (eventList.size() > 0) {
                for (CountDownEventModel model : eventList) {
                    if (model.getIsCalendar() == 1) {
                        calendarEventList.add(model);
                    }
                }
            }
            if (calendarEventList.size() > 0) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    for (CountDownEventModel model : calendarEventList) {
                        final String[] EVENT_PROJECTION = new String[]{
                                CalendarContract.Events._ID,                           // 0
                                CalendarContract.Events.TITLE,                        // 1
                                CalendarContract.Events.DTSTART,                      // 2
                                CalendarContract.Events.DTEND,                             // 3
                                CalendarContract.Events.CALENDAR_ID,                            // 4
                        };

                        Uri.Builder eventsUriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
                        ContentUris.appendId(eventsUriBuilder, model.getCalendarEventId());
                        // The event is selected by its _ID through a bound argument, so the cursor
                        // holds at most the one linked row.
                        String where = CalendarContract.Events._ID + " = ?";
                        String[] whereArgs = new String[]{"" + model.getCalendarEventId()};

                        Cursor eventCursor = context.getContentResolver().query(CalendarContract.EventsEntity.CONTENT_URI, EVENT_PROJECTION,
                                where, whereArgs, null);

                        // An empty cursor means the calendar no longer has this event, so the
                        // countdown event is deleted from the database.
                        if (eventCursor.getCount() > 0) {
                            if (eventCursor.moveToFirst()) {
                                do {
                                    eventCursor.getString(0);
                                    String eventName = eventCursor.getString(1);
                                    long eventBeginDate = eventCursor.getLong(2);
                                    eventCursor.getInt(4);
                                    // The in-memory model is changed only when the database
                                    // reports at least one updated row, which keeps the list in
                                    // step with stored data.
                                    int updatedRow = CountDownUtils.getDataBaseHelper().updateExistsEventDetails(model.getEventId(), eventName, eventBeginDate);
                                    if(updatedRow > 0){
                                        // The model was taken from eventList, so indexOf finds its
                                        // position there.
                                        int position = eventList.indexOf(model);
                                        CountDownUtils.v("Event Postion : " + position);
                                        // The old phrase is saved before setEventPhrase overwrites
                                        // it with the calendar title. Swapping these two steps
                                        // would store the new title instead.
                                        CountDownUtils.getDataBaseHelper().insertEventPhrase(model.getEventPhrase(),model.getEventId());
                                        model.setEventPhrase(eventName);
                                        // The date is kept as an epoch-millisecond string, the
                                        // same form that addCalenderEvent parses.
                                        model.setEventDate("" + eventBeginDate);

                                        // Removing and then adding at the same position puts the
                                        // updated model back without changing list order.
                                        eventList.remove(position);
                                        eventList.add(position, model);
                                    }
                                } while (eventCursor.moveToNext());
                            }
                        } else {
                            // The event no longer exists in the calendar
                            CountDownUtils.getDataBaseHelper().deleteCountDownEventModel(model);
                        }
                        eventCursor.close();
                    }
                }
            }
        }
        // This flag is set after the sync finishes, so the main screen picks up changed or deleted
        // events.
        MainActivity.isUpdateRequired = true;
        FragmentDrawer.updateDrawer();
    }

}
