/*
 * Keeps process-wide static state that every screen reads. loadData opens the database helper,
 * makes sure one event exists, and refills the photo map and the category, phrase and event lists
 * in place. loadEventList refills only the events, for example after the sort setting changes. The
 * rest are stateless helpers: widget copies of events stored as Gson JSON in a private preferences
 * file, the shared picture folder and its bundled default image, screen metrics, and updateTimer,
 * which turns an event into the widget's views. The helper stays null until loadData has run.
 */
package countdown.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import countdown.app.R;
import countdown.app.database.DataBaseHelper;
import countdown.app.models.CountDownEventModel;
import countdown.app.models.EventPhotoModel;
import countdown.app.models.ItemModel;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Weeks;
import org.joda.time.Years;

/**
 * Holds the data loaded once per process (the database helper, the events, their photos, the
 * categories and phrases), the widget preferences and small helpers shared by the screens.
 */
public class CountDownUtils {

    private static final String TAG = "CountDown";
    private static final String PREFERENCE_NAME = "CountDownPreference";
    /**
     * Widget keys are this prefix plus the widget id, such as widget_12.
     */
    private static final String WIDGET_KEY_PREFIX = "widget_";
    /**
     * The settings' "sort events by date" switch, kept in the app's default preferences.
     */
    public static final String PREF_SORT_BY_DATE = "sort_by_date";
    private static final String DEFAULT_IMAGE_NAME = "default_background.png";

    /**
     * Set by SplashActivity; MainActivity's first interstitial rule reads and clears it.
     */
    public static boolean sFromSplashActivty = false;
    /**
     * The widget that opened MainActivity, or -1.
     */
    public static int mSelectedWidgetId = -1;

    /**
     * Null until loadData runs; each later call closes the old helper and opens a new one.
     */
    private static DataBaseHelper sDataBaseHelper;
    /**
     * These collections are final, so the objects the getters hand out stay the same and each load
     * clears and refills them.
     */
    private static final List<CountDownEventModel> sEventList = new ArrayList<CountDownEventModel>();
    private static final Map<Integer, List<EventPhotoModel>> sEventPhotoMap = new HashMap<Integer, List<EventPhotoModel>>();
    private static final List<ItemModel> sEventCategoryList = new ArrayList<ItemModel>();
    private static final List<ItemModel> sEventPhraseList = new ArrayList<ItemModel>();
    /**
     * Set and read by the screens; loadData does not touch it, so it survives a reload.
     */
    private static CountDownEventModel sCurrentCountDownModel;
    /**
     * Lives only in memory, so it starts again at 0 in every new process.
     */
    private static int sPageCount = 0;

    public static void v(String message) {
        Log.v(TAG, message);
    }

    /**
     * Loads the saved data through a fresh database helper (the one opened before is closed),
     * creating a first event when the database holds none. The collections keep their identity,
     * so the lists that screens hold stay live.
     */
    public static void loadData(Context context) {
        // The image is copied first because a first event created below stores its path as a
        // photo.
        copyDefaultImage(context);
        if (sDataBaseHelper != null) {
            sDataBaseHelper.close();
        }
        sDataBaseHelper = new DataBaseHelper(context);
        // On an empty database the first event is inserted before the reads, so the event list
        // read at the end already holds it.
        if (sDataBaseHelper.getNumberOfEvents() == 0) {
            createNewCountdownEvent(context, sDataBaseHelper);
        }
        sEventPhotoMap.clear();
        sEventPhotoMap.putAll(sDataBaseHelper.getEventPhotoMap());
        sEventCategoryList.clear();
        sEventCategoryList.addAll(sDataBaseHelper.getEventCategoryList());
        sEventPhraseList.clear();
        sEventPhraseList.addAll(sDataBaseHelper.getEventPhraseList());
        loadEventList(context);
    }

    /**
     * Reloads the events in the order that the sort setting asks for.
     */
    public static void loadEventList(Context context) {
        // false when the switch has never been set.
        boolean isSortByTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SORT_BY_DATE, false);
        List<CountDownEventModel> events = sDataBaseHelper.getEventList(isSortByTime, context);
        // The new list is read before the clear, so a failing query leaves the old events in
        // place.
        sEventList.clear();
        sEventList.addAll(events);
    }

    public static DataBaseHelper getDataBaseHelper() {
        return sDataBaseHelper;
    }

    public static List<CountDownEventModel> getEventList() {
        return sEventList;
    }

    public static Map<Integer, List<EventPhotoModel>> getEventPhotoMap() {
        return sEventPhotoMap;
    }

    public static List<ItemModel> getEventCategoryList() {
        return sEventCategoryList;
    }

    public static List<ItemModel> getEventPhraseList() {
        return sEventPhraseList;
    }

    public static void setCurrentCountDownModel(CountDownEventModel model) {
        sCurrentCountDownModel = model;
    }

    public static CountDownEventModel getCurrentCountDownModel() {
        return sCurrentCountDownModel;
    }

    /**
     * A new manual event one day ahead, stored with the default image as its first photo; null
     * when the insert fails. The caller adds it to the event list.
     */
    public static CountDownEventModel createNewCountdownEvent(Context context, DataBaseHelper dataBaseHelper) {
        // The offset is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day after now; 24L makes the
        // arithmetic long.
        CountDownEventModel model = new CountDownEventModel(context, System.currentTimeMillis() + 24L * 60 * 60 * 1000);
        long rowId = dataBaseHelper.insertCountdownEvent(model);
        // A row id of 0 or less counts as failure, so no photo row is written for it.
        if (rowId <= 0) {
            return null;
        }
        // The row id, narrowed to int, becomes the event id and also links the default photo to
        // the event.
        model.setEventId((int) rowId);
        dataBaseHelper.insertEventPhoto(new EventPhotoModel(getDefaultImage(), 0, (int) rowId));
        return model;
    }

    public static int getPageCount() {
        return sPageCount;
    }

    /**
     * true counts one more visit, false starts the count again.
     */
    public static void setPageCount(boolean isVisit) {
        // Three visits and then false give 1, 2, 3 and then 0.
        sPageCount = isVisit ? sPageCount + 1 : 0;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags 0 asks for basic package info only; NameNotFoundException is the only path
            // that returns false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The context has to be able to show a window, such as an activity, because the dialog is
     * shown at once.
     */
    public static void showAlertDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The app's picture folder, which GoogleDriveActivity backs up and restores.
     */
    public static File getPictureFolder() {
        // A CountDown folder inside the shared external Pictures directory; this call does not
        // create it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CountDown");
    }

    /**
     * The path of the placeholder background that the app ships; copyDefaultImage puts it there.
     */
    public static String getDefaultImage() {
        return new File(getPictureFolder(), DEFAULT_IMAGE_NAME).getAbsolutePath();
    }

    private static void copyDefaultImage(Context context) {
        File image = new File(getDefaultImage());
        // Any existing file is kept as it is, so the copy happens only once per install.
        if (image.exists()) {
            return;
        }
        // The mkdirs result is not checked; if the folder cannot be made, opening the output fails
        // and the exception is logged below.
        image.getParentFile().mkdirs();
        try (InputStream in = context.getResources().openRawResource(R.raw.default_background)) {
            copyToFile(in, image);
        } catch (Exception e) {
            // Failures are only logged, and loadData carries on without the file.
            v("Default image not copied : " + e.getMessage());
        }
    }

    /**
     * Writes what the stream holds into the file.
     */
    public static void copyToFile(InputStream in, File file) throws IOException {
        // Creates or truncates the file. The output is closed here, but the input stream is left
        // for the caller to close.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the stream, and each pass writes only the bytes
            // it read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static int getScreenResolutionWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenResolutionHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isTablet(Context context) {
        // Screen sizes rise in the order small, normal, large, xlarge, so large and xlarge count
        // as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The event saved for a widget, or null.
     */
    public static CountDownEventModel getSelectedWidgetPreference(int widgetId, Context context) {
        String json = getPreferences(context).getString(WIDGET_KEY_PREFIX + widgetId, null);
        // Returns a new object decoded from JSON, not the instance held in sEventList.
        return json == null ? null : new Gson().fromJson(json, CountDownEventModel.class);
    }

    public static void saveWidgetPreference(int widgetId, CountDownEventModel model, Context context) {
        // apply writes to disk in the background, but the in-memory preferences see the new value
        // at once.
        getPreferences(context).edit().putString(WIDGET_KEY_PREFIX + widgetId, new Gson().toJson(model)).apply();
    }

    /**
     * The typeface of a font_name_array name. Those names are font families the platform has, so
     * Typeface.create gives each one (an unknown family gives the default typeface).
     */
    public static Typeface getTextTypeface(Context context, String fontName) {
        return Typeface.create(fontName, Typeface.NORMAL);
    }

    /**
     * Fills a widget_layout with the event: "until" or "since" and the phrase, the figure of each
     * shown unit (the random unit too) split as the drawer row splits it, largest unit first, each
     * from what the larger ones left, and the event's font and background colours ("a-r-g-b").
     * The date must be epoch milliseconds as text and the phrase not null.
     */
    public static void updateTimer(CountDownEventModel model, RemoteViews remoteViews, Context context) {
        // These arrays, shown and figures share one index order: year, month, week, day, hours,
        // minutes, seconds, heartbeat.
        int[] layoutIds = {R.id.year_linearlayout, R.id.month_linearlayout, R.id.week_linearlayout, R.id.day_linearlayout,
                R.id.hours_linearlayout, R.id.minutes_linearlayout, R.id.seconds_linearlayout, R.id.heartbeat_linearlayout};
        int[] unitIds = {R.id.unit_year_textview, R.id.unit_month_textview, R.id.unit_week_textview, R.id.unit_days_textview,
                R.id.unit_hours_textview, R.id.unit_minute_textview, R.id.unit_second_textview, R.id.unit_heartbeat_textview};
        int[] titleIds = {R.id.title_year_textview, R.id.title_month_textview, R.id.title_week_textview, R.id.title_days_textview,
                R.id.title_hours_textview, R.id.title_minute_textview, R.id.title_second_textview, R.id.title_heartbeat_textview};

        Calendar eventCalendar = Calendar.getInstance();
        eventCalendar.setTimeInMillis(Long.parseLong(model.getEventDate()));
        Calendar nowCalendar = Calendar.getInstance();
        // An event at exactly the current moment reads as "since", because after() is true only
        // for a later time.
        String word = eventCalendar.after(nowCalendar) ? context.getString(R.string.until_event) : context.getString(R.string.since_event);
        remoteViews.setTextViewText(R.id.event_phrase_textview, word + " " + model.getEventPhrase().toLowerCase());

        // Visibility flags are ints, and only 1 means shown.
        boolean[] shown = {model.getIsYearVisible() == 1, model.getIsMonthVisible() == 1, model.getIsWeekVisible() == 1,
                model.getIsDayVisible() == 1, model.getIsHoursVisible() == 1, model.getIsMinuteVisible() == 1,
                model.getIsSecondVisible() == 1, model.getIsHeartBeatVisible() == 1};
        // The random number indexes unit_array without its first entry (Random), which is the
        // order of the units here.
        if (model.getIsRandomVisible() == 1) {
            // A random number of 3 shows days even when the day flag is off; a value outside 0 to
            // 7 throws ArrayIndexOutOfBoundsException.
            shown[model.getRandomNumber()] = true;
        }

        DateTime nowDateTime = new DateTime(nowCalendar.getTimeInMillis());
        DateTime newDate = new DateTime(eventCalendar.getTimeInMillis());
        String[] figures = new String[8];
        if (shown[0]) {
            // Each shown unit subtracts what it counted from newDate, so smaller units get only
            // the rest. With only years and days shown and an event 1 year, 2 months and 5 days
            // ahead, years is 1 and days counts the remaining 2 months and 5 days, about 66. Past
            // events give negative counts, and abs shows their size.
            int years = Years.yearsBetween(nowDateTime, newDate).getYears();
            newDate = newDate.minusYears(years);
            figures[0] = Math.abs(years) + "";
        }
        if (shown[1]) {
            int months = Months.monthsBetween(nowDateTime, newDate).getMonths();
            newDate = newDate.minusMonths(months);
            figures[1] = Math.abs(months) + "";
        }
        if (shown[2]) {
            int weeks = Weeks.weeksBetween(nowDateTime, newDate).getWeeks();
            newDate = newDate.minusWeeks(weeks);
            figures[2] = Math.abs(weeks) + "";
        }
        if (shown[3]) {
            int days = Days.daysBetween(nowDateTime, newDate).getDays();
            newDate = newDate.minusDays(days);
            figures[3] = Math.abs(days) + "";
        }
        if (shown[4]) {
            int hours = Hours.hoursBetween(nowDateTime, newDate).getHours();
            newDate = newDate.minusHours(hours);
            figures[4] = Math.abs(hours) + "";
        }
        if (shown[5]) {
            int minutes = Minutes.minutesBetween(nowDateTime, newDate).getMinutes();
            newDate = newDate.minusMinutes(minutes);
            figures[5] = Math.abs(minutes) + "";
        }
        if (shown[6]) {
            int seconds = Seconds.secondsBetween(nowDateTime, newDate).getSeconds();
            newDate = newDate.minusSeconds(seconds);
            figures[6] = Math.abs(seconds) + "";
        }
        if (shown[7]) {
            // As in the drawer row: the per-minute rate applied to the seconds the larger units left.
            int seconds = Seconds.secondsBetween(nowDateTime, newDate).getSeconds();
            // A rate of 72 per minute over 90 remaining seconds gives 72 / 60 × 90 = 108. The
            // pattern groups thousands with the default locale's separator and shows no decimals.
            figures[7] = new DecimalFormat("###,###,###,###,##0").format(Math.abs((model.getEventHeartbeat() / 60.0) * seconds));
        }
        for (int i = 0; i < shown.length; i++) {
            // Hidden units are GONE, so they take no space, and their texts keep whatever they
            // held before.
            remoteViews.setViewVisibility(layoutIds[i], shown[i] ? View.VISIBLE : View.GONE);
            if (shown[i]) {
                remoteViews.setTextViewText(unitIds[i], figures[i]);
            }
        }

        String bgColor = model.getEventBGColor();
        if (bgColor != null) {
            // Splits into alpha, red, green and blue parts of 0 to 255, so 255-0-128-255 is opaque
            // with green 128 and blue 255. Fewer than four parts, or text that is not a number,
            // throws.
            String[] argb = bgColor.split("-");
            remoteViews.setInt(R.id.timer_relativelayout, "setBackgroundColor", Color.argb(Integer.parseInt(argb[0]),
                    Integer.parseInt(argb[1]), Integer.parseInt(argb[2]), Integer.parseInt(argb[3])));
        }
        String fontColor = model.getEventFontColor();
        if (fontColor != null) {
            String[] argb = fontColor.split("-");
            int color = Color.argb(Integer.parseInt(argb[0]), Integer.parseInt(argb[1]), Integer.parseInt(argb[2]), Integer.parseInt(argb[3]));
            // The unit and title arrays line up, so one loop colours both for all eight units,
            // whether shown or not.
            for (int i = 0; i < unitIds.length; i++) {
                remoteViews.setTextColor(unitIds[i], color);
                remoteViews.setTextColor(titleIds[i], color);
            }
            remoteViews.setTextColor(R.id.event_phrase_textview, color);
        }
    }

    /**
     * The same file WidgetProvider.onDeleted opens directly by name.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
