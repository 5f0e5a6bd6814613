/*
 * Exercises the event editor under Robolectric. Each test starts the app with AppStart and opens
 * EditEventActivity from the main menu. It drives the editor's dialogs through click, press and
 * pick, then checks labels, rows read back by stored, alarms and notifications. The editor edits
 * the static EditEventActivity.sEventModel, which is the same object as the entry in
 * CountDownUtils' event list, so changes appear in both. Changes are saved by Update or by back,
 * after which main is paused and resumed to refresh the main screen.
 */
package countdown.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import countdown.app.models.CountDownEventModel;
import countdown.app.models.ItemModel;
import countdown.app.utils.CountDownUtils;

@RunWith(RobolectricTestRunner.class)
public class EditEventTest {

    /**
     * The editor's date label is compared against this format of the stored millis, in the default
     * zone and locale.
     */
    private static final SimpleDateFormat SHOWN = new SimpleDateFormat("EEE, MMM dd,yyyy  hh:mm:ss aa");
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by startEditor or by the test itself, so that openEditor can use the running main
     * screen.
     */
    private ActivityController<MainActivity> main;

    /** Main menu, "Edit": the editor on the event the main screen shows. */
    private EditEventActivity openEditor() {
        shadowOf(main.get()).clickMenuItem(R.id.edit_event);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, then the looper is drained so posted setup has run before
        // assertions.
        EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
        AppStart.idle();
        return editor;
    }

    private EditEventActivity startEditor() {
        // Static flag cleared before each start, since it would otherwise persist across tests.
        EditEventActivity.mConvertedManualToCalendar = false;
        main = AppStart.mainScreen();
        return openEditor();
    }

    /**
     * Returns the dialog shown last, which may be an older one if this click showed none.
     */
    private static Dialog click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppStart.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        AppStart.idle();
    }

    private static void pick(Dialog dialog, int position) {
        ListView list = (ListView) dialog.findViewById(R.id.item_listview);
        // Passes a fresh view with the position as both position and id, so the list's choice mode
        // updates and its item listener runs.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppStart.idle();
    }

    private static String text(Object screen, int id) {
        // Accepts an activity or a dialog. Anything else fails the Dialog cast.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Linear search of the stored rows by id. Returns null once the event is deleted, as the
     * delete test checks.
     */
    private CountDownEventModel stored(int eventId) {
        for (CountDownEventModel model : CountDownUtils.getDataBaseHelper().getEventList(false, app)) {
            if (model.getEventId() == eventId) return model;
        }
        return null;
    }

    // Job 1
    @Test
    public void editorOpensOnTheCurrentEvent() {
        main = AppStart.mainScreen();
        CountDownEventModel model = CountDownUtils.getEventList().get(0);
        // Slide show is set on the model before opening, so the checked switch proves the editor
        // reads the model itself.
        model.setSlideShow(1);
        EditEventActivity editor = openEditor();

        assertSame(model, EditEventActivity.sEventModel);
        assertEquals(SHOWN.format(new Date(Long.parseLong(model.getEventDate()))), text(editor, R.id.date_time_textview));
        assertEquals("My Event", text(editor, R.id.phrase_textview));
        assertEquals("Other", text(editor, R.id.category_textview));
        assertEquals("Years, Months, Days, Hours, Minutes, Seconds", text(editor, R.id.unit_textview));
        assertEquals("5 Hours", text(editor, R.id.reminder_textview));
        assertTrue(((CompoundButton) editor.findViewById(R.id.slide_show_switch)).isChecked());
    }

    // Job 2
    @Test
    public void phraseAndCategoryArePickedOrAdded() {
        EditEventActivity editor = startEditor();
        int eventId = EditEventActivity.sEventModel.getEventId();
        Dialog dialog = click(editor, R.id.phrase_linearlayout);
        // Position 2 of the phrase list is Vacation.
        pick(dialog, 2);
        assertEquals("Vacation", text(editor, R.id.phrase_textview));

        dialog = click(editor, R.id.phrase_linearlayout);
        EditText phrase = (EditText) dialog.findViewById(R.id.phrase_edittext);
        // Of the three inputs, only Mom's party ends up shown and stored, and the dialog closes
        // after it.
        for (String refused : new String[]{"  ", "Wedding", "Mom's party"}) {
            phrase.setText(refused);
            press(dialog, R.id.add_button);
        }
        assertFalse(dialog.isShowing());
        assertEquals("Mom's party", text(editor, R.id.phrase_textview));
        assertEquals(1, CountDownUtils.getDataBaseHelper().getEventPhraseList().size());
        ItemModel added = CountDownUtils.getDataBaseHelper().getEventPhraseList().get(0);
        assertEquals(eventId + " Mom's party", added.getEventId() + " " + added.getItemName());
        // Reopening lists six phrases, with the added one last at position 5 and checked as the
        // current phrase.
        ListView list = (ListView) click(editor, R.id.phrase_linearlayout).findViewById(R.id.item_listview);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(5, list.getCheckedItemPosition());

        dialog = click(editor, R.id.category_linearlayout);
        pick(dialog, 0);
        assertEquals("Birthday", text(editor, R.id.category_textview));
        dialog = click(editor, R.id.category_linearlayout);
        ((EditText) dialog.findViewById(R.id.phrase_edittext)).setText("Road trip");
        press(dialog, R.id.add_button);
        assertEquals("Road trip", text(editor, R.id.category_textview));
        assertEquals("Road trip", CountDownUtils.getDataBaseHelper().getEventCategoryList().get(0).getItemName());
    }

    // Job 3
    @Test
    public void severalUnitsAreSavedTogether() {
        EditEventActivity editor = startEditor();
        Dialog dialog = click(editor, R.id.unit_linearlayout);
        // Positions 3 and 7 toggle Weeks on and Seconds off against the default Years-to-Seconds
        // set.
        pick(dialog, 3);
        pick(dialog, 7);
        press(dialog, R.id.ok_button);
        assertEquals("Years, Months, Weeks, Days, Hours, Minutes", text(editor, R.id.unit_textview));

        editor.findViewById(R.id.update_event_button).performClick();
        CountDownEventModel model = stored(EditEventActivity.sEventModel.getEventId());
        assertEquals(1, model.getIsWeekVisible());
        assertEquals(0, model.getIsSecondVisible());
    }

    @Test
    public void randomAndHeartbeatExcludeTheRestAndAnEmptyChoiceIsRefused() {
        EditEventActivity editor = startEditor();
        Dialog dialog = click(editor, R.id.unit_linearlayout);
        ListView units = (ListView) dialog.findViewById(R.id.item_listview);
        // Position 0 is exclusive and clears all the other units. Picking 2 checks Months and
        // clears 0, and picking 2 again leaves nothing checked.
        pick(dialog, 0);
        assertEquals(1, units.getCheckedItemCount());
        assertTrue(units.isItemChecked(0));
        pick(dialog, 2);
        assertFalse(units.isItemChecked(0));
        pick(dialog, 2);
        // OK with nothing checked shows an alert and keeps the unit dialog open.
        press(dialog, R.id.ok_button);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dialog.isShowing());

        // Position 8 opens a rate list preset to 70. Picking position 60 is later stored as
        // heartbeat 80, and heartbeats become the only unit.
        pick(dialog, 8);
        Dialog rate = ShadowDialog.getLatestDialog();
        ListView rates = (ListView) rate.findViewById(R.id.item_listview);
        assertEquals(70, rates.getItemAtPosition(rates.getCheckedItemPosition()));
        pick(rate, 60);
        assertEquals(1, units.getCheckedItemCount());
        press(dialog, R.id.ok_button);
        assertEquals("Heartbeats", text(editor, R.id.unit_textview));

        // Back saves in the same way as Update.
        editor.onBackPressed();
        CountDownEventModel model = stored(EditEventActivity.sEventModel.getEventId());
        assertEquals(1, model.getIsHeartBeatVisible());
        assertEquals(80, model.getEventHeartbeat());
    }

    // Cancel after the refused empty choice: the units that the label shows are saved
    @Test
    public void refusedEmptyUnitChoiceKeepsTheUnits() {
        EditEventActivity editor = startEditor();
        Dialog dialog = click(editor, R.id.unit_linearlayout);
        // These positions toggle off the six default units, leaving an empty choice that OK
        // refuses.
        for (int position : new int[]{1, 2, 4, 5, 6, 7}) {
            pick(dialog, position);
        }
        press(dialog, R.id.ok_button);
        assertTrue(dialog.isShowing());
        press(dialog, R.id.cancel_button);
        assertEquals("Years, Months, Days, Hours, Minutes, Seconds", text(editor, R.id.unit_textview));

        editor.findViewById(R.id.update_event_button).performClick();
        CountDownEventModel model = stored(EditEventActivity.sEventModel.getEventId());
        assertEquals(1, model.getIsYearVisible());
        assertEquals(1, model.getIsSecondVisible());
    }

    // Job 4
    @Test
    public void dateOfAManualEventComesFromThePickerAndALinkedOneOffersUnlink() {
        EditEventActivity editor = startEditor();
        CountDownEventModel model = EditEventActivity.sEventModel;
        // The v7 AlertDialog cast gives access to the positive button.
        AlertDialog picker = (AlertDialog) click(editor, R.id.date_time_linearlayout);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2031, Calendar.JUNE, 15);
        TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
        time.setCurrentHour(21);
        time.setCurrentMinute(45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        Calendar expected = Calendar.getInstance();
        // clear zeroes every field, milliseconds included, so the expected millis match the
        // picker's whole-minute choice exactly.
        expected.clear();
        expected.set(2031, Calendar.JUNE, 15, 21, 45, 0);
        assertEquals(SHOWN.format(expected.getTime()), text(editor, R.id.date_time_textview));
        editor.onBackPressed();
        assertEquals(String.valueOf(expected.getTimeInMillis()), stored(model.getEventId()).getEventDate());

        // Marking the shared model as calendar-linked changes the reopened editor: the phrase row
        // is hidden and the date row offers unlink instead of a picker.
        model.setIsCalendar(1);
        model.setIsManual(0);
        editor = openEditor();
        assertEquals(View.GONE, editor.findViewById(R.id.phrase_linearlayout).getVisibility());
        Dialog dialog = click(editor, R.id.date_time_linearlayout);
        assertEquals("Unlink calendar event", text(dialog, R.id.title_textview));
        // No date picker fragment was added for a linked event.
        assertTrue(editor.getSupportFragmentManager().getFragments().isEmpty());
        press(dialog, R.id.unlink_button);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.phrase_linearlayout).getVisibility());
        assertNotNull(click(editor, R.id.date_time_linearlayout).findViewById(R.id.date_picker));
        editor.findViewById(R.id.update_event_button).performClick();
        assertEquals(0, model.getIsCalendar());
        assertEquals(1, model.getIsManual());
    }

    // Job 5
    @Test
    public void reminderIsANumberAndAUnit() {
        EditEventActivity editor = startEditor();
        Dialog dialog = click(editor, R.id.reminder_linearlaoyut);
        EditText duration = (EditText) dialog.findViewById(R.id.duration_edittext);
        // The dialog starts from the current reminder, 5 Hours.
        assertEquals("5", duration.getText().toString());
        dialog.findViewById(R.id.minute_radiobutton).performClick();
        duration.setText("30");
        press(dialog, R.id.ok_button);
        assertFalse(dialog.isShowing());
        assertEquals("30 Minutes", text(editor, R.id.reminder_textview));

        dialog = click(editor, R.id.reminder_linearlaoyut);
        ((EditText) dialog.findViewById(R.id.duration_edittext)).setText("");
        press(dialog, R.id.ok_button);
        assertEquals("Please enter valid time", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void reminderIsCappedAtFourWeeksAndTwentyEightDays() {
        EditEventActivity editor = startEditor();
        Dialog dialog = click(editor, R.id.reminder_linearlaoyut);
        EditText duration = (EditText) dialog.findViewById(R.id.duration_edittext);
        dialog.findViewById(R.id.day_radiobutton).performClick();
        // With Days selected, 40 is capped to 28 as it is typed. Switching to Weeks caps the same
        // field to 4, and a typed 9 is capped back to 4.
        duration.setText("40");
        assertEquals("28", duration.getText().toString());
        dialog.findViewById(R.id.week_radiobutton).performClick();
        assertEquals("4", duration.getText().toString());
        duration.setText("9");
        assertEquals("4", duration.getText().toString());
        press(dialog, R.id.ok_button);
        assertEquals("4 Weeks", text(editor, R.id.reminder_textview));
    }

    // Job 6
    @Test
    public void saveStoresTheEventSetsTheReminderAndTheAlarmNamesIt() {
        EditEventActivity editor = startEditor();
        CountDownEventModel model = EditEventActivity.sEventModel;
        pick(click(editor, R.id.phrase_linearlayout), 2);
        Dialog dialog = click(editor, R.id.reminder_linearlaoyut);
        ((EditText) dialog.findViewById(R.id.duration_edittext)).setText("2");
        press(dialog, R.id.ok_button);

        editor.findViewById(R.id.update_event_button).performClick();
        AppStart.idle();
        assertTrue(editor.isFinishing());
        CountDownEventModel saved = stored(model.getEventId());
        assertEquals("Vacation", saved.getEventPhrase());
        main.pause().resume();
        AppStart.idle();
        // The main screen shows the new phrase in lower case after "until".
        assertEquals("until vacation", text(main.get(), R.id.event_phrase_textview));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) editor.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Expected trigger is the event millis minus 2 × 3,600,000 = 7,200,000 ms.
        assertEquals(Long.parseLong(model.getEventDate()) - 2 * 60 * 60 * 1000L, alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        AppStart.idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the event id and titled with the saved phrase.
        Notification notification = shadowOf(notifications).getNotification(model.getEventId());
        assertEquals("Vacation", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    // Job 7
    @Test
    public void deleteRemovesTheEventUntilOneIsLeft() {
        // A second event is added first, so the delete is allowed. The editor still opens on the
        // event the main screen shows.
        CountDownUtils.getEventList().add(CountDownUtils.createNewCountdownEvent(app, CountDownUtils.getDataBaseHelper()));
        EditEventActivity editor = startEditor();
        CountDownEventModel model = EditEventActivity.sEventModel;
        Intent alarm = new Intent(app, EventBroadcastReceiver.class).setData(Uri.parse("timer:" + model.getEventId()));
        // FLAG_NO_CREATE returns null when no such alarm is registered. The same lookup after the
        // delete therefore proves the reminder was cancelled.
        assertNotNull(PendingIntent.getBroadcast(app, 0, alarm, PendingIntent.FLAG_NO_CREATE));

        AlertDialog confirm = (AlertDialog) click(editor, R.id.delete_event_button);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertTrue(editor.isFinishing());
        assertEquals(1, CountDownUtils.getDataBaseHelper().getNumberOfEvents());
        assertNull(stored(model.getEventId()));
        assertFalse(CountDownUtils.getEventList().contains(model));
        assertNull(PendingIntent.getBroadcast(app, 0, alarm, PendingIntent.FLAG_NO_CREATE));

        main.pause().resume();
        AppStart.idle();
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.vpPager)).getAdapter().getCount());
        // With only one event left, the editor hides its delete button.
        assertEquals(View.GONE, openEditor().findViewById(R.id.delete_event_button).getVisibility());
    }

    @Test
    public void reminderNotificationRestoresApostrophesAndOpensTheApp() {
        Intent intent = new Intent(app, EventBroadcastReceiver.class).setData(Uri.parse("timer:7"));
        // The receiver turns "/-/" back into an apostrophe in the title, and the notification id
        // is the number after "timer:".
        new EventBroadcastReceiver().onReceive(app, intent.putExtra("event_name", "Mom/-/s party"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Mom's party", notification.extras.getString(Notification.EXTRA_TITLE));
        // A channel exists for the notification, and tapping it opens SplashActivity.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }
}
