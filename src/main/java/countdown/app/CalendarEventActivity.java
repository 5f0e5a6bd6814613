/*
 * Shows one month of device calendar events grouped by day in a pinned-section list, with buttons
 * to step a month back or forward, and hands a tapped event to the countdown data. onCreate sets
 * up the list and either loads the month at once or asks for calendar permission and loads it from
 * onRequestPermissionsResult. showMonth reads the days, orders them and hands them to the adapter.
 * A tap either inserts a new countdown event through the shared DataBaseHelper and CountDownUtils
 * list, or rewrites the event EditEventActivity holds, then closes with a slide animation.
 */
package countdown.app;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import countdown.app.adapters.PinnedSectionListAdapter;
import countdown.app.fragments.FragmentDrawer;
import countdown.app.layouts.PinnedSectionListView;
import countdown.app.models.CalendarEventModel;
import countdown.app.models.CalendarItemModel;
import countdown.app.models.CountDownEventModel;
import countdown.app.models.EventPhotoModel;
import countdown.app.utils.CalendarEvents;
import countdown.app.utils.CountDownUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists one month of device calendar events under their day headers. Opened with the extra
 * "fromClass": from "MainActivity" a tapped event is imported as a new countdown event, from
 * "EditEventActivity" the edited event (EditEventActivity.sEventModel) is linked to it.
 */
public class CalendarEventActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int REQUEST_CALENDAR_PERMISSION = 1;

    /**
     * Read from the launching intent; any value other than the two names makes item taps do
     * nothing.
     */
    private String mFromClass = null;
    /**
     * The month shown, always on its first day.
     */
    private Calendar mMonth = null;
    private TextView mMonthTV = null;
    private PinnedSectionListAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_event);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.calendar_events_title);
        }
        mFromClass = getIntent().getStringExtra("fromClass");

        mMonth = Calendar.getInstance();
        // Pinning the day to 1 keeps month steps exact: from a 31st, Calendar.add clamps to the
        // shorter next month's last day, and later steps would carry that smaller day on.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);

        mMonthTV = (TextView) findViewById(R.id.month_textview);
        ((Button) findViewById(R.id.previous_month_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.next_month_button)).setOnClickListener(this);

        PinnedSectionListView listView = (PinnedSectionListView) findViewById(R.id.calendar_event_listview);
        listView.setEmptyView(findViewById(R.id.empty_textview));
        // Built with no data; showMonth fills it through setEventMap and generateEventList.
        mAdapter = new PinnedSectionListAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, null);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            showMonth();
        } else {
            // Without permission only the month label is set here; the list stays on its empty
            // view until onRequestPermissionsResult loads it.
            mMonthTV.setText(formatMonth());
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CALENDAR,
                    android.Manifest.permission.WRITE_CALENDAR}, REQUEST_CALENDAR_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only READ_CALENDAR is checked again, so a refused WRITE_CALENDAR still lets the month
        // load.
        if (requestCode == REQUEST_CALENDAR_PERMISSION
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            showMonth();
        }
    }

    private String formatMonth() {
        // Full month name and four-digit year, in the default locale.
        return new SimpleDateFormat("MMMM yyyy").format(mMonth.getTime());
    }

    /**
     * Reads the shown month from the calendar; its days are listed in date order.
     */
    private void showMonth() {
        mMonthTV.setText(formatMonth());
        // A null result leaves the adapter with an empty map, so the empty view shows.
        Map<String, List<CalendarEventModel>> eventMap = CalendarEvents.readCalendarEvents(this,
                mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH));
        // LinkedHashMap keeps insertion order, so the order sorted below is the order the adapter
        // receives.
        Map<String, List<CalendarEventModel>> sortedMap = new LinkedHashMap<>();
        if (eventMap != null) {
            List<Map.Entry<String, List<CalendarEventModel>>> days = new ArrayList<>(eventMap.entrySet());
            Collections.sort(days, new Comparator<Map.Entry<String, List<CalendarEventModel>>>() {
                @Override
                public int compare(Map.Entry<String, List<CalendarEventModel>> a, Map.Entry<String, List<CalendarEventModel>> b) {
                    // Days are ordered by the date of the first event in each list, so every list
                    // must hold at least one event; the string keys are never compared.
                    return Long.compare(a.getValue().get(0).getEventDate(), b.getValue().get(0).getEventDate());
                }
            });
            for (Map.Entry<String, List<CalendarEventModel>> day : days) {
                sortedMap.put(day.getKey(), day.getValue());
            }
        }
        mAdapter.setEventMap(sortedMap);
        mAdapter.generateEventList(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous_month_button:
                // Each step reloads the whole month from the calendar.
                mMonth.add(Calendar.MONTH, -1);
                showMonth();
                break;
            case R.id.next_month_button:
                mMonth.add(Calendar.MONTH, 1);
                showMonth();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CalendarItemModel item = mAdapter.getItem(position);
        // Day header rows carry no event and are ignored, as are positions for which the adapter
        // returns no item.
        if (item == null || item.getItemType() == CalendarItemModel.SECTION) {
            return;
        }
        CalendarEventModel model = item.getEventModel();
        if ("MainActivity".equals(mFromClass)) {
            importEvent(model);
        } else if ("EditEventActivity".equals(mFromClass)) {
            linkEvent(model);
        }
    }

    /**
     * Adds the calendar event as a new countdown event with the default image as its first photo;
     * the main pager shows it last.
     */
    private void importEvent(CalendarEventModel calendarEventModel) {
        CountDownEventModel model = new CountDownEventModel(getApplicationContext(), calendarEventModel);
        // The insert result decides the branch: above 0 it is the new row id, 0 is the
        // already-stored case, and a negative result neither closes the screen nor shows anything.
        long rowId = CountDownUtils.getDataBaseHelper().insertCountdownEvent(model);
        if (rowId > 0) {
            model.setEventId((int) rowId);
            CountDownUtils.getDataBaseHelper().insertEventPhoto(new EventPhotoModel(CountDownUtils.getDefaultImage(), 0, (int) rowId));
            // Appending to the in-memory list avoids a reload. The flag is left for MainActivity
            // to act on, and the drawer is updated at once.
            CountDownUtils.getEventList().add(model);
            MainActivity.isCalendarUpdateRequired = true;
            FragmentDrawer.updateDrawer();
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        } else if (rowId == 0) {
            // The calendar event is stored already
            CountDownUtils.showAlertDialog(this, getString(R.string.calendar_event_exists_alert));
        }
    }

    /**
     * Links the edited event to the calendar event; the editor shows it as a calendar event.
     */
    private void linkEvent(CalendarEventModel calendarEventModel) {
        CountDownEventModel model = EditEventActivity.sEventModel;
        if (model == null) {
            return;
        }
        // The row is converted first. The in-memory model changes only when at least one row was
        // updated, so a failed update leaves the editor's model as it was.
        int updatedRow = CountDownUtils.getDataBaseHelper().convertManualToCalendarEvent(model.getEventId(), calendarEventModel);
        if (updatedRow > 0) {
            model.setEventPhrase(calendarEventModel.getEventName());
            model.setEventDate(String.valueOf(calendarEventModel.getEventDate()));
            // The calendar event id is held as text and parsed here, so a non-numeric id throws
            // NumberFormatException; the calendar id is narrowed from long to int.
            model.setCalendarEventId(Integer.parseInt(calendarEventModel.getEventId()));
            model.setCalendarId((int) calendarEventModel.getCalendarId());
            model.setIsCalendar(1);
            model.setIsManual(0);
            // A static flag on EditEventActivity that records that the conversion happened.
            EditEventActivity.mConvertedManualToCalendar = true;
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        } else {
            CountDownUtils.showAlertDialog(this, getString(R.string.calendar_event_linked_alert));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation applies to this screen's closing; importEvent
        // and linkEvent use the same pair.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
