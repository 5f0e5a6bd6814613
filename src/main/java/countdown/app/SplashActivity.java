/*
 * Runs once per launch: it sets the flag MainActivity reads, lets CalendarEvents update linked
 * events, reloads if that left no events, then starts MainActivity.
 */
package countdown.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import countdown.app.utils.CalendarEvents;
import countdown.app.utils.CountDownUtils;

/**
 * The launcher: brings linked events up to date with the calendar, then opens the main screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CountDownUtils.sFromSplashActivty = true;
        CalendarEvents.updateExitEventFromCalendar(this);
        if (CountDownUtils.getEventList().isEmpty()) {
            // The sync removed every event: load again, which creates the first event as on a
            // fresh install.
            CountDownUtils.loadData(getApplicationContext());
        }
        startActivity(new Intent(this, MainActivity.class));
        // finish() takes the splash off the back stack, so Back from the main screen leaves the
        // app instead of coming here again.
        finish();
    }
}
