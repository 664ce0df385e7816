/*
 * On any broadcast it receives, rebuilds all meal alarms from the saved preferences through
 * AlarmNotiManager.setAlarm.
 */
package s3.app.alarmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmNotiManager.setAlarm(context);
    }
}
