/*
 * Wires three controls: two text views that start GoogleDriveActivity for a backup or a restore,
 * and a switch that stores the sort preference and reloads the event list at once. The switch
 * shows the stored value, which is false until first set.
 */
package countdown.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import countdown.app.fragments.FragmentDrawer;
import countdown.app.utils.CountDownUtils;

/**
 * Settings: backup to and restore from Google Drive, and the "sort events by date" switch.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.backup_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleDrive(true);
            }
        });
        findViewById(R.id.restore_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleDrive(false);
            }
        });

        // Kept in the app's default preferences, where CountDownUtils.loadEventList reads it.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The checked state is set before the listener is added, so this initial value does not
        // trigger a reload.
        Switch sortSwitch = (Switch) findViewById(R.id.sort_by_date_switch);
        sortSwitch.setChecked(preferences.getBoolean(CountDownUtils.PREF_SORT_BY_DATE, false));
        sortSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory preference before it returns, so the loadEventList
                // call below already reads the new value.
                preferences.edit().putBoolean(CountDownUtils.PREF_SORT_BY_DATE, isChecked).apply();
                // The list is reloaded in the new order; the main screen refreshes its pager on
                // resume, and the drawer now.
                CountDownUtils.loadEventList(getApplicationContext());
                MainActivity.isUpdateRequired = true;
                FragmentDrawer.updateDrawer();
            }
        });
    }

    /**
     * true backs up, false restores.
     */
    private void startGoogleDrive(boolean isBackup) {
        Intent intent = new Intent(SettingActivity.this, GoogleDriveActivity.class);
        // The choice travels as a boolean extra under "SelectedAction".
        intent.putExtra("SelectedAction", isBackup);
        startActivity(intent);
    }
}
