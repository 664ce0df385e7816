package s3.app;

import android.app.Activity;
import android.app.Application;

/**
 * The application: holds the activity that sign-in was started from.
 */
public class GlobalApplication extends Application {

    private static Activity currentActivity = null;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
