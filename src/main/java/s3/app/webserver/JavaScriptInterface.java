/*
 * Exposes app features to the page shown in the WebView: each @JavascriptInterface method can be
 * called from page script to read device state, start intents or call the account SDK. The WebView
 * calls these methods off the UI thread, so replies are posted to MainActivity.browser. They are
 * delivered by callJavascript, which runs a javascript: URL in either the main activity's browser
 * or the WebViewActivity browser, chosen by Config.isMainActivityViewingStatus. The last known
 * coordinates are kept in static fields shared by all instances.
 */
package s3.app.webserver;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.util.helper.log.Logger;

import s3.app.MainActivity;
import s3.app.UserContext;
import s3.app.WebViewActivity;
import s3.app.setting.SettingsActivity;
import s3.app.utils.GpsInfo;
import s3.app.utils.ImageOnlyUploadActivity;
import s3.app.utils.Util;

import s3app.Config;

public class JavaScriptInterface {
    Context mContext;

    /**
     * Holds the coordinates from the last successful getLocation; they are 0 until then.
     */
    public static double latitude = 0;
    public static double longitude = 0;
    /** Instantiate the interface and set the context */
    public JavaScriptInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void getLocation() {

        GpsInfo gpsInfo = new GpsInfo(mContext);
        // When no location is available, the user is shown the GPS settings prompt and the page
        // gets no reply.
        if (gpsInfo.isGetLocation()) {

            latitude = gpsInfo.getLatitude();
            longitude = gpsInfo.getLongitude();

            MainActivity.browser.post(new Runnable() {
                @Override
                public void run() {
                    // The doubles are concatenated as text, for example
                    // setLocation('37.5','127.0').
                    callJavascript("javascript:setLocation('" + latitude + "','" + longitude + "')");
                }
            });

        } else {
            gpsInfo.showSettingsAlert();
        }

    }

    /**
     * Assumes notifications are enabled when the query throws, so the page then hears
     * isAppAlarmEnabled.
     */
    public boolean checkNotificationsEnabledStatus(Context context){
        boolean isEnabled = true;
        try {
            isEnabled = NotificationManagerCompat.from (context).areNotificationsEnabled();
        } catch (Exception e) {}
        return isEnabled;
    }

    @JavascriptInterface
    public void isNotificationEnabled() {
        mContext.getString (Config.R_default_notification_channel_id);

        if (checkNotificationsEnabledStatus(mContext) == false) {

            MainActivity.browser.post(new Runnable() {
                @Override
                public void run() {
                    callJavascript("javascript:isAppAlarmDisabled()");
                }
            });

        } else {
            MainActivity.browser.post(new Runnable() {
                @Override
                public void run() {
                    callJavascript("javascript:isAppAlarmEnabled()");
                }
            });
        }
    }

    @JavascriptInterface
    public void openSettingApp() {
        try {
            Intent intent = new Intent();

            // Android O and newer take the package through EXTRA_APP_PACKAGE. Lollipop up to O use
            // the app_package and app_uid extras. Older releases fall back to the app's details
            // screen. Any failure to start the screen is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", mContext.getPackageName());
                intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
            }

            mContext.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @JavascriptInterface
    public void svLI(String LGID) {

        // The value is kept in UserContext and then persisted through saveContext into the default
        // shared preferences; getCacheTabMenu sends it as mlgid.
        UserContext.sLGID = LGID;
        UserContext.saveContext(PreferenceManager.getDefaultSharedPreferences(mContext));
        Log.d("", "sLGID:" + UserContext.sLGID);
    }


    @JavascriptInterface
    public void logoutKakaoAccount() {

        // The page is told only once logout completes; nothing reports a failed logout.
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {

                MainActivity.browser.post(new Runnable() {
                    @Override
                    public void run() {
                        callJavascript("javascript:kakaoLogoutCompleted()");
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void unlinkKakaoAccount() {

        UserManagement.getInstance().requestUnlink(new UnLinkResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
            }
            @Override
            public void onNotSignedUp() {
            }
            // Only success notifies the page. A failure is logged, and the closed-session and
            // not-signed-up cases do nothing.
            @Override
            public void onSuccess(Long result) {
                MainActivity.browser.post(new Runnable() {
                    @Override
                    public void run() {
                        callJavascript("javascript:kakaoUnlinkCompleted()");
                    }
                });
            }
            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.e(errorResult.toString());
            }
        });
    }

    @JavascriptInterface
    public void openPhoneActivity(String phone_number) {

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number));

        // ACTION_CALL dials at once and needs CALL_PHONE. Without that permission nothing happens
        // and the page is not told.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_DENIED) {
            mContext.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openShareActivity(String location_txt, String phone_txt) {

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // The two texts are joined with no separator, so the page must supply any spacing.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, location_txt + phone_txt);
        sharingIntent.setType("text/plain");
        mContext.startActivity(sharingIntent);
    }

    @JavascriptInterface
    public void openShareKakaoActivity(String location_txt, String phone_txt) {
        Util.shareAppToKakaotalk(mContext, location_txt, phone_txt);
    }

    @JavascriptInterface
    public void openSettingActivity(String path) {
        Intent intent = new Intent( mContext, SettingsActivity.class);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void openMapActivity (String lat, String lng) {


        // For example, "37.5" and "127.0" give geo:37.5,127.0. The strings are not checked and go
        // into the URI as given.
        String geoUri = "geo:" + lat + "," + lng;
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
    }

    @JavascriptInterface
    public void imageUploadToGivenPath(String imgPath) {

        try {
            // The upload screen receives the path as the imgpath extra. SINGLE_TOP lets an
            // instance already on top receive it instead of a new one being created, and the
            // one-shot PendingIntent is sent at once.
            Intent intent = new Intent(mContext, ImageOnlyUploadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("imgpath", imgPath);

            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void webpageReload() {
        try {
            // Only raises the flag; no reload happens in this method.
            Config.sNeedToWebpageReload = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onClicked(String url) {
        try {
            // Brings MainActivity forward through a one-shot PendingIntent, and any failure is
            // dropped.
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void getSubStatus(final String sku) {

        // Reads Config.purchase_list on the UI thread. While the list is null, the page gets no
        // callback at all.
        MainActivity.browser.post(new Runnable() {
            @Override
            public void run() {

                if (Config.purchase_list != null) {
                    String status = "false";
                    if (Config.purchase_list.contains(sku)) {
                        status = "true";
                    }
                    // The sku came from the page and goes back into a quoted script literal, so it
                    // is escaped first. The status is always the literal true or false.
                    callJavascript("javascript:onSubStatus('" + escapeJsString(sku) + "','" + status + "')");
                }
            }
        });
    }

    @JavascriptInterface
    public void openInAppPurchase(final String sku) {

        // The post makes launch run on the UI thread rather than the bridge thread.
        MainActivity.browser.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.getInstance().launch(sku);
            }
        });
    }

    private static String escapeJsString(String s) {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
            }
        }
        return sb.toString();
    }

    private void callJavascript(String url) {
        try {
            // The flag picks which browser receives the call. Any exception while loading is
            // dropped, so the page simply gets no reply.
            if (Config.isMainActivityViewingStatus) { // 메인화면 활성화
                MainActivity.browser.loadUrl(url);
            } else {
                // web view activity 활성화
                WebViewActivity.getInstance().browser.loadUrl(url);
            }
        } catch (Exception e) {

        }
    }

}
