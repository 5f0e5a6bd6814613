/*
 * Counts app launches in a private preference file and, from the third counted launch on, shows a
 * three-button rating dialog on each launch until a button settles it. appLaunched is the only
 * entry point. It reads and writes the same SharedPreferences that the dialog's button listeners
 * later change, so the count and the stop flag persist across processes.
 */
package countdown.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched a few times. Launches are counted in
 * preferences of its own. "Rate now" opens the app's store page and "No, thanks" stop the asking;
 * "Later" asks again after as many launches more.
 */
public class Appirater {

    private static final String PREFERENCE_NAME = "AppiraterPreference";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";
    /**
     * The launch on which the prompt first appears.
     */
    static final int LAUNCHES_UNTIL_PROMPT = 3;

    private Appirater() {
    }

    /**
     * Counts this launch and offers the rate prompt once enough launches have been counted.
     */
    public static void appLaunched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Once rate or never has been pressed, launches are no longer counted and the dialog never
        // comes back.
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        // The stored count starts at 0, so the first launch stores 1; launches 1 and 2 only count,
        // and launch 3 prompts.
        int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCH_COUNT, launchCount).apply();
        // The test is >= rather than ==, so a dialog closed without pressing a button leaves the
        // count at 3 or more and shows again on every later launch.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        String appName = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.appirater_title, appName))
                .setMessage(context.getString(R.string.appirater_message, appName))
                .setPositiveButton(R.string.appirater_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the store page opens, so the prompt stops
                        // even if the user leaves the store without rating.
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                })
                .setNeutralButton(R.string.appirater_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting to 0 rather than stopping: the next two launches store 1 and
                        // 2, and the third stores 3 and prompts again.
                        prefs.edit().putInt(KEY_LAUNCH_COUNT, 0).apply();
                    }
                })
                .setNegativeButton(R.string.appirater_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
