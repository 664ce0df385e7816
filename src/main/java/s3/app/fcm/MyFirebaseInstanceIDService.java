/*
 * Sends a push token to the API's "Application" "setRegId" call, together with the user's phone
 * number and the app's package name. The reply is not read, and any exception is only printed, so
 * the caller never sees a failure.
 */
package s3.app.fcm;

import android.content.Context;

import s3.app.UserContext;
import s3.app.utils.Util;
import s3.app.utils.WebData;
import s3.app.utils.WebParameter;

import s3app.Config;

/**
 * Registers the push token with the API server.
 */
public class MyFirebaseInstanceIDService {

    public static void sendRegistrationToServer(Context context, String token) {
        WebParameter p = new WebParameter(Config.API_URL, "Application", "setRegId");
        p.setParameter("mphone", UserContext.sUserPhoneNumber);
        p.setParameter("regId", token);
        p.setParameter("pname", Util.getAppPkgName(context));
        try {
            new WebData(p).getText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
