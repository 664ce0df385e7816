/*
 * Tests the daily meal alarms. Picking a time in settings schedules a repeating alarm and off
 * cancels it, and boot sets the saved alarms again. A fired alarm vibrates and shows a toast, and
 * starts DummyActivity only on weekdays. Scheduled alarms are read from Robolectric's shadow
 * AlarmManager.
 */
package s3.app.alarmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import s3.app.AppTestBase;
import s3.app.DummyActivity;
import s3.app.setting.SettingsActivity;
import s3.app.utils.Util;

public class AlarmTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled daily alarms as "H:mm", each checked to repeat every 24 hours. */
    private List<String> dailyAlarmTimes() {
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Every alarm must repeat daily. Times use an unpadded hour and a two-digit minute, so
            // 6:45 rather than 06:45.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            times.add(at.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", at.get(Calendar.MINUTE)));
        }
        return times;
    }

    @Test
    public void choosingALunchTimeSchedulesADailyAlarmAndOffCancelsIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference lunch = (ListPreference) settings.findPreference("alarm_lunch");
        // Entry index 3 reads 12:00, so value 3 selects it; value 0 turns the alarm off.
        assertEquals("12:00", lunch.getEntries()[3].toString());
        lunch.setValue("3");
        idle(1);
        assertEquals(List.of("12:00"), dailyAlarmTimes());
        lunch.setValue("0");
        idle(1);
        assertTrue(dailyAlarmTimes().isEmpty());
    }

    @Test
    public void bootSetsTheSavedAlarmsAgain() {
        // Saved choices 1 for breakfast and 9 for dinner come back as 6:45 and 19:15 after boot.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("alarm_breakfast", "1").putString("alarm_dinner", "9").commit();
        // The receiver must be the first match for BOOT_COMPLETED, checked before it is called
        // directly.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        assertEquals(BootUpReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<String> times = dailyAlarmTimes();
        assertTrue(times.toString(), times.size() == 2 && times.contains("6:45") && times.contains("19:15"));
    }

    @Test
    public void anAlarmVibratesAndToastsAndOnWeekdaysBringsUpTheApp() {
        new AlarmNotiManager().onReceive(app, new Intent());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals("Alarm Triggered", ShadowToast.getTextOfLatestToast());
        // This branch follows the real clock: on either weekend name nothing starts, otherwise
        // DummyActivity does.
        String day = Util.getDayOfWeek(Util.getToday());
        Intent started = nextStarted();
        if (day.equals("토") || day.equals("일")) {
            assertNull(started);
        } else {
            assertEquals(DummyActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
