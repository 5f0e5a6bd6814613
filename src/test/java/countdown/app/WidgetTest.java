/*
 * Exercises the home-screen widget through Robolectric's shadow AppWidgetManager: tests create
 * widget ids, send WidgetProvider its update broadcast, then read the views the provider pushed.
 * setUp clears the selected widget id and opens the main screen first; helpers build on that
 * screen. addEvent goes through the main menu, tap follows a widget's PendingIntent into a fresh
 * MainActivity, and openEditor follows the edit menu into EditEventActivity. After each step
 * AppStart.idle is called before anything is read. Per-widget state is checked through
 * getSelectedWidgetPreference, keyed by the widget id.
 */
package countdown.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import countdown.app.models.CountDownEventModel;
import countdown.app.utils.CountDownUtils;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Milliseconds in one minute; the test dates below are built as a number of minutes times
     * MINUTE.
     */
    private static final long MINUTE = 60000L;

    private Application app;
    private AppWidgetManager manager;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // A static field, so a value left by an earlier test could otherwise carry over. It is
        // reset before the main screen is opened.
        CountDownUtils.mSelectedWidgetId = -1;
        main = AppStart.mainScreen();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
    }

    /** A widget placed on the home screen: the system then sends WidgetProvider its update. */
    private int newWidget() {
        int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_layout);
        // setClass makes the broadcast explicit, so only WidgetProvider receives it, with this
        // widget's id as the sole entry of EXTRA_APPWIDGET_IDS.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        AppStart.idle();
        return id;
    }

    private View widget(int id) {
        // The rendered view the shadow manager holds for this id; every read below goes through
        // it.
        return shadowOf(manager).getViewFor(id);
    }

    private String text(int id, int viewId) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // widget view lacks that id.
        return ((TextView) widget(id).findViewById(viewId)).getText().toString();
    }

    private int savedEventId(int id) {
        // A widget with nothing saved gives null here, as removedWidgetLosesItsSavedEvent asserts,
        // so this helper would then throw NullPointerException.
        return CountDownUtils.getSelectedWidgetPreference(id, app).getEventId();
    }

    /** Main screen menu "Add event", "manual": a second event, which the editor opens on. */
    private CountDownEventModel addEvent() {
        shadowOf(main.get()).clickMenuItem(R.id.add_event);
        AppStart.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.manual_event_linearlayout).performClick();
        AppStart.idle();
        // The manual row starts the editor; this call only takes that start off the queue so a
        // later getNextStartedActivity does not return it. The editor itself is never created.
        shadowOf(main.get()).getNextStartedActivity();
        List<CountDownEventModel> events = CountDownUtils.getEventList();
        // The new event is taken to be the last entry of getEventList.
        return events.get(events.size() - 1);
    }

    /** Taps the widget and opens the screen that its PendingIntent starts. */
    private ActivityController<MainActivity> tap(int id) {
        widget(id).findViewById(R.id.timer_relativelayout).performClick();
        // Clicking the layout fires the PendingIntent set on it; the start is then read from the
        // application's shadow, not from an activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // -1 is returned when the extra is missing, so this also fails if widget_id was never put
        // on the intent.
        assertEquals(id, intent.getIntExtra("widget_id", -1));
        // setup runs create, start, postCreate, resume and visible, so the new screen reads the
        // widget_id extra as a real launch would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppStart.idle();
        return controller;
    }

    private EditEventActivity openEditor(ActivityController<MainActivity> screen) {
        // Edits whichever event the given screen currently shows; the recorded intent must be
        // built into an activity by hand, since Robolectric starts nothing on its own.
        shadowOf(screen.get()).clickMenuItem(R.id.edit_event);
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
        AppStart.idle();
        return editor;
    }

    // Job 1
    @Test
    public void newWidgetShowsTheFirstEventsCountdown() {
        CountDownEventModel first = CountDownUtils.getEventList().get(0);
        // (2 × 24 + 3) × 60 + 30 = 3090 minutes ahead, which is 2 days 3 hours 30 minutes. The
        // widget should show 2 days and 3 hours, and the spare 30 minutes keep the hour at 3 while
        // the test runs.
        first.setEventDate(String.valueOf(System.currentTimeMillis() + ((2 * 24 + 3) * 60 + 30) * MINUTE));
        // Colours are alpha-red-green-blue strings: 255-255-0-0 is opaque red and 255-0-0-255
        // opaque blue, matching Color.RED and Color.BLUE in the assertions.
        first.setEventFontColor("255-255-0-0");
        first.setEventBGColor("255-0-0-255");

        int id = newWidget();

        // A future date puts "until" before the phrase. The week row stays hidden while the
        // seconds and year rows show.
        assertEquals("until my event", text(id, R.id.event_phrase_textview));
        assertEquals("2", text(id, R.id.unit_days_textview));
        assertEquals("3", text(id, R.id.unit_hours_textview));
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.seconds_linearlayout).getVisibility());
        assertEquals(View.GONE, widget(id).findViewById(R.id.week_linearlayout).getVisibility());
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.year_linearlayout).getVisibility());
        assertEquals(Color.RED, ((TextView) widget(id).findViewById(R.id.title_days_textview)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) widget(id).findViewById(R.id.timer_relativelayout).getBackground()).getColor());
        assertEquals(first.getEventId(), savedEventId(id));
    }

    // Job 2
    @Test
    public void tapOpensMainOnItsEventAndPagingMovesTheWidget() {
        CountDownEventModel second = addEvent();
        second.setEventPhrase("Wedding");
        // Both widgets are placed after the second event exists, yet each starts on the first
        // event, as the index 0 and "until my event" checks show.
        int id = newWidget();
        int other = newWidget();

        ActivityController<MainActivity> fromWidget = tap(id);
        ViewPager pager = (ViewPager) fromWidget.get().findViewById(R.id.vpPager);
        assertEquals(0, pager.getCurrentItem());
        // Paging the screen the widget opened moves only that widget: id switches to the second
        // event while other, never tapped, keeps the first.
        pager.setCurrentItem(1);
        AppStart.idle();
        // The phrase is shown lower-cased: "Wedding" reads "until wedding".
        assertEquals("until wedding", text(id, R.id.event_phrase_textview));
        assertEquals(second.getEventId(), savedEventId(id));
        assertEquals("until my event", text(other, R.id.event_phrase_textview));

        // The first screen is closed so the next tap depends only on the rebuilt widget's
        // PendingIntent and the saved preference.
        fromWidget.pause().stop().destroy();
        // The home screen rebuilds the widget from what the app gave last
        shadowOf(manager).reconstructWidgetViewAsIfPhoneWasRotated(id);
        ActivityController<MainActivity> again = tap(id);
        // Index 1 shows that the reopened screen starts on the second event, the one the widget
        // was moved to.
        assertEquals(1, ((ViewPager) again.get().findViewById(R.id.vpPager)).getCurrentItem());
        assertEquals(second.getEventId(), savedEventId(id));
    }

    // Job 3
    @Test
    public void savingItsEventUpdatesTheWidgetAndDeletingMovesIt() {
        CountDownEventModel first = CountDownUtils.getEventList().get(0);
        CountDownEventModel second = addEvent();
        int id = newWidget();

        // main still shows the first event, the one the new widget displays, so renaming it must
        // reach the widget.
        EditEventActivity editor = openEditor(main);
        editor.findViewById(R.id.phrase_linearlayout).performClick();
        AppStart.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phrase_edittext)).setText("Trip to Rome");
        // add_button takes the typed phrase from the dialog. Only the save by update_event_button
        // afterwards is expected to update the widget.
        dialog.findViewById(R.id.add_button).performClick();
        editor.findViewById(R.id.update_event_button).performClick();
        AppStart.idle();
        assertEquals("until trip to rome", text(id, R.id.event_phrase_textview));
        // The preference keeps the phrase as typed; only the widget text is lower-cased.
        assertEquals("Trip to Rome", CountDownUtils.getSelectedWidgetPreference(id, app).getEventPhrase());
        shadowOf(manager).reconstructWidgetViewAsIfPhoneWasRotated(id);
        // Tapping the rebuilt widget must still open the main screen with its own widget id; that
        // screen is closed at once.
        tap(id).pause().stop().destroy();

        // The widget preferences may hold entries other than widgets' events
        app.getSharedPreferences("CountDownPreference", 0).edit().putBoolean("flag", true).commit();
        editor = openEditor(main);
        // Deletes the first event, still on main's current page, which is the one the widget
        // shows.
        editor.findViewById(R.id.delete_event_button).performClick();
        AppStart.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        // The widget falls back to the remaining event, even with the unrelated boolean entry in
        // the same preferences file.
        assertEquals(second.getEventId(), savedEventId(id));
        assertEquals("until my event", text(id, R.id.event_phrase_textview));
        shadowOf(manager).reconstructWidgetViewAsIfPhoneWasRotated(id);
        ViewPager pager = (ViewPager) tap(id).get().findViewById(R.id.vpPager);
        // The widget is checked through the page the reopened pager lands on, looked up in the
        // event list as it stands after the delete.
        assertEquals(second.getEventId(), CountDownUtils.getEventList().get(pager.getCurrentItem()).getEventId());
    }

    // A removed widget's saved event is dropped; the others keep theirs.
    @Test
    public void removedWidgetLosesItsSavedEvent() {
        int gone = newWidget();
        int kept = newWidget();
        // Deletion carries a single id in EXTRA_APPWIDGET_ID, not the ids array used for updates;
        // only that widget is removed.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, gone));
        AppStart.idle();
        assertNull(CountDownUtils.getSelectedWidgetPreference(gone, app));
        assertEquals(CountDownUtils.getEventList().get(0).getEventId(), savedEventId(kept));
    }

    // A past event reads "since" with magnitudes; a random unit shows beside the chosen ones, and
    // the heartbeats count the seconds left after the larger units at the per-minute rate.
    @Test
    public void pastEventWithRandomUnitAndHeartbeats() {
        CountDownEventModel model = CountDownUtils.getEventList().get(0);
        // (26 × 60 + 2) minutes in the past is 1 day 2 hours, with 2 minutes left over.
        model.setEventDate(String.valueOf(System.currentTimeMillis() - (26 * 60 + 2) * MINUTE));
        model.setIsYearVisible(0);
        model.setIsMonthVisible(0);
        model.setIsDayVisible(0);
        model.setIsMinuteVisible(0);
        model.setIsSecondVisible(0);
        model.setIsHearBeatVisible(1);
        // Days are hidden above, so the day row can only show because random unit 3 picks it.
        model.setIsRandomVisible(1);
        model.setRandomNumber(3); // Days
        // 90 beats per minute over the 2 minutes left after 1 day 2 hours gives 2 × 90 = 180, the
        // value asserted.
        model.setEventHeartbeat(90);
        // A bare RemoteViews on the widget layout lets updateTimer be checked without any widget
        // id or AppWidgetManager.
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.widget_layout);

        CountDownUtils.updateTimer(model, views, app);
        // apply inflates the layout and plays back the recorded calls, giving real views to read.
        View view = views.apply(app, null);

        assertEquals("since my event", ((TextView) view.findViewById(R.id.event_phrase_textview)).getText().toString());
        assertEquals("1", ((TextView) view.findViewById(R.id.unit_days_textview)).getText().toString());
        assertEquals("2", ((TextView) view.findViewById(R.id.unit_hours_textview)).getText().toString());
        assertEquals("180", ((TextView) view.findViewById(R.id.unit_heartbeat_textview)).getText().toString());
        // Minutes are hidden and not the random unit, so their row is GONE.
        assertEquals(View.GONE, view.findViewById(R.id.minutes_linearlayout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.day_linearlayout).getVisibility());
    }
}
