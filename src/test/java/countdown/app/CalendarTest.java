/*
 * Exercises the app's calendar features against an in-memory provider registered under the
 * calendar authority. Tests seed Events and Reminders rows through FakeCalendar.db and start the
 * app with AppStart. They then open CalendarEventActivity from the add-event dialog or the editor
 * and check the rows listed, what was imported into the app's database, and how a start syncs
 * linked events. FakeCalendar.db is static and shared by the provider and the helpers. It is
 * replaced whenever setUp registers the provider, so each test begins with empty tables.
 * addCalendarEvent returns the start millis that tests compare with stored dates.
 */
package countdown.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import countdown.app.models.CalendarEventModel;
import countdown.app.models.CountDownEventModel;
import countdown.app.utils.CalendarEvents;
import countdown.app.utils.CountDownUtils;

/**
 * Issue 6: the device calendar (a fake provider for "com.android.calendar") imported, linked and
 * synced.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** The device calendar: Events and Reminders in memory, queried with the caller's SQL; writes need WRITE_CALENDAR. */
    public static class FakeCalendar extends ContentProvider {
        /**
         * Static so the helpers can seed and inspect rows directly. Each onCreate replaces it, and
         * every method below reads it.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so no rows carry over from one provider
            // instance to the next.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE Events(_id INTEGER PRIMARY KEY, title TEXT, dtstart INTEGER, dtend INTEGER,"
                    + " calendar_id INTEGER, description TEXT, eventLocation TEXT, eventTimezone TEXT, allDay INTEGER,"
                    + " eventStatus INTEGER, hasAlarm INTEGER)");
            db.execSQL("CREATE TABLE Reminders(_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER, minutes INTEGER)");
            return true;
        }

        /**
         * Chooses the table from the first path segment: only "reminders" maps to Reminders, and
         * every other URI goes to Events. A URI with no path segments makes get(0) throw
         * IndexOutOfBoundsException.
         */
        private static String table(Uri uri) {
            return "reminders".equals(uri.getPathSegments().get(0)) ? "Reminders" : "Events";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Passes the caller's projection, selection, arguments and sort order straight to
            // SQLite without grouping. The column names the app queries must therefore match the
            // CREATE TABLE statements above.
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Throws SecurityException when WRITE_CALENDAR is not granted, before any row is
            // written. The write-permission test depends on this.
            getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR, null);
            // Appends the new row id to the request URI, so an events URI with new row 1 comes
            // back ending in /1. SQLiteDatabase.insert returns -1 on failure, and that value would
            // be appended as it is.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR, null);
            // Ignores the passed selection and matches only the id in the last path segment.
            // Updates therefore work only on item URIs, such as the one insert returns.
            return db.update(table(uri), values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes nothing and always reports zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering the provider runs onCreate, which gives each test fresh, empty tables.
        Robolectric.setupContentProvider(FakeCalendar.class, "com.android.calendar");
        // Both permissions start granted. Individual tests deny one to reach the refusal paths.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Static editor flag, reset so that a conversion in an earlier test does not carry into
        // this one.
        EditEventActivity.mConvertedManualToCalendar = false;
    }

    /** A calendar row this month (or months later), an hour long; returns its start. */
    private static long addCalendarEvent(long id, String title, int monthsAhead, int day, int hour, int reminderMinutes) {
        // Months are added first and the day is set afterwards, so the day lands in the target
        // month. For example, monthsAhead 1 from the 31st of January first gives a day in
        // February, then day 5 gives the 5th of February.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsAhead);
        // Calendar is lenient by default, so a day beyond the month's length rolls into the next
        // month. The 31-day test avoids this by choosing a month that has a 31st.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, hour, 0, 0);
        // getInstance keeps the current milliseconds, which the set call above does not touch.
        // Clearing them makes the start a whole second, so it compares exactly with stored dates.
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis();
        // Each row is exactly one hour long on calendar 1, and its other Events columns stay null.
        FakeCalendar.db.execSQL("INSERT INTO Events(_id, title, dtstart, dtend, calendar_id) VALUES (?, ?, ?, ?, 1)",
                new Object[]{id, title, start, start + 3600000L});
        // Zero or less adds no reminder. A positive value adds a method-1 reminder of that many
        // minutes, which the import shows as, for example, "30 Minutes".
        if (reminderMinutes > 0) {
            FakeCalendar.db.execSQL("INSERT INTO Reminders(event_id, method, minutes) VALUES (?, 1, ?)", new Object[]{id, reminderMinutes});
        }
        return start;
    }

    /**
     * Builds every adapter position, headers included, and reads its text. This works only while
     * each row view is a TextView, and the result reads as day headers followed by that day's
     * titles.
     */
    private static List<String> rows(CalendarEventActivity activity) {
        ListView list = activity.findViewById(R.id.calendar_event_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    private static CalendarEventActivity open(Intent intent) {
        // Checks that the intent targets CalendarEventActivity before building it through create,
        // start and resume.
        assertEquals(CalendarEventActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CalendarEventActivity.class, intent).setup().get();
    }

    private static void tap(CalendarEventActivity activity, int position) {
        // The looper is drained after the click so that finishing or an alert posted by the tap is
        // already visible to the assertions.
        shadowOf((ListView) activity.findViewById(R.id.calendar_event_listview)).performItemClick(position);
        AppStart.idle();
    }

    private static String alert() {
        // Reads the message of the most recently shown AlertDialog, which is where refusals in the
        // calendar list are reported.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private Intent addEventFromCalendar(MainActivity main) {
        // Menu "add" opens a dialog whose calendar row starts the calendar list. The started
        // intent is returned for open to run.
        shadowOf(main).clickMenuItem(R.id.add_event);
        ShadowDialog.getLatestDialog().findViewById(R.id.calender_event_linearlayout).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String day(long millis) {
        // Formats with the same pattern as the list's day headers, so the results can be compared
        // with rows().
        return CalendarEvents.getDate(millis, "dd/MM/yyyy");
    }

    @Test
    public void addEventFromCalendarImportsItOnce() {
        // Dentist and Lunch share the 10th and Party is on the 20th. Only Dentist has a reminder,
        // of 30 minutes.
        long dentist = addCalendarEvent(7, "Dentist", 0, 10, 9, 30);
        addCalendarEvent(8, "Lunch", 0, 10, 13, 0);
        long party = addCalendarEvent(9, "Party", 0, 20, 18, 0);
        ActivityController<MainActivity> controller = AppStart.mainScreen();
        MainActivity main = controller.get();

        CalendarEventActivity calendar = open(addEventFromCalendar(main));
        // One header per day, then that day's events in start order. Positions 0 and 3 are
        // headers, so position 1 is Dentist.
        assertEquals(List.of(day(dentist), "Dentist", "Lunch", day(party), "Party"), rows(calendar));

        tap(calendar, 1);
        assertTrue(calendar.isFinishing());
        // The first event the app creates comes first, and the import is appended at index 1.
        List<CountDownEventModel> stored = CountDownUtils.getDataBaseHelper().getEventList(false, app);
        assertEquals(2, stored.size());
        CountDownEventModel imported = stored.get(1);
        assertEquals("Dentist", imported.getEventPhrase());
        assertEquals(String.valueOf(dentist), imported.getEventDate());
        assertEquals("30 Minutes", imported.getRemider());
        assertEquals(1, imported.getIsCalendar());
        assertEquals(7, imported.getCalendarEventId());
        // The imported event receives a photo list whose first entry is the default image.
        assertEquals(CountDownUtils.getDefaultImage(), CountDownUtils.getEventPhotoMap().get(imported.getEventId()).get(0).getPhotoName());

        // Pausing and resuming lets the main screen pick up the new event, and the pager moves to
        // it at position 1.
        controller.pause().resume();
        AppStart.idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vpPager)).getCurrentItem());

        // The same calendar event again: only an alert
        CalendarEventActivity again = open(addEventFromCalendar(main));
        // Importing the same calendar event a second time is refused with an alert. The list stays
        // open and the stored count stays at two.
        tap(again, 1);
        assertFalse(again.isFinishing());
        assertEquals(app.getString(R.string.calendar_event_exists_alert), alert());
        assertEquals(2, CountDownUtils.getDataBaseHelper().getNumberOfEvents());
    }

    @Test
    public void calendarAsksForPermissionThenReadsAndStepsMonths() {
        long dentist = addCalendarEvent(7, "Dentist", 0, 10, 9, 0);
        long next = addCalendarEvent(8, "Trip", 1, 5, 9, 0);
        MainActivity main = AppStart.mainScreen().get();
        // READ_CALENDAR is denied only after startup, so it is the calendar screen that has to
        // request it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);

        CalendarEventActivity calendar = open(addEventFromCalendar(main));
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(calendar).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(rows(calendar).isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Simulates the user granting the permission, delivering the result with the request code
        // the activity asked with.
        calendar.onRequestPermissionsResult(shadowOf(calendar).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(day(dentist), "Dentist"), rows(calendar));

        // The next month lists only Trip on its 5th. Two steps back from there reach the month
        // before the current one, which has no rows, so the empty text shows.
        calendar.findViewById(R.id.next_month_button).performClick();
        assertEquals(List.of(day(next), "Trip"), rows(calendar));
        calendar.findViewById(R.id.previous_month_button).performClick();
        calendar.findViewById(R.id.previous_month_button).performClick();
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.empty_textview).getVisibility());
    }

    /**
     * Native graphics mode makes draw produce real pixels for getPixel to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scrolledListKeepsTheDayHeaderPinned() {
        // Twenty events on the 10th at hours 0 to 19 give one header followed by twenty rows, more
        // than 400 pixels can show.
        for (int i = 0; i < 20; i++) {
            addCalendarEvent(10 + i, "Event " + i, 0, 10, i, 0);
        }
        CalendarEventActivity calendar = open(addEventFromCalendar(AppStart.mainScreen().get()));
        ListView list = calendar.findViewById(R.id.calendar_event_listview);
        // setSelectionFromTop takes effect at the next layout, which is why measure, layout and
        // selection run twice.
        for (int pass = 0; pass < 2; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 400);
            list.setSelectionFromTop(8, 0);
        }
        // Position 8 is an event row, so the header's own row has scrolled off. Any header colour
        // at the top must come from a pinned header drawn over the rows.
        assertEquals(8, list.getFirstVisiblePosition());
        Bitmap shot = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(shot));
        // The first day's header colour over the top edge; event rows have no background
        assertEquals(ContextCompat.getColor(calendar, R.color.green_light), shot.getPixel(470, 3));
    }

    /** From the app's start: the first event's editor, its calendar icon, the month's first event. */
    private static ActivityController<EditEventActivity> linkInEditor() {
        MainActivity main = AppStart.mainScreen().get();
        // Edit opens the editor on the first event, and its calendar icon starts the list. Tapping
        // position 1, the first row after the header, links that event and closes the list.
        shadowOf(main).clickMenuItem(R.id.edit_event);
        ActivityController<EditEventActivity> editor = Robolectric.buildActivity(EditEventActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        editor.get().findViewById(R.id.calender_event_imageview).performClick();
        CalendarEventActivity calendar = open(shadowOf(editor.get()).getNextStartedActivity());
        tap(calendar, 1);
        assertTrue(calendar.isFinishing());
        return editor;
    }

    @Test
    public void editorLinksToCalendarEventAndUnlinksOnSave() {
        long dentist = addCalendarEvent(7, "Dentist", 0, 10, 9, 0);
        ActivityController<EditEventActivity> editor = linkInEditor();
        EditEventActivity edit = editor.get();
        // sEventModel is static and is the editor's model, so the link shows on it without a
        // reload.
        CountDownEventModel model = EditEventActivity.sEventModel;
        assertEquals("Dentist", model.getEventPhrase());
        assertEquals(String.valueOf(dentist), model.getEventDate());
        assertEquals(7, model.getCalendarEventId());
        assertEquals(1, model.getIsCalendar());
        assertEquals(0, model.getIsManual());
        // Linking writes the calendar id to the database straight away, before any save.
        CountDownEventModel stored = CountDownUtils.getDataBaseHelper().getEventList(false, app).get(0);
        assertEquals(7, stored.getCalendarEventId());

        // After pause and resume, the editor shows the linked title in its calendar row.
        editor.pause().resume();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.calender_event_linearlayout).getVisibility());
        assertEquals("Dentist", ((TextView) edit.findViewById(R.id.selected_item_textview)).getText().toString());

        // Unlink, then save
        edit.findViewById(R.id.calender_event_linearlayout).performClick();
        // Unlink from the dialog opened by the calendar row, then Update. The model stops being a
        // calendar event, and its stored row becomes manual with calendar id -1.
        ShadowDialog.getLatestDialog().findViewById(R.id.unlink_button).performClick();
        edit.findViewById(R.id.update_event_button).performClick();
        AppStart.idle();
        assertEquals(0, model.getIsCalendar());
        stored = CountDownUtils.getDataBaseHelper().getEventList(false, app).get(0);
        assertEquals(1, stored.getIsManual());
        assertEquals(-1, stored.getCalendarEventId());
    }

    // Back in the editor the calendar date is shown, and Update saves it
    @Test
    public void updateAfterLinkingKeepsTheCalendarDate() {
        long pottery = addCalendarEvent(7, "Pottery class", 0, 27, 16, 0);
        ActivityController<EditEventActivity> editor = linkInEditor();
        editor.pause().resume();
        editor.get().findViewById(R.id.update_event_button).performClick();
        AppStart.idle();
        // Both the stored row and the in-memory list must hold the calendar start millis, not an
        // earlier date.
        assertEquals(String.valueOf(pottery), CountDownUtils.getDataBaseHelper().getEventList(false, app).get(0).getEventDate());
        assertEquals(String.valueOf(pottery), CountDownUtils.getEventList().get(0).getEventDate());
    }

    // A month runs from its first midnight to the first of the next, so its 31st is listed too
    @Test
    public void monthListsItsFirstMidnightAndItsLastDay() {
        // Finds the first month from now that has 31 days. Starting in February, ahead 0 has 28 or
        // 29 days, so the loop stops at ahead 1 for March, where a 31st exists.
        int ahead = 0;
        while (monthAhead(ahead).getActualMaximum(Calendar.DAY_OF_MONTH) < 31) {
            ahead++;
        }
        long midnight = addCalendarEvent(7, "New month", ahead, 1, 0, 0);
        long last = addCalendarEvent(8, "Last night", ahead, 31, 21, 0);
        // The next month's first midnight is the boundary and must not be listed.
        addCalendarEvent(9, "Next month", ahead + 1, 1, 0, 0);
        CalendarEventActivity calendar = open(addEventFromCalendar(AppStart.mainScreen().get()));
        // Steps the screen forward by the same number of months the rows were placed ahead.
        for (int i = 0; i < ahead; i++) {
            calendar.findViewById(R.id.next_month_button).performClick();
        }
        assertEquals(List.of(day(midnight), "New month", day(last), "Last night"), rows(calendar));
        // Position 3 is Last night, after a header, New month and a second header. The import is
        // appended at index 1.
        tap(calendar, 3);
        assertEquals("Last night", CountDownUtils.getEventList().get(1).getEventPhrase());
    }

    private static Calendar monthAhead(int months) {
        // Day 1 is set before adding months. Only the resulting month and year are read, via
        // getActualMaximum.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        return c;
    }

    @Test
    public void linkingACalendarEventThatIsLinkedAlreadyOnlyAlerts() {
        addCalendarEvent(7, "Dentist", 0, 10, 9, 0);
        // Imports the calendar event, so it is now linked to the app's second event.
        tap(open(addEventFromCalendar(AppStart.mainScreen().get())), 1);
        // The first (manual) event's editor, linking the calendar event just imported
        EditEventActivity.sEventModel = CountDownUtils.getEventList().get(0);
        // Opens the list the way the editor does, with fromClass naming EditEventActivity, on the
        // first, manual event.
        CalendarEventActivity calendar = open(new Intent(app, CalendarEventActivity.class).putExtra("fromClass", "EditEventActivity"));
        tap(calendar, 1);
        // The tap is refused with the linked alert. The list stays open and the manual event stays
        // non-calendar.
        assertFalse(calendar.isFinishing());
        assertEquals(app.getString(R.string.calendar_event_linked_alert), alert());
        assertEquals(0, CountDownUtils.getEventList().get(0).getIsCalendar());
    }

    @Test
    public void startSyncsLinkedEventsWithTheCalendar() {
        long moved = addCalendarEvent(7, "Dentist moved", 0, 12, 9, 0);
        // Two stored events link to calendar ids 7 and 99, both with an old title and date 1000
        // ms. Only id 7 exists in the provider.
        for (long calendarId : new long[]{7, 99}) {
            CalendarEventModel row = new CalendarEventModel(String.valueOf(calendarId), "Old title", 1000L, "", "", 1, "5 Hours");
            assertTrue(CountDownUtils.getDataBaseHelper().insertCountdownEvent(new CountDownEventModel(app, row)) > 0);
        }
        // Reloads the in-memory list so it matches the rows just inserted before the app starts.
        CountDownUtils.loadEventList(app);

        MainActivity main = AppStart.mainScreen().get();
        List<CountDownEventModel> stored = CountDownUtils.getDataBaseHelper().getEventList(false, app);
        // After the start, the event for id 99 is gone. The event for id 7 now has the calendar's
        // title and start, and the pager shows the first event plus that one.
        assertEquals(2, stored.size());
        assertEquals("Dentist moved", stored.get(1).getEventPhrase());
        assertEquals(String.valueOf(moved), stored.get(1).getEventDate());
        assertEquals("Dentist moved", CountDownUtils.getEventList().get(1).getEventPhrase());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vpPager)).getAdapter().getCount());
    }

    // The next start's load names the reminder alarm with the title that the sync brought
    @Test
    public void nextStartNamesTheAlarmWithTheSyncedTitle() {
        // The calendar event is a month ahead so its reminder lies in the future. The stored copy
        // is due in one day under the old title.
        addCalendarEvent(7, "Dentist moved", 1, 12, 9, 0);
        CalendarEventModel row = new CalendarEventModel("7", "Old title", System.currentTimeMillis() + 86400000L, "", "", 1, "5 Hours");
        assertTrue(CountDownUtils.getDataBaseHelper().insertCountdownEvent(new CountDownEventModel(app, row)) > 0);
        CountDownUtils.loadEventList(app);
        AppStart.mainScreen();

        // Loads again as the next start would. FLAG_NO_CREATE returns the alarm already registered
        // for timer:<id>, or null if there is none.
        CountDownUtils.loadData(app);
        int eventId = CountDownUtils.getEventList().get(1).getEventId();
        Intent alarm = new Intent(app, EventBroadcastReceiver.class).setData(Uri.parse("timer:" + eventId));
        PendingIntent pending = PendingIntent.getBroadcast(app, 0, alarm, PendingIntent.FLAG_NO_CREATE);
        assertEquals("Dentist moved", shadowOf(pending).getSavedIntent().getStringExtra("event_name"));
    }

    // Every event was linked to a calendar event that is gone: the start shows a first event
    @Test
    public void startAfterTheSyncRemovedEveryEventShowsAFirstEvent() {
        // Removes the app's first event, so the only stored event is linked to calendar id 99,
        // which the provider lacks.
        CountDownUtils.getDataBaseHelper().deleteCountDownEventModel(CountDownUtils.getEventList().get(0));
        CalendarEventModel gone = new CalendarEventModel("99", "Gone", 1000L, "", "", 1, "5 Hours");
        assertTrue(CountDownUtils.getDataBaseHelper().insertCountdownEvent(new CountDownEventModel(app, gone)) > 0);
        CountDownUtils.loadEventList(app);

        MainActivity main = AppStart.mainScreen().get();
        // The sync removes that event and the start then creates a default "My Event", leaving one
        // event and one page.
        assertEquals(1, CountDownUtils.getDataBaseHelper().getNumberOfEvents());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vpPager)).getAdapter().getCount());
        assertEquals("My Event", CountDownUtils.getEventList().get(0).getEventPhrase());
    }

    @Test
    public void addCalenderEventInsertsOnceThenUpdates() {
        AppStart.mainScreen();
        CountDownEventModel model = CountDownUtils.getEventList().get(0);
        // The first call inserts an Events row with the event's phrase and date millis, and stores
        // the new row id on the model and in the database.
        CalendarEvents.addCalenderEvent(app, model);
        assertEquals(1, DatabaseUtils.queryNumEntries(FakeCalendar.db, "Events"));
        assertEquals(model.getEventPhrase(), DatabaseUtils.stringForQuery(FakeCalendar.db, "SELECT title FROM Events", null));
        assertEquals(model.getEventDate(), DatabaseUtils.stringForQuery(FakeCalendar.db, "SELECT dtstart FROM Events", null));
        long calendarId = DatabaseUtils.longForQuery(FakeCalendar.db, "SELECT _id FROM Events", null);
        assertEquals(calendarId, model.getCalendarEventId());
        assertEquals(calendarId, CountDownUtils.getDataBaseHelper().getEventList(false, app).get(0).getCalendarEventId());

        model.setEventPhrase("Renamed");
        // With the id already set, the second call updates that row instead of inserting: still
        // one row, now with the new title.
        CalendarEvents.addCalenderEvent(app, model);
        assertEquals(1, DatabaseUtils.queryNumEntries(FakeCalendar.db, "Events"));
        assertEquals("Renamed", DatabaseUtils.stringForQuery(FakeCalendar.db, "SELECT title FROM Events", null));
    }

    // Reading allowed, writing refused: saving to the calendar writes nothing and does not crash
    @Test
    public void addCalenderEventWithoutWritePermissionWritesNothing() {
        AppStart.mainScreen();
        // Reading stays granted. The provider's insert throws for the missing WRITE_CALENDAR, and
        // addCalenderEvent must return without any row being created.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        CalendarEvents.addCalenderEvent(app, CountDownUtils.getEventList().get(0));
        assertEquals(0, DatabaseUtils.queryNumEntries(FakeCalendar.db, "Events"));
    }
}
