/*
 * Tests how the main page and its tab fragments handle links, deep links, back presses, lifecycle
 * events, notifications, forwarded URLs and full-screen video. assertRoutes takes rows of a link,
 * an expected boolean and the expected description of the started intent, with null meaning
 * nothing is started. Most checks read static fields such as MainActivity.browser and UserContext
 * rather than an activity instance.
 */
package s3.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import androidx.fragment.app.FragmentActivity;

import com.aldevio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainPageTest extends AppTestBase {

    /**
     * Bare ACTION_MAIN with no launcher category.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN);

    @Test
    public void mainPageLinksAreRouted() {
        launchMain(LAUNCHER);
        // sms and mailto become SENDTO and tel becomes CALL. Links on the service host open in
        // WebViewActivity. Other hosts open outside even when the service host name appears only
        // in their path or query. withbrowser forces an outside view on the service host.
        // keepcurwin and the main page stay in this browser: the result is false and nothing is
        // started.
        assertRoutes(MainActivity.browser, new Object[][]{
                {"sms:0101234", true, "SENDTO sms:0101234"},
                {"tel:0101234", true, "CALL tel:0101234"},
                {"mailto:a@b.example", true, "SENDTO mailto:a@b.example"},
                {"https://service.example/notice/3", true, "WebViewActivity https://service.example/notice/3"},
                {"https://other.example/x", true, "VIEW https://other.example/x"},
                {"https://other.example/service.example?service.example", true, "VIEW https://other.example/service.example?service.example"},
                {"https://service.example/x?withbrowser", true, "VIEW https://service.example/x?withbrowser"},
                {"https://service.example/x?keepcurwin", false, null},
                {"https://service.example/main", false, null},
        });
        // With only the store installed, payment-app links go to the store page of the app each
        // belongs to. For the intent URL the id comes from its package field, viva.republica.toss
        // here.
        installMarketOnly();
        assertRoutes(MainActivity.browser, new Object[][]{
                {ISP, true, "VIEW market://details?id=kvp.jjy.MispAndroid320"},
                {"kftc-bankpay://pay", true, "VIEW market://details?id=com.kftc.bankpay.android"},
                {"intent://pay#Intent;scheme=toss;package=viva.republica.toss;end", true, "VIEW market://details?id=viva.republica.toss"},
        });
        // With CALL_PHONE denied, a tel link is still taken (true) but starts nothing.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        assertRoutes(MainActivity.browser, new Object[][]{{"tel:0101234", true, null}});

        // A finished page whose URL contains historyclear makes the browser clear its history.
        shadowOf(MainActivity.browser).getWebViewClient().onPageFinished(MainActivity.browser, "https://service.example/?historyclear");
        assertTrue(shadowOf(MainActivity.browser).wasClearHistoryCalled());
        // The main browser uses mixed-content compatibility mode.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, MainActivity.browser.getSettings().getMixedContentMode());
    }

    @Test
    public void fragmentTabsOpenAPendingUrlOnceAndOnlyPaymentHostsInTheApp() {
        // A plain FragmentActivity hosts the tabs, so FragmentMain is tested without MainActivity.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The pending URL is set before the tabs attach. Even with two tabs added it is opened
        // outside only once, so the second nextStarted is null.
        UserContext.sNeedToShowUrl = "https://other.example/x";
        FragmentMain[] tabs = {new FragmentMain(), new FragmentMain()};
        for (int i = 0; i < tabs.length; i++) {
            Bundle args = new Bundle();
            // Each tab gets its own url and index arguments, tab0 with 0 and tab1 with 1.
            args.putString("url", "https://app-host.example/tab" + i);
            args.putInt("index", i);
            tabs[i].setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs[i]).commitNow();
        }
        idle(1);
        assertEquals("VIEW https://other.example/x", describe(nextStarted()));
        assertNull(nextStarted());
        // In a tab only the payment host itself opens in WebViewActivity; a URL that merely
        // carries the word in its query opens outside.
        assertRoutes(tabs[0].browser, new Object[][]{
                {"https://service.iamport.kr/pay", true, "WebViewActivity https://service.iamport.kr/pay"},
                {"https://other.example/x?iamport", true, "VIEW https://other.example/x?iamport"},
        });
    }

    @Test
    public void deepLinksLoadTheirServicePageInTheApp() {
        // The custom-scheme link keeps its host and path and is loaded as an https page.
        launchMain(new Intent(Intent.ACTION_VIEW, Uri.parse("bunyangi://service.example/notice/7")));
        assertEquals("https://service.example/notice/7", lastPage());

        // Clearing the static initialized flag lets the second deep link be handled like the
        // first.
        UserContext.sInitialized = false;
        // A link with the scheme from resources carries host and path in its query, and that
        // becomes the https page loaded.
        String kakao = app.getString(R.string.kakao_scheme) + "://kakaolink?service.example/notice/8";
        launchMain(new Intent(Intent.ACTION_VIEW, Uri.parse(kakao)));
        assertEquals("https://service.example/notice/8", lastPage());
    }

    @Test
    public void deepLinkToAnotherHostOpensOutsideAndThePageReloadsOnReturn() {
        launchMain(LAUNCHER);
        // Drains the intents started by the first launch, so the next check sees only the deep
        // link's intent.
        while (nextStarted() != null) { }
        // A deep link to another host is opened outside. The later stop-to-resume cycle then
        // reloads the page exactly once.
        ActivityController<MainActivity> main = launchMain(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/x")));
        assertEquals("VIEW https://other.example/x", describe(nextStarted()));
        int reloads = shadowOf(MainActivity.browser).getReloadInvocations();
        main.pause().stop().restart().start().resume();
        assertEquals(reloads + 1, shadowOf(MainActivity.browser).getReloadInvocations());
    }

    @Test
    public void backGoesBackThenHomeFromADeepLinkThenAsksOnceMoreThenExits() {
        MainActivity activity = launchMain(new Intent(Intent.ACTION_VIEW, Uri.parse("bunyangi://service.example/notice/7"))).get();
        // With history, back calls goBack once.
        shadowOf(MainActivity.browser).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(MainActivity.browser).getGoBackInvocations());

        // Without history on a deep-linked page, back loads the host root, which is scheme plus
        // host only.
        shadowOf(MainActivity.browser).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals("https://service.example", lastPage());
        // On the host root, the first back tells the page beforeExitApp and shows a toast without
        // finishing; the next back finishes.
        activity.onBackPressed();
        assertEquals("javascript:beforeExitApp()", loads.get(loads.size() - 1));
        assertEquals("한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAndStopAreToldToThePageAndNotificationsCleared() {
        ActivityController<MainActivity> main = launchMain(LAUNCHER);
        // Stopping tells the page stop through a javascript URL.
        main.pause().stop();
        assertEquals("javascript:appStatusChanged('stop')", loads.get(loads.size() - 1));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted while stopped is cleared on resume, and the page is told resume.
        notifications.notify(1, new Notification());
        main.restart().start().resume();
        assertEquals("javascript:appStatusChanged('resume')", loads.get(loads.size() - 1));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void dummyActivityForwardsItsUrlToTheMainPage() {
        ActivityController<MainActivity> main = launchMain(LAUNCHER);
        // Main is stopped so the forwarded URL is taken up on its next resume.
        main.pause().stop();
        // DummyActivity takes sNeedToShowUrl and starts MainActivity with from set to Dummy and
        // FLAG_ACTIVITY_CLEAR_TOP set.
        Robolectric.buildActivity(DummyActivity.class, new Intent().putExtra("sNeedToShowUrl", "https://service.example/alarm")).setup();
        Intent forwarded = nextStarted();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("Dummy", forwarded.getStringExtra("from"));
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // On resume, the main browser loads the forwarded URL.
        main.restart().start().resume();
        assertEquals("https://service.example/alarm", lastPage());
    }

    @Test
    public void fullscreenVideoCoversTheScreenUntilHidden() {
        MainActivity activity = launchMain(LAUNCHER).get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's child count before any custom view, for comparison after show and hide.
        int children = decor.getChildCount();
        WebChromeClient chrome = shadowOf(MainActivity.browser).getWebChromeClient();
        // An array, so the lambda can record that the hide callback ran.
        boolean[] hidden = {false};
        // Showing a custom view adds one child to the decor view and sets FLAG_FULLSCREEN. Hiding
        // removes that child, clears the flag and calls the callback that was passed in.
        chrome.onShowCustomView(new View(activity), () -> hidden[0] = true);
        assertEquals(children + 1, decor.getChildCount());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        chrome.onHideCustomView();
        assertEquals(children, decor.getChildCount());
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(hidden[0]);
    }
}
