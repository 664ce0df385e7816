/*
 * Runs one scripted launch of MainActivity and narrates it. Each step advances the main looper by
 * some seconds, then prints the showing dialogs' texts, the web view's requested loads and current
 * URL, the newest toast, every started activity and whether the app closed. The intent is MAIN
 * with LAUNCHER, or VIEW for the url property. The Robolectric web view loads nothing, so the test
 * fires the client's onPageFinished itself.
 */
package s3.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import apiserver.ApiServer;

import com.aldevio.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import s3app.Config;

/**
 * The start command (see the README): runs the app under Robolectric against the stand-in API
 * server, launched as the launcher does or with the deep link given as -Durl, and prints what the
 * screen shows. On a first run it answers the agreement dialog as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppTestBase.LoadRecorder.class)
public class AppStart {
    /**
     * How many toasts were already printed. show prints only when the count has grown, and then
     * only the newest text, so two toasts in one step print one line.
     */
    private int toastsSeen = 0;

    @Test
    public void start() throws Exception {
        // Config.API_URL is static, so every server call the app makes from here on goes to this
        // server's url().
        ApiServer server = new ApiServer(0);
        Config.API_URL = server.url();
        System.out.println("API server stand-in at " + server.url());
        // An empty or absent property means a plain launcher start.
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        show("launched" + (url.isEmpty() ? "" : " with " + url), 3);

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a showing agreement dialog is answered; it is recognised by having an
            // agreementYes view.
            if (dialog.isShowing() && dialog.findViewById(R.id.agreementYes) != null) {
                Application app = RuntimeEnvironment.getApplication();
                // The permissions are granted before Yes is pressed, so whatever the click checks
                // finds them held.
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
                dialog.findViewById(R.id.pnumCheckBox).performClick();
                dialog.findViewById(R.id.p14CheckBox).performClick();
                dialog.findViewById(R.id.agreementYes).performClick();
                show("ticked both boxes, pressed Yes and granted the phone permissions", 1);
            }
        }
        // Uses the URL the web view holds now, which the shadow sets from the last non-javascript
        // load.
        shadowOf(MainActivity.browser).getWebViewClient().onPageFinished(MainActivity.browser, MainActivity.browser.getUrl());
        show("the page reported that it finished loading", 5);
        server.stop();
    }

    private void show(String step, int seconds) {
        // idleFor runs tasks posted to the main looper, including delayed ones due within that
        // many seconds of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        System.out.println("\n== " + step);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            StringBuilder texts = new StringBuilder();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog:" + texts);
        }
        for (String load : AppTestBase.loads) System.out.println("web view asked to load: " + load);
        // Cleared so that each step prints only the loads made since the previous one.
        AppTestBase.loads.clear();
        if (MainActivity.browser != null) System.out.println("web view shows: " + MainActivity.browser.getUrl());
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        // Drains the queue of started intents so that none is printed twice.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + started);
        }
        if (MainActivity.getInstance() != null && MainActivity.getInstance().isFinishing()) System.out.println("the app closed");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden and gone views skip their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // For example, a checked, disabled check box labelled Agree prints as "[x] Agree
            // (disabled)" on an indented new line.
            texts.append("\n  ").append(view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") : "")
                    .append(((TextView) view).getText()).append(view.isEnabled() ? "" : " (disabled)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
