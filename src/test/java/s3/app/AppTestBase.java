package s3.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apiserver.ApiServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import s3.app.webserver.ServerInterface;
import s3app.Config;

/** Starts the stand-in API server for each test and resets the app's process-wide state. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppTestBase.LoadRecorder.class)
public abstract class AppTestBase {
    /** Every URL that any web view was asked to load, in order. */
    protected static final List<String> loads = new ArrayList<>();

    /** Records every load; as in a real WebView, a javascript: URL runs in the page and leaves getUrl() alone. */
    @Implements(WebView.class)
    public static class LoadRecorder extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            loads.add(url);
            if (!String.valueOf(url).startsWith("javascript:")) super.loadUrl(url);
        }
    }

    protected ApiServer server;
    protected Application app;

    @Before
    public void startServerAndReset() throws Exception {
        loads.clear();
        server = new ApiServer(0);
        Config.API_URL = server.url();
        app = RuntimeEnvironment.getApplication();
        UserContext.sInitialized = false;
        UserContext.sNeedToShowUrl = "";
        UserContext.sAdaptedShowUrl = "";
        UserContext.sLGID = "";
        UserContext.history = 1;
        Config.sAgreementFlag = false;
        Config.sNeedToWebpageReload = false;
        Config.purchase_list = null;
        Config.CLIENT_ID = null;
        MainActivity.mSplashDialog = null;
        forgetMenu();
    }

    /** ServerInterface keeps the menu for the process; a new test asks the server again. */
    protected static void forgetMenu() throws Exception {
        Field menu = ServerInterface.class.getDeclaredField("mTabMenuJson");
        menu.setAccessible(true);
        menu.set(ServerInterface.getInstance(), null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void grantPhonePermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
    }

    /** MainActivity as the launcher starts it, with the phone permissions held, run until idle. */
    protected ActivityController<MainActivity> launchMain(Intent intent) {
        grantPhonePermissions();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(1);
        return controller;
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The last page (not script) that a web view was asked to load. */
    protected static String lastPage() {
        for (int i = loads.size() - 1; i >= 0; i--) {
            if (!loads.get(i).startsWith("javascript:")) return loads.get(i);
        }
        return null;
    }

    /** What a started intent does: the activity it names, or its action and data. */
    protected static String describe(Intent intent) {
        if (intent == null) return null;
        if (intent.getComponent() != null) return intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("url");
        return intent.getAction().replace("android.intent.action.", "") + " " + intent.getDataString();
    }

    /** Market links resolve; payment apps are not installed. */
    protected void installMarketOnly() {
        ComponentName market = new ComponentName("com.android.vending", "Market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, filter);
        shadowOf(app).checkActivities(true);
    }

    protected void assertRoutes(WebView view, Object[][] table) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        while (nextStarted() != null) { }
        for (Object[] row : table) {
            assertEquals(row[0].toString(), row[1], client.shouldOverrideUrlLoading(view, (String) row[0]));
            assertEquals(row[0].toString(), row[2], describe(nextStarted()));
        }
    }

    protected static final String ISP = "intent://pay#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;end";
}
