/*
 * Checks the sign-in path against the API server. Each test starts with a one-item menu whose item
 * has klogin "true" and with a closed Session, then launches MainActivity either signed in or not.
 * The assertions read the login layout's visibility, the accounts the server received, and the
 * javascript: URLs the page bridge loads after logout and unlink.
 */
package s3.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.aldevio.R;
import com.kakao.auth.Session;
import com.kakao.usermgmt.response.MeV2Response;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import s3.app.webserver.JavaScriptInterface;

public class KakaoSignInTest extends AppTestBase {

    @Before
    public void signInMenu() {
        server.data.setProperty("menu", "{\"slider\":\"true\",\"menu\":[{\"name\":\"Home\",\"url\":\"https://service.example/main\",\"klogin\":\"true\"}]}");
        // Closed so that a test that never calls Session.signIn launches with no user.
        Session.getCurrentSession().close();
    }

    private MainActivity launchSignedIn() {
        // Signed in before launch, so startup finds a user already present.
        Session.signIn(new MeV2Response(77, "nick", "a@b.example", "https://service.example/t.png"));
        return launchMain(new Intent(Intent.ACTION_MAIN)).get();
    }

    @Test
    public void signedInUserReachesTheServerAndTheLoginLayoutHides() {
        MainActivity activity = launchSignedIn();
        assertEquals(View.INVISIBLE, activity.loginLayout.getVisibility());
        // The server's first stored account must carry the user's id, nickname and email as the
        // app sent them.
        String account = server.accounts.values().iterator().next();
        assertTrue(account, account.contains("\"userid\":\"77\"") && account.contains("\"nickname\":\"nick\"") && account.contains("a@b.example"));
    }

    @Test
    public void withoutAUserTheLoginLayoutStays() {
        MainActivity activity = launchMain(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals(View.VISIBLE, activity.loginLayout.getVisibility());
        assertTrue(server.accounts.isEmpty());
    }

    @Test
    public void logoutAndUnlinkShowTheLoginLayoutAgain() throws Exception {
        MainActivity activity = launchSignedIn();
        activity.findViewById(R.id.logout_button).performClick();
        idle(1);
        assertEquals(View.VISIBLE, activity.loginLayout.getVisibility());

        // Clearing the initialized flag and the cached menu makes the second launch go through
        // startup again instead of reusing this process's state.
        UserContext.sInitialized = false;
        forgetMenu();
        activity = launchSignedIn();
        activity.findViewById(R.id.signout_button).performClick();
        // Unlinking asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(View.VISIBLE, activity.loginLayout.getVisibility());
    }

    @Test
    public void bridgeLogoutAndUnlinkAreReportedToThePage() {
        launchSignedIn();
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(MainActivity.browser).getJavascriptInterface("appHandler");
        bridge.logoutKakaoAccount();
        idle(1);
        // Compared with the very last load rather than lastPage, because the result comes as a
        // javascript: URL.
        assertEquals("javascript:kakaoLogoutCompleted()", loads.get(loads.size() - 1));
        // Signed in again, this time without email or picture, before the unlink.
        Session.signIn(new MeV2Response(77, "nick", null, null));
        bridge.unlinkKakaoAccount();
        idle(1);
        assertEquals("javascript:kakaoUnlinkCompleted()", loads.get(loads.size() - 1));
    }
}
