/*
 * Shows the preference screen from R.xml.settings. While the screen is in the foreground, every
 * preference write calls AlarmNotiManager.setAlarm with this activity.
 */
package s3.app.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.aldevio.R;

import s3.app.alarmservice.AlarmNotiManager;

/**
 * The breakfast, lunch and dinner alarm times; every change schedules the alarms again.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered here and removed in onPause, so only writes made while the
        // screen is resumed reschedule anything. A change made while it is paused triggers
        // nothing.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored: any change, whatever preference it touched, runs the whole
        // scheduling again.
        AlarmNotiManager.setAlarm(this);
    }
}
