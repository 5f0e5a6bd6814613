/*
 * Hooks process start so that CountDownUtils.loadData runs once with the application context,
 * which outlives every activity.
 */
package countdown.app;

import android.app.Application;

import countdown.app.utils.CountDownUtils;

/**
 * Loads the saved data once per process, before any screen, the widget or the alarm receiver
 * reads it.
 */
public class CountDownApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CountDownUtils.loadData(this);
    }
}
