/*
 * Schedules up to three daily repeating alarms (breakfast, lunch and dinner) from stored
 * preference choices, and reacts when one fires. setAlarm(Context) reads the three preferences and
 * hands them to setAlarmWithReset, which cancels every existing alarm before scheduling each
 * enabled meal. When an alarm fires, onReceive vibrates, shows a toast, resets the server cache
 * and recomputes the base day and time division. Unless the day matches either excluded day name,
 * it then marks MainActivity to show the menu and starts DummyActivity.
 */
package s3.app.alarmservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Calendar;

import s3.app.DummyActivity;
import s3.app.MainActivity;
import s3.app.UserContext;
import s3.app.utils.Util;
import s3.app.webserver.ServerInterface;

public class AlarmNotiManager extends BroadcastReceiver {
    /**
     * Meal kinds double as PendingIntent request codes, so the three alarms target the same
     * receiver without replacing one another.
     */
    private static final int BREAKFAST = 0;
    private static final int LUNCH = 1;
    private static final int DINNER = 2;

    /**
     * Selectable times in 15-minute steps: a preference value n from 1 to 9 picks row n - 1, and 0
     * means no alarm.
     */
    private static int [][] bf_hour_mins_array = {
            {6, 45},
            {7, 0},
            {7, 15},
            {7, 30},
            {7, 45},
            {8, 0},
            {8, 15},
            {8, 30},
            {8, 45},
    };

    private static int [][] ln_hour_mins_array = {
            {11, 30},
            {11, 45},
            {12, 0},
            {12, 15},
            {12, 30},
            {12, 45},
            {13, 0},
            {13, 15},
            {13, 30},
    };

    private static int [][] dn_hour_mins_array = {
            {17, 15},
            {17, 30},
            {17, 45},
            {18, 0},
            {18, 15},
            {18, 30},
            {18, 45},
            {19, 0},
            {19, 15},
    };


    @Override
    public void onReceive(Context context, Intent intent) {

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        long milliseconds = 5;//milliseconds

        vibrator.vibrate(milliseconds);
        Toast.makeText(context, "Alarm Triggered", Toast.LENGTH_LONG).show();

        ServerInterface.getInstance().resetCache();

        UserContext.sBaseDay = Util.getToday();
        UserContext.sBaseDayDivision = Util.getTimeDivision();

        // When the base day's name matches either compared value, the receiver stops after the
        // cache reset without opening any page.
        if(Util.getDayOfWeek(UserContext.sBaseDay).equals("토") || Util.getDayOfWeek(UserContext.sBaseDay).equals("일")){
            return;
        }

        // Permits every operation, network access included, on the calling thread for the code
        // that runs after this point.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        MainActivity.sPageNeedToChange = UserContext.SHOW_MENU;

        Intent dummyIntent = new Intent(context, DummyActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context.
        dummyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dummyIntent);
    }

    public static void setAlarm(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Preferences are stored as strings with a default of "0" (off); a non-numeric value
        // throws NumberFormatException.
        int bf_pref_item = Integer.parseInt(pref.getString(UserContext.PREF_KEY_ALARM_BREAKFAST, "0"));
        int ln_pref_item = Integer.parseInt(pref.getString(UserContext.PREF_KEY_ALARM_LUNCH, "0"));
        int dn_pref_item = Integer.parseInt(pref.getString(UserContext.PREF_KEY_ALARM_DINNER, "0"));
        setAlarmWithReset(context, bf_pref_item, ln_pref_item, dn_pref_item);
    }

    public static void setAlarmWithReset(Context context, int bf_pref_item, int ln_pref_item, int dn_pref_item){
        deleteAlarm(context); // reset alarms in Android Manager

        // Example: a lunch preference of 3 schedules 12:00 from row 2 of ln_hour_mins_array.
        if(bf_pref_item > 0) // store alarm
            setAlarm(context, bf_hour_mins_array[bf_pref_item - 1][0], bf_hour_mins_array[bf_pref_item - 1][1], BREAKFAST);
        if(ln_pref_item > 0) // store alarm
            setAlarm(context, ln_hour_mins_array[ln_pref_item - 1][0], ln_hour_mins_array[ln_pref_item - 1][1], LUNCH);
        if(dn_pref_item > 0) // store alarm
            setAlarm(context, dn_hour_mins_array[dn_pref_item - 1][0], dn_hour_mins_array[dn_pref_item - 1][1], DINNER);
    }

    public static void setAlarm(Context context, int hour, int min, int alarm_kind) {
        AlarmManager am = null;

        Intent intent = new Intent(context, AlarmNotiManager.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, alarm_kind, intent, 0);

        Calendar calendar = Calendar.getInstance();
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);


        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Compares minutes since midnight: at 12:10 (730) with a target of 12:00 (720), the first
        // alarm moves to tomorrow, and an equal time moves too, so it never starts in the past.
        // Calendar rolls an out-of-range date such as day 32 into the next month, and seconds and
        // milliseconds keep their current values.
        int currentValue = hourOfDay * 60 + minute;
        int targetValue = hour * 60 + min;

        if(currentValue >= targetValue)
            date = date + 1;

        calendar.set(year, month, date, hour, min);
        // RTC_WAKEUP wakes the device at that wall-clock time, then the alarm repeats every 24
        // hours.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
    }

    public static void deleteAlarm(Context context){
        Intent intent = new Intent(context, AlarmNotiManager.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Builds PendingIntents matching those from setAlarm (same class and request code) so that
        // cancel removes each of the three alarms, whether enabled or not.
        PendingIntent sender = PendingIntent.getBroadcast(context, BREAKFAST, intent, 0);
        am.cancel(sender);

        sender = PendingIntent.getBroadcast(context, LUNCH, intent, 0);
        am.cancel(sender);

        sender = PendingIntent.getBroadcast(context, DINNER, intent, 0);
        am.cancel(sender);
    }

}
