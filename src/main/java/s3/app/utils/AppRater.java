/*
 * Counts launches in a private preferences file. Once there have been at least seven launches and
 * three days have passed since the first recorded one, each further launch shows a three-button
 * dialog. Rating or declining stops the counting for good; "later" restarts the launch count but
 * keeps the first-launch time.
 */
package s3.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

/**
 * Asks for a rating once the app has been launched often enough over enough days.
 */
public class AppRater {

    private static final String PREFS_NAME = "apprater";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
    private static final String KEY_DONT_SHOW = "dontshowagain";

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Call once per launch. Example: the first launch at time T stores count 1 and T. The seventh
     * launch at T+2 days has count 7 but is short of T+3 days, so no dialog appears. The eighth
     * launch at T+3 days shows it.
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW, false)) return;

        // The count is stored before the check, so every launch counts, including the one that
        // shows the dialog.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        // Zero means no launch has been recorded yet, so the first call fixes the start time.
        if (firstLaunch == 0) firstLaunch = System.currentTimeMillis();
        prefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle("앱 평가")
                .setMessage("앱이 마음에 드셨다면 평가를 남겨 주세요.")
                .setPositiveButton("평가하기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("나중에", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the count goes back to zero. The first-launch time is already more
                        // than three days old, so the dialog returns after seven more launches.
                        prefs.edit().putLong(KEY_LAUNCH_COUNT, 0).apply();
                    }
                })
                .setNegativeButton("다시 묻지 않기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                    }
                })
                .show();
    }
}
