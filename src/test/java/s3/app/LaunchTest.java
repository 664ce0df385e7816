/*
 * Launch-time tests for MainActivity under Robolectric. They are built on AppTestBase helpers:
 * launchMain starts the activity and idle runs queued work. lastPage, loads and server are read
 * back to see what was shown and what was sent. The tests cover the first page with the server up
 * or down, and the first-run agreement dialog with its two check boxes. They also cover closing
 * when the agreement or the phone permissions are refused, the push token sent after the splash,
 * and downloads that depend on the storage permission.
 */
package s3.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.aldevio.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestBase {

    /**
     * Main action plus the launcher category, as a home screen sends it; MainPageTest uses a bare
     * ACTION_MAIN instead.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void launchLoadsTheFirstMenuUrlFromTheServer() {
        launchMain(LAUNCHER);
        assertEquals("https://service.example/main", lastPage());
    }

    @Test
    public void withTheServerDownTheMainPageFallsBack() {
        // With the server stopped before launch, the menu request fails. The page then comes from
        // the fallback address rather than the first menu entry.
        server.stop();
        launchMain(LAUNCHER);
        assertEquals("https://service.example/?noad=y", lastPage());
    }

    /**
     * Returns the showing dialog that holds the agreement Yes button, or null when there is none;
     * other shown dialogs are skipped.
     */
    private Dialog agreementDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.agreementYes) != null) return dialog;
        }
        return null;
    }

    @Test
    public void firstRunAgreementNeedsBothBoxesThenReachesTheServer() {
        // The activity is built here with no agreement stored, so the first-run path runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup().get();
        idle(1);
        // The dialog is not up after one idle pass and appears only after a second one, so the two
        // idle calls must stay separate.
        assertNull(agreementDialog());
        idle(1);
        Dialog dialog = agreementDialog();
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.agreementTextView)).getText().toString().contains("서비스 이용약관"));
        // Ticking one box leaves Yes disabled; only with both boxes ticked does it become enabled.
        dialog.findViewById(R.id.pnumCheckBox).performClick();
        assertFalse(dialog.findViewById(R.id.agreementYes).isEnabled());
        dialog.findViewById(R.id.p14CheckBox).performClick();
        assertTrue(dialog.findViewById(R.id.agreementYes).isEnabled());

        // Permissions are granted before Yes is clicked; without them the app closes, as
        // withoutThePhonePermissionsTheAppCloses shows.
        grantPhonePermissions();
        dialog.findViewById(R.id.agreementYes).performClick();
        idle(1);
        assertEquals("https://service.example/main", lastPage());
        // The fake server records Y against the phone number held in UserContext.
        assertEquals("Y", server.agreements.get(UserContext.sUserPhoneNumber));
        assertFalse(activity.isFinishing());

        // A new activity with three idle passes shows no dialog, so the agreement is remembered
        // across launches.
        Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup();
        idle(3);
        assertNull(agreementDialog());
    }

    @Test
    public void agreementNoClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup().get();
        idle(2);
        agreementDialog().findViewById(R.id.agreementNo).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutThePhonePermissionsTheAppCloses() {
        // Storing the agreement as given skips the dialog, so the phone permission check is
        // reached with nothing granted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(UserContext.PREF_KEY_AGREEMENT, true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("Permission denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // No page is loaded when the app closes this way.
        assertNull(lastPage());
    }

    @Test
    public void afterTheSplashThePushTokenReachesTheServer() {
        launchMain(LAUNCHER);
        // The splash stays up until the first page reports finished.
        assertTrue(MainActivity.mSplashDialog.isShowing());
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand with the last
        // page to end the splash.
        shadowOf(MainActivity.browser).getWebViewClient().onPageFinished(MainActivity.browser, lastPage());
        idle(2);
        // After two idle passes the static splash field is null. The server holds the Firebase
        // token under the user's phone number, and the app is subscribed to a topic named after
        // its package.
        assertNull(MainActivity.mSplashDialog);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, server.regIds.get(UserContext.sUserPhoneNumber));
        assertTrue(FirebaseMessaging.getInstance().topics.contains(app.getPackageName()));
    }

    @Test
    public void downloadsAreEnqueuedWithTheStoragePermissionElseItIsAskedFor() {
        launchMain(LAUNCHER);
        // A second window built from the url extra, so the same download rules are checked on both
        // browsers.
        WebView second = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "https://service.example/a")).setup().get().browser;
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        for (WebView view : new WebView[]{MainActivity.browser, second}) {
            DownloadListener listener = shadowOf(view).getDownloadListener();
            // With storage denied, a download shows the Permission denied alert. The alert is
            // dismissed before the granted round.
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listener.onDownloadStart("https://service.example/files/plan.pdf", "ua", null, "application/pdf", 10);
            assertEquals("Permission denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            // Once storage is granted, the same call adds a DownloadManager request whose title is
            // the last path segment, plan.pdf here. The newest request is read at index count
            // minus one.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listener.onDownloadStart("https://service.example/files/plan.pdf", "ua", null, "application/pdf", 10);
            assertEquals("plan.pdf", shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1)).getTitle().toString());
        }
    }
}
