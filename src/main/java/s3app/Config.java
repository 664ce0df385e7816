/*
 * Holds process-wide static settings that are read and written across the app: resource ids
 * re-exported for shared code, the API address, the in-app hosts, and mutable flags that
 * activities set for each other, such as the reload request raised after an image upload. Tests
 * overwrite API_URL and reset the flags before each run.
 */
package s3app;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;

import com.aldevio.R;

import s3.app.MainActivity;

/**
 * App-wide settings and flags, and the resource ids that the shared code uses.
 */
public class Config {

    /**
     * Copies of generated resource ids, so code that refers to Config rather than R can reach
     * these layouts, views, animations and strings.
     */
    public static final int R_activity_main = R.layout.activity_main;
    public static final int R_webview = R.layout.webview;
    public static final int R_agreement_pos_ask_dlg = R.layout.agreement_pos_ask_dlg;

    public static final int R_webkit = R.id.webkit;
    public static final int R_webkitmain = R.id.webkitmain;
    public static final int R_swipeContainer = R.id.swipeContainer;
    public static final int R_swipeContainer2 = R.id.swipeContainer2;
    public static final int R_loginhview = R.id.loginhview;
    public static final int R_iap_button = R.id.iap_button;
    public static final int R_logout_button = R.id.logout_button;
    public static final int R_signout_button = R.id.signout_button;
    public static final int R_posCheckBox = R.id.posCheckBox;
    public static final int R_pnumCheckBox = R.id.pnumCheckBox;
    public static final int R_p14CheckBox = R.id.p14CheckBox;
    public static final int R_agreementYes = R.id.agreementYes;
    public static final int R_agreementNo = R.id.agreementNo;
    public static final int R_agreementTextView = R.id.agreementTextView;

    public static final int R_fadeout = R.anim.fadeout;
    public static final int R_in_from_right = R.anim.in_from_right;
    public static final int R_out_to_left = R.anim.out_to_left;

    public static final int R_kakao_scheme = R.string.kakao_scheme;
    public static final int R_default_notification_channel_id = R.string.default_notification_channel_id;

    /** Where every ServerInterface call goes. */
    public static String API_URL = "https://api.example/server/api/Interface.php";

    /** The service's own hosts: their pages open inside the app. */
    public static final String[] REMOTE_FAMILY_HOSTS = {"service.example", "app-host.example"};

    /**
     * A compile-time constant, so branches on it are fixed at build time.
     */
    public static final boolean USE_IAP = true;

    public static int APP_VERSION = 0;

    /** The push token, once initApp has it. */
    public static String CLIENT_ID = null;

    /** The skus that the user owns. */
    public static ArrayList<String> purchase_list = null;

    public static boolean sAgreementFlag = false;

    /**
     * Raised by ImageOnlyUploadActivity after a finished upload.
     */
    public static boolean sNeedToWebpageReload = false;

    public static boolean isMainActivityViewingStatus = false;

    /**
     * The dialog is full-screen and can't be cancelled with back. It is stored in
     * MainActivity.mSplashDialog, and nothing here dismisses it.
     */
    public static void show_splash_dialog(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.splash);
        dialog.setCancelable(false);
        dialog.show();
        MainActivity.mSplashDialog = dialog;
    }
}
