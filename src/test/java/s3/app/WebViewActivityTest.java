/*
 * Tests the secondary browser window: link routing, its app-scheme entry point, back handling that
 * informs the page, and the rating prompt shown after enough opens. The helpers open the activity
 * with a url extra followed by one idle pass, and send a full back key press.
 */
package s3.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebViewActivityTest extends AppTestBase {

    /**
     * Builds and sets up the activity, then runs one idle pass so posted work is done before any
     * check.
     */
    private ActivityController<WebViewActivity> open(Intent intent) {
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        idle(1);
        return controller;
    }

    private static Intent page(String url) {
        return new Intent().putExtra("url", url);
    }

    @Test
    public void secondWindowLinksAreRouted() {
        grantPhonePermissions();
        WebViewActivity activity = open(page("https://service.example/a")).get();
        // Unlike the main page, same-host links stay in this window (false), while other hosts and
        // withbrowser links open outside.
        assertRoutes(activity.browser, new Object[][]{
                {"sms:0101234", true, "SENDTO sms:0101234"},
                {"tel:0101234", true, "CALL tel:0101234"},
                {"mailto:a@b.example", true, "SENDTO mailto:a@b.example"},
                {"https://service.example/b", false, null},
                {"https://other.example/x", true, "VIEW https://other.example/x"},
                {"https://other.example/x?service.example", true, "VIEW https://other.example/x?service.example"},
                {"https://service.example/x?withbrowser", true, "VIEW https://service.example/x?withbrowser"},
        });
        // With only the store installed, payment links go to the store page. activityclose starts
        // nothing and finishes the window with RESULT_OK.
        installMarketOnly();
        assertRoutes(activity.browser, new Object[][]{
                {ISP, true, "VIEW market://details?id=kvp.jjy.MispAndroid320"},
                {"intent://pay#Intent;scheme=toss;package=viva.republica.toss;end", true, "VIEW market://details?id=viva.republica.toss"},
                {"https://service.example/x?activityclose", true, null},
        });
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, activity.browser.getSettings().getMixedContentMode());
    }

    @Test
    public void appSchemeLinksOpenFamilyPagesOnly() {
        // The app-scheme prefix is removed and the rest loaded when the host is the service host
        // or its m subdomain. Another host is ignored, so the last page stays the previous one.
        ActivityController<WebViewActivity> controller = open(new Intent(Intent.ACTION_VIEW, Uri.parse("blatformapp://https://service.example/p")));
        assertEquals("https://service.example/p", lastPage());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("blatformapp://https://m.service.example/q")));
        assertEquals("https://m.service.example/q", lastPage());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("blatformapp://https://other.example/r")));
        assertEquals("https://m.service.example/q", lastPage());
    }

    /**
     * Sends down then up, as a real back key press does.
     */
    private static void pressBack(Activity activity) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
    }

    @Test
    public void backTellsThePageThenGoesBackOrCloses() {
        WebViewActivity activity = open(page("https://service.example/a")).get();
        // With history, back tells the page beforeExitWebview true and goes back. Without history,
        // it tells the page false and finishes.
        shadowOf(activity.browser).setCanGoBack(true);
        pressBack(activity);
        assertEquals("javascript:beforeExitWebview('true')", loads.get(loads.size() - 1));
        assertEquals(1, shadowOf(activity.browser).getGoBackInvocations());
        shadowOf(activity.browser).setCanGoBack(false);
        pressBack(activity);
        assertEquals("javascript:beforeExitWebview('false')", loads.get(loads.size() - 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingIsAskedAfterEnoughLaunchesOverEnoughDays() {
        // Six opens within the same moment do not ask for a rating.
        for (int i = 0; i < 6; i++) open(page("https://service.example/a"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The stored first launch is moved four days back (4 × 86400000 ms), after which the
        // seventh open asks. Its positive button opens the store page for this package.
        app.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
        open(page("https://service.example/a"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("VIEW market://details?id=" + app.getPackageName(), describe(nextStarted()));
    }
}
