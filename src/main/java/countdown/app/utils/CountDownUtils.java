package countdown.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import countdown.app.R;
import countdown.app.database.DataBaseHelper;
import countdown.app.models.CountDownEventModel;
import countdown.app.models.EventPhotoModel;
import countdown.app.models.ItemModel;

/**
 * Holds the data loaded once per process (the database helper, the events, their photos, the
 * categories and phrases), the widget preferences and small helpers shared by the screens.
 */
public class CountDownUtils {

    private static final String TAG = "CountDown";
    private static final String PREFERENCE_NAME = "CountDownPreference";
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

    private static DataBaseHelper sDataBaseHelper;
    private static final List<CountDownEventModel> sEventList = new ArrayList<CountDownEventModel>();
    private static final Map<Integer, List<EventPhotoModel>> sEventPhotoMap = new HashMap<Integer, List<EventPhotoModel>>();
    private static final List<ItemModel> sEventCategoryList = new ArrayList<ItemModel>();
    private static final List<ItemModel> sEventPhraseList = new ArrayList<ItemModel>();
    private static CountDownEventModel sCurrentCountDownModel;
    private static int sPageCount = 0;

    public static void v(String message) {
        Log.v(TAG, message);
    }

    /**
     * Loads the saved data, creating a first event when the database holds none. The collections
     * keep their identity, so the lists that screens hold stay live.
     */
    public static void loadData(Context context) {
        copyDefaultImage(context);
        sDataBaseHelper = new DataBaseHelper(context);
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
        boolean isSortByTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SORT_BY_DATE, false);
        List<CountDownEventModel> events = sDataBaseHelper.getEventList(isSortByTime, context);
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
        CountDownEventModel model = new CountDownEventModel(context, System.currentTimeMillis() + 24L * 60 * 60 * 1000);
        long rowId = dataBaseHelper.insertCountdownEvent(model);
        if (rowId <= 0) {
            return null;
        }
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
        sPageCount = isVisit ? sPageCount + 1 : 0;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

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
        if (image.exists()) {
            return;
        }
        image.getParentFile().mkdirs();
        try (InputStream in = context.getResources().openRawResource(R.raw.default_background);
             OutputStream out = new FileOutputStream(image)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            v("Default image not copied : " + e.getMessage());
        }
    }

    public static int getScreenResolutionWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenResolutionHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The event saved for a widget, or null.
     */
    public static CountDownEventModel getSelectedWidgetPreference(int widgetId, Context context) {
        String json = getPreferences(context).getString(WIDGET_KEY_PREFIX + widgetId, null);
        return json == null ? null : new Gson().fromJson(json, CountDownEventModel.class);
    }

    public static void saveWidgetPreference(int widgetId, CountDownEventModel model, Context context) {
        getPreferences(context).edit().putString(WIDGET_KEY_PREFIX + widgetId, new Gson().toJson(model)).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
