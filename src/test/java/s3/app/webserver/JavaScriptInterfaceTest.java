/*
 * Tests the calls the page makes on the main browser's appHandler bridge. These cover starting
 * system and app screens, sharing, notification and location reports, storing the login id, toasts
 * and reloads. Replies to the page are checked as the newest javascript URL in loads after an idle
 * pass. Started intents are read in order through nextStarted.
 */
package s3.app.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import s3.app.AppTestBase;
import s3.app.MainActivity;
import s3.app.UserContext;
import s3.app.setting.SettingsActivity;
import s3.app.utils.ImageOnlyUploadActivity;

public class JavaScriptInterfaceTest extends AppTestBase {
    private ActivityController<MainActivity> main;
    private JavaScriptInterface bridge;

    @Before
    public void launch() {
        main = launchMain(new Intent(Intent.ACTION_MAIN));
        // Drains the intents from the launch, so nextStarted returns only what the bridge starts.
        while (nextStarted() != null) { }
        bridge = (JavaScriptInterface) shadowOf(MainActivity.browser).getJavascriptInterface("appHandler");
    }

    @Test
    public void bridgeCallsStartTheirActivities() {
        // Opens the notification settings for this package.
        bridge.openSettingApp();
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        bridge.openPhoneActivity("0212345678");
        assertEquals("tel:0212345678", nextStarted().getDataString());
        // Title and text are joined as given, so the title's trailing space separates them: "Seoul
        // " plus "02-123" gives "Seoul 02-123".
        bridge.openShareActivity("Seoul ", "02-123");
        assertEquals("Seoul 02-123", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
        // Latitude 37.5 and longitude 127.0 become geo:37.5,127.0.
        bridge.openMapActivity("37.5", "127.0");
        assertEquals("geo:37.5,127.0", nextStarted().getDataString());
        bridge.openSettingActivity("");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Upload starts ImageOnlyUploadActivity with the path in imgpath.
        bridge.imageUploadToGivenPath("notice/7");
        intent = nextStarted();
        assertEquals(ImageOnlyUploadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("notice/7", intent.getStringExtra("imgpath"));
        // onClicked starts MainActivity.
        bridge.onClicked("https://service.example/x");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void kakaoShareGoesToKakaoTalkOrElseTheChooser() {
        // With nothing registered for the share package, a chooser wraps a SEND intent carrying
        // the joined text.
        bridge.openShareKakaoActivity("Seoul ", "02-123");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Seoul 02-123", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Registering a resolver for SEND text/plain on that package makes the next call target it
        // directly instead of the chooser.
        ResolveInfo kakaoTalk = new ResolveInfo();
        kakaoTalk.activityInfo = new ActivityInfo();
        kakaoTalk.activityInfo.packageName = "com.kakao.talk";
        kakaoTalk.activityInfo.name = "com.kakao.talk.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.kakao.talk"), kakaoTalk);
        bridge.openShareKakaoActivity("Seoul ", "02-123");
        Intent share = nextStarted();
        assertEquals("com.kakao.talk", share.getPackage());
        assertEquals("Seoul 02-123", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationStateIsReportedToThePage() {
        // Notifications are enabled by default, so the page is told enabled; after disabling them
        // it is told disabled.
        bridge.isNotificationEnabled();
        idle(1);
        assertEquals("javascript:isAppAlarmEnabled()", loads.get(loads.size() - 1));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        bridge.isNotificationEnabled();
        idle(1);
        assertEquals("javascript:isAppAlarmDisabled()", loads.get(loads.size() - 1));
    }

    @Test
    public void locationIsReportedElseTheSettingsAlertShows() {
        // Without the location permission a dialog shows, and its positive button opens the
        // location settings.
        bridge.getLocation();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        // With the permission, an enabled network provider and a last known fix, the page gets
        // latitude and longitude as strings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(37.5);
        location.setLongitude(127.25);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        bridge.getLocation();
        idle(1);
        assertEquals("javascript:setLocation('37.5','127.25')", loads.get(loads.size() - 1));
    }

    @Test
    public void loginIdIsKeptAndSentWithTheNextMenuRequest() throws Exception {
        // svLI saves the id under PREF_KEY_LGID. After forgetMenu, the next menu request sends it
        // as mlgid.
        bridge.svLI("lg-7");
        assertEquals("lg-7", PreferenceManager.getDefaultSharedPreferences(app).getString(UserContext.PREF_KEY_LGID, ""));
        forgetMenu();
        ServerInterface.getInstance().getCacheTabMenu();
        assertEquals("lg-7", server.lastCalls.get("getTabMenuHttps").get("mlgid"));
    }

    @Test
    public void toastShowsAndReloadWaitsForTheNextResume() {
        bridge.showToast("저장되었습니다");
        assertEquals("저장되었습니다", ShadowToast.getTextOfLatestToast());
        // reloads is read after the call, and exactly one more reload follows the stop and resume,
        // which also tells the page resume.
        bridge.webpageReload();
        int reloads = shadowOf(MainActivity.browser).getReloadInvocations();
        main.pause().stop().restart().start().resume();
        assertEquals(reloads + 1, shadowOf(MainActivity.browser).getReloadInvocations());
        assertTrue(loads.get(loads.size() - 1).contains("appStatusChanged('resume')"));
    }
}
