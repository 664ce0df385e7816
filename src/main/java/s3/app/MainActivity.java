/*
 * Hosts the app's main WebView and runs startup. onCreate loads the saved user context, reads any
 * deep link into UserContext.sNeedToShowUrl, builds the browser, and then either shows the terms
 * dialog through a delayed handler message or goes straight to the runtime permission check. When
 * the permissions are granted, initApp runs once per process: it registers with the server and
 * Firebase messaging, picks the start URL and loads it. MyWebViewClient routes each link the page
 * follows to another app, to a new WebViewActivity, or to this WebView. A Kakao login overlay and
 * in-app billing hooks are added when the server menu or Config turns them on, and state is shared
 * with other classes through public statics and the UserContext and Config fields.
 */
package s3.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.auth.network.response.AccessTokenInfoResponse;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import s3.app.fcm.MyFirebaseInstanceIDService;
import s3.app.utils.IAPHelper;
import s3.app.utils.Util;
import s3.app.webserver.JavaScriptInterface;
import s3.app.webserver.ServerInterface;

import s3app.Config;

/**
 * Implements IAPHelperListener, so the IAPHelper built in initApp reports product details,
 * purchase history and completed purchases back through the three callbacks near the end of this
 * class.
 */
public class MainActivity extends Activity implements IAPHelper.IAPHelperListener{
    /**
     * Value of Message.what that agreementHandler reacts to; onCreate and checkTermAgreement both
     * post it with a 2000 ms delay.
     */
    private static final int AGREEMENT_HANDLER = 0;
    private String TAG = MainActivity.class.getSimpleName();
    /**
     * removeSplashScreen dismisses this dialog and sets it to null, and onPageFinished schedules a
     * removal only while it is non-null.
     */
    public static Dialog mSplashDialog;
    /**
     * Assigned in onCreate and returned by getInstance; it is null until the first onCreate runs.
     */
    private static MainActivity instance;
    /**
     * Static so other classes can reach the page; assigned in createBrowser, and several callbacks
     * here check it for null before use.
     */
    public static WebView browser;
    SwipeRefreshLayout mySwipeRefreshLayout;
    private SessionCallback sessionCallback;
    public RelativeLayout loginLayout;
    public static int sPageNeedToChange = -1;
    SharedPreferences mSharedPreferences;
    IAPHelper iapHelper;
    /**
     * Replaced as a whole by onSkuListResponse; launch does nothing while this map is still empty.
     */
    HashMap<String, SkuDetails> skuDetailsHashMap = new HashMap<>();


    public static MainActivity getInstance(){
        return  instance;
    }

    private boolean mIsCheckedPermission = false;

    private boolean mFlagUpdatePkg = false;  //업데이트 필요여부.
    private String mUrl = "";               //홈페이지를 가리키는 주소.
    private String mTitle = "";             //사이트타이틀.

    /**
     * Set when a URL has been handed to another app; onBrowserResume reloads the page once and
     * clears it.
     */
    private boolean mReloadFlag = false;    //다른 브라우져에 있다가 돌아왔을 때를 위한 플랙.

    final Activity activity = this;

    private String mFrom = "";
    /**
     * Set only when the Kakao session consumes an activity result, so that requestMe reloads the
     * page and fades the login overlay instead of just hiding it.
     */
    private boolean mKLoginReloadFlag =false;
    /**
     * Raised where a navigation should start a fresh back stack; onPageFinished clears the history
     * and lowers it once the next page finishes loading.
     */
    private boolean mNeedToClearHistory = false;
    /**
     * True after the user taps Yes in the terms dialog; initApp then reports the agreement to the
     * server.
     */
    private boolean agreementConfirmed = false;

    /**
     * Checkbox states for the terms dialog; the Yes button is enabled only while the required
     * boxes are checked.
     */
    boolean posChecked = false;
    boolean pnumChecked = false;
    boolean p14Checked = false;
    Button agreementYes = null;
    Button agreementNo = null;

    /**
     * Decides, for every link the page follows, whether it stays in this WebView or goes to an
     * Intent.
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Runs after each page load, so any pending history clear and the splash removal both
         * happen only once real content is on screen.
         */
        public void onPageFinished(WebView view, String url) {
            //페이지가 로딩이 끝나면 스플래시 위치보기를 제거한다.
            if(url.contains("historyclear") || mNeedToClearHistory){
                browser.clearHistory();
                mNeedToClearHistory = false;
            }
            // Hides the splash 1000 ms after the first page finishes; initApp also schedules a
            // 4000 ms removal in case no page ever finishes.
            if ( mSplashDialog != null){
                removeSplashScreen(1000);
            }
        }

        /**
         * Fallback for intent links whose target app is missing: the two known payment schemes
         * open their store listing and return true, and any other scheme returns false so the
         * caller can try the intent's package instead.
         */
        protected boolean handleNotFoundPaymentScheme(String scheme) {
            //PG 서비스 중 일부는 아래와 같이 ISP, Market 와 같은 external app으로 리다이렉션되는 경우가 있다.
            //이런 경우 앱이 설치되어있지 않은 경우 외부앱을 설치할 수 있도록 하거나 아니면 보던 페이지로 돌아오는 등의
            //처리가 필요하다.
            //최초 PG 서비스 연동시 국가별로 상이한 개별 PG 별로 필요한 처리만 기제해놓고 사용할 것을 권장한다.
            if ("ispmobile".equalsIgnoreCase(scheme)) { //ISP (앱카드)
                MainActivity.this.activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320")));
                return true;
            } else if ("kftc-bankpay".equalsIgnoreCase(scheme)) { //계좌이체
                MainActivity.this.activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kftc.bankpay.android")));
                return true;
            }
            return false;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("tag", "FragWebviewActivity:" + url);
            // Loading the home URL (mUrl) or any URL with the historyclear marker clears the
            // history now and again after the page loads, so Back cannot return to pages from
            // before home.
            if(url.contains("historyclear") || url.equals(mUrl)){
                browser.clearHistory();
                mNeedToClearHistory = true;
            }
            // SMS links go to a messaging app; if none is installed the exception is ignored, but
            // the link is still consumed so the WebView never tries to load it.
            if (url != null && url.startsWith("sms:")) {
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(smsIntent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }


            /////////////////////////////////////////////////////
            // 전화걸기인 경우 (권한부여)
            else if (url != null && url.startsWith("tel:")) {
                // ACTION_CALL places the call directly rather than opening the dialer, which is
                // why the CALL_PHONE permission is checked first.
                Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse(url));

                // If the permission is denied nothing happens, yet true is still returned so the
                // tel: URL is not loaded as a page.
                if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_DENIED) {
                    startActivity(dialIntent);
                }
                return true;
            }

            /////////////////////////////////////////////////////
            // 이메일인 경우

            else if (url != null && url.startsWith("mailto:")) {
                // Mail links are handled like SMS links: sent to a mail app, with a missing app
                // ignored and the link consumed.
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(mailIntent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }



            else if (url != null && (url.startsWith("http://") || url.startsWith("https://")
                    || url.startsWith("javascript:") || url.startsWith("about:") ||
                    url.startsWith("market:"))) {
                /**
                 * scheme [market://] 의 case는 정의되지 않음.
                 */
                boolean flag = WebViewActivity.isRemoteFamilyPage(url);


                // Web links that isRemoteFamilyPage rejects open in the external browser.
                // javascript:, about: and market: links do not start with "http", so they skip
                // this branch and fall to the later cases. For example, an https link outside the
                // family pages opens externally, while a family page ending in "&withbrowser" also
                // opens externally.
                if (url.startsWith("http") && !flag) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.contains("withbrowser")) {
                    // out link. <a href="${url}&withbrowser">
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    // For a family page: any URL other than the home URL that lacks the keepcurwin
                    // marker opens in a new WebViewActivity, and the home URL or a keepcurwin URL
                    // returns false so this WebView loads it in place.
                    if (!url.equals(mUrl) && !url.contains("keepcurwin")) {
                        Log.d("tag", "newwindow url:" + url + ", mUrl:" + mUrl);
                        // new window - make new WebViewActivity
                        Intent intent = new Intent(view.getContext(), WebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    } else {
                        return false; // in screen
                    }
                }

            } else {
                // Any other scheme is parsed as an Android intent: URI, and only its data part is
                // reopened with ACTION_VIEW.
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // For an intent: URI, getDataString gives the URL rebuilt with the scheme
                    // named inside the URI, which is the form the target app expects.
                    Uri uri = Uri.parse(intent.getDataString());
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                } catch (URISyntaxException ex) {
                    return false;
                } catch (ActivityNotFoundException e) {
                    // If parsing never produced an intent there is nothing to fall back on, so the
                    // WebView gets the URL.
                    if (intent == null)
                        return false;
                    if (handleNotFoundPaymentScheme(intent.getScheme()))
                        return true;
                    // When the intent names a package, the store page for that package opens so
                    // the user can install the missing app.
                    String packageName = intent.getPackage();
                    if (packageName != null) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        return true;
                    }
                    return false;
                }
            }
        }
    }
    /**
     * Builds and shows the terms dialog on the main thread when the AGREEMENT_HANDLER message
     * arrives, but only while Config.sAgreementFlag is still false.
     */
    private Handler agreementHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == AGREEMENT_HANDLER){
                Log.d("", "CHECK sAgreementFlag is :"+Config.sAgreementFlag);
                if (!Config.sAgreementFlag){
                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(Config.R_agreement_pos_ask_dlg);


                    // This listener requires all three boxes, but posCheck is hidden further down,
                    // so in practice only the pnum and p14 boxes are used, and their listeners
                    // enable Yes once both are checked.
                    CheckBox posCheck = dialog.findViewById(Config.R_posCheckBox);
                    posCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (((CheckBox) view).isChecked()){
                                posChecked = true;
                                if (pnumChecked && posChecked && p14Checked){
                                    agreementYes.setEnabled(true);
                                    agreementYes.setAlpha(1.0f);
                                }
                            } else {
                                posChecked = false;
                                agreementYes.setEnabled(false);
                                agreementYes.setAlpha(0.4f);
                            }
                        }
                    });

                    CheckBox pnumCheck = dialog.findViewById(Config.R_pnumCheckBox);
                    pnumCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (((CheckBox) view).isChecked()){
                                pnumChecked = true;
                                if (pnumChecked && p14Checked){
                                    agreementYes.setEnabled(true);
                                    agreementYes.setAlpha(1.0f);
                                }
                            } else {
                                pnumChecked = false;
                                agreementYes.setEnabled(false);
                                agreementYes.setAlpha(0.4f);
                            }
                        }
                    });

                    CheckBox p14Check = dialog.findViewById(Config.R_p14CheckBox);
                    p14Check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (((CheckBox) view).isChecked()){
                                p14Checked = true;
                                if (pnumChecked && p14Checked){
                                    agreementYes.setEnabled(true);
                                    agreementYes.setAlpha(1.0f);
                                }
                            } else {
                                p14Checked = false;
                                agreementYes.setEnabled(false);
                                agreementYes.setAlpha(0.4f);
                            }
                        }
                    });
                    // The pos checkbox is removed from the layout, which takes it out of the
                    // consent the user must give.
                    posCheck.setVisibility(View.GONE);
                    // A touch outside the dialog does not dismiss it; the user has to choose Yes
                    // or No.
                    dialog.setCanceledOnTouchOutside(false);

                    // The buttons are looked up after the checkbox listeners are attached; this
                    // works because those listeners read agreementYes only when clicked, after the
                    // dialog is shown.
                    agreementYes = dialog.findViewById(Config.R_agreementYes);
                    agreementNo = dialog.findViewById(Config.R_agreementNo);
                    // Yes starts disabled and dimmed to 0.4 alpha, and the checkbox listeners
                    // restore it to full opacity.
                    agreementYes.setEnabled(false);
                    agreementYes.setAlpha(0.4f);

                    TextView text = dialog.findViewById(Config.R_agreementTextView);
                    text.setText(Html.fromHtml(
                            "분양알리미 서비스를 이용하시려면, <br>" +
                                    "<a href='https://service.example/agreement/svc_use_term.html'>서비스 이용약관</a>, <a href='https://service.example/agreement/location_svc_term.html'>위치 서비스 약관</a> 및 " +
                                    "<a href='https://service.example/agreement/bynotice/personal_policy_term.html'>개인정보 취급방침</a> 및 수집에 대한 동의가 필요합니다. " +
                                    "분양알리미 (service.example)에서는 아래 항목에 대한 개인정보를 수집합니다." +
                                    "<p style='text-alignment:left'>" +
                                    "- 전화번호<br>" +
                                    "&nbsp;&nbsp;사용자 인증 및 상담관리용</span></p>"
                    ));
                    text.setMovementMethod(LinkMovementMethod.getInstance()); // 링크를 누를 수 있도록 한다.

                    agreementYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stores the agreement under PREF_KEY_AGREEMENT so later launches skip
                            // this dialog, then starts the permission check that leads to initApp.
                            agreementConfirmed = true;
                            dialog.dismiss();
                            UserContext.saveContext(mSharedPreferences, UserContext.PREF_KEY_AGREEMENT, true);
                            doCheckingPermissionByTed();
                        }
                    });
                    agreementNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Declining closes the activity, so the app cannot be used without
                            // agreeing.
                            dialog.dismiss();
                            MainActivity.this.finish();
                        }
                    });
                    dialog.show();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the Kakao session take results from its own login screens; when it does, the flag
        // marks the login as new so requestMe reloads the page afterwards.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data ) == true){

           mKLoginReloadFlag = true;
            return;
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
    // 로그인 화면을 보여준다.
    private void redirectLoginActivity() {
        // Login is an overlay in this activity rather than a separate screen, so showing it only
        // changes visibility.
        loginLayout.setVisibility(View.VISIBLE);
    }

    private void redirectMainActivity() {
        //remove a main page from a stack and make a new one
        Intent backToMainActivityIntent = new Intent(this, MainActivity.class);
        backToMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(backToMainActivityIntent);
    }

    /**
     * Requests the listed profile fields. On success it records the phone number and Kakao user ID
     * in UserContext and sends the account details to the server. A failure is only logged, and a
     * closed session brings back the login overlay.
     */
    private void requestMe() {
        List<String> keys = new ArrayList<>();
        keys.add("properties.nickname");
        keys.add("properties.profile_image");
        keys.add("properties.thumbnail_image");
        keys.add("kakao_account.email");

        UserManagement.getInstance().me(keys, new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                String message = "failed to get user info. msg=" + errorResult;
                Logger.d(message);

            }
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                redirectLoginActivity();
            }
            @Override
            public void onSuccess(MeV2Response response) {
                response.getKakaoAccount().getEmail();

                // An error in the phone lookup or the server call is only printed, so the overlay
                // handling below still runs.
                try {
                    UserContext.sUserPhoneNumber = Util.cleanPhoneNumber(getPhoneNumber());
                    UserContext.sKKOID = response.getId()+"";
                    ServerInterface.getInstance().setExLoginAccountInfo(
                            "kakao",
                            response.getId()+"",
                            response.getNickname(),
                            response.getKakaoAccount().getEmail(),
                            response.getThumbnailImagePath()
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A fresh login (set in onActivityResult) shows a toast, reloads the page so it
                // can see the logged-in state, and fades the overlay after 500 ms; an automatic
                // session restore just hides the overlay.
                if (mKLoginReloadFlag){
                    mKLoginReloadFlag = false;
                    Toast.makeText(MainActivity.this, "로그인 되었습니다.", Toast.LENGTH_LONG).show();
                    browser.reload();
                    removeLoginScreen(500);
                } else {
                    loginLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Asks for confirmation first, and unlinks the Kakao account only on the positive button.
     * Success or a closed session shows the login overlay again, and a failure is only logged.
     */
    private void onClickUnlink() {
        final String appendMessage = "정말로 카카오 계정 연동을 해제 하시겠습니까?";

        new AlertDialog.Builder(this)
                .setMessage(appendMessage)
                .setPositiveButton("탈퇴하기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserManagement.getInstance().requestUnlink(new UnLinkResponseCallback() {
                            @Override
                            public void onFailure(ErrorResult errorResult) {
                                Logger.e(errorResult.toString());
                            }

                            @Override
                            public void onSessionClosed(ErrorResult errorResult) {
                                redirectLoginActivity();
                            }

                            @Override
                            public void onNotSignedUp() {
                            }

                            @Override
                            public void onSuccess(Long result) {
                                redirectLoginActivity();
                            }
                        });

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * After logout completes, the login overlay is shown again so the user can sign in.
     */
    private void onClickLogout() {
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                redirectLoginActivity();
            }
        });
    }

    private void requestAccessTokenInfo() {
        AuthService.getInstance().requestAccessTokenInfo(new ApiResponseCallback<AccessTokenInfoResponse>() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                redirectLoginActivity();
            }

            @Override
            public void onNotSignedUp() {
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                String message = "failed to get access token info. msg=" + errorResult;
                Logger.e(message);
            }

            @Override
            public void onSuccess(AccessTokenInfoResponse accessTokenInfoResponse) {
                long userId = accessTokenInfoResponse.getUserId();
                Logger.d("this access token is for userId=" + userId);

                long expiresInMilis = accessTokenInfoResponse.getExpiresInMillis();
                Logger.d("this access token expires after " + expiresInMilis + " milliseconds.");
            }


        });
    }





    /**
     * Receives the result of checkAndImplicitOpen: an opened session fetches the user profile, and
     * a failure fades the login overlay out after 10 ms.
     */
    private class SessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            requestMe();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            removeLoginScreen(10);
            Log.d("error", "Session Fail Error is " + exception.getMessage().toString());
        }
    }

    /**
     * Posting to a Handler on the main thread defers the splash until the current message, here
     * onCreate, has finished.
     */
    protected void showSplashScreen() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Config.show_splash_dialog(MainActivity.this);
            }
        });
    }
    /**
     * Reads the cached tab menu. When "slider" is "true", the first menu entry supplies the home
     * URL and title, and its klogin value "true" starts the Kakao session. For example, a first
     * entry with url U, name N and klogin "true" gives mUrl = U and mTitle = N and opens the login
     * overlay.
     */
    private void getDefaultPageFromServer(){
        try {
            JSONObject res = ServerInterface.getInstance().getCacheTabMenu();
            if (res.getString("slider").equals("true")) {
                JSONArray j = res.getJSONArray("menu");
                mUrl = j.getJSONObject(0).getString("url");
                mTitle = j.getJSONObject(0).getString("name");

                if (j.getJSONObject(0).has("klogin")) {
                    String klogin = j.getJSONObject(0).getString("klogin");
                    if (klogin != null && klogin.equals("true")) {
                        connectKLoginSession();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a null response or a missing key, falls back to the fixed home
            // URL; if slider is anything other than "true", mUrl keeps its previous value instead.
            mUrl = "https://service.example/?noad=y";
        }


    }
    /**
     * Fades the login overlay out and marks it invisible after the given delay in milliseconds.
     */
    private void removeLoginScreen(int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation aniFade =
                        AnimationUtils.loadAnimation(
                                activity.getApplicationContext(),
                                Config.R_fadeout);
                loginLayout.startAnimation(aniFade);
                loginLayout.setVisibility(View.INVISIBLE);


            }
        }, time);
    }
    /**
     * Both the outer and the inner null checks matter because several removals can be scheduled at
     * once. For example, if onPageFinished schedules one at 1000 ms and initApp one at 4000 ms,
     * the first dismisses the splash, sets it to null and sends the FCM token, and the later one
     * then does nothing.
     */
    private void removeSplashScreen(int time) {
        if (mSplashDialog != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSplashDialog != null) {
                        overridePendingTransition(Config.R_in_from_right, Config.R_out_to_left);
                        try {
                            mSplashDialog.dismiss();
                        } catch (Exception e) {
                        }
                        mSplashDialog = null;
                        // FCM TOKEN 을 서버에 전송한다.
                        MyFirebaseInstanceIDService.sendRegistrationToServer(activity.getApplicationContext(), Config.CLIENT_ID);
                    }
                }
            }, time);
        }
    }
    private void showAgreementUI(int time){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.overridePendingTransition(Config.R_in_from_right, Config.R_out_to_left);
                removeSplashScreen(1);
                checkTermAgreement();
            }
        }, time);

    }

    /**
     * Returns the SIM's line number when READ_PHONE_STATE is not denied and the number is
     * non-empty, otherwise "9" followed by ANDROID_ID. A fixed fallback string is returned when
     * the permission is denied or the ID lookup throws.
     */
    private String getPhoneNumber() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if ( permissionCheck != PackageManager.PERMISSION_DENIED ){
            TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String num = telManager.getLine1Number();
            if ( num != null && !num.equals("")){
                return num;
            }
            try {
                num = "9"+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                return  num;
            } catch(Exception e){}
        }
        return  "010-000-0000";
    }



    protected boolean checkServerStatusAndDisplayWarningUIIfInError() {
        if (!ServerInterface.getInstance().isServerOK()) {
            AlertDialog.Builder ab;
            ab = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));

            ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
            String dialog_messgae = "현재 서버장애로 긴급 점검 중에 있습니다. 잠시 후 다시 접속해 주시면 감사하겠습니다. 죄송합니다.";

            ab.setMessage(dialog_messgae).setTitle("서비스 점검중");
            ab.create().show();
            return false;

        }
        return true;
    }

    /**********************************************************************************************
     * 알림 채널이 켜져 있는지 확인한다. API level 26 미만에서는 앱 전체 알림 설정을 본다.
     *********************************************************************************************/
    public static boolean isNotificationChannelEnabled(Context context, @NonNull String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channelId == null || channelId.isEmpty()) {
                return false;
            }
            NotificationManager mgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = mgr.getNotificationChannel(channelId);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * Runs the post-permission setup once per process, guarded by the static
     * UserContext.sInitialized. Along the way it picks the first page: the home URL, a pending
     * deep link on the service host, or an outside deep link opened in another app while home
     * loads underneath.
     */
    private void initApp() {
        if (UserContext.sInitialized) return;
        // Allows every operation on the main thread under StrictMode, which the server calls made
        // directly from these methods run on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        ServerInterface.setContext(MainActivity.this);
        UserContext.sUserPhoneNumber = Util.cleanPhoneNumber(getPhoneNumber());
        UserContext.sBaseDay = Util.getToday();
        UserContext.sBaseDayDivision=Util.getTimeDivision();

        Config.APP_VERSION = Util.getAppVersion(getApplicationContext());

        // A fallback that hides the splash after 4 s even if no page finishes loading.
        removeSplashScreen(4000);
        if (agreementConfirmed){
            try {
                ServerInterface.getInstance().setTermAgreement();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // The token can still be null before Firebase has issued one; in that case
        // Config.CLIENT_ID and the topic subscription are left for a later launch.
        if (FirebaseInstanceId.getInstance().getToken() != null){
            Config.CLIENT_ID = FirebaseInstanceId.getInstance().getToken();
            String topic = Util.getAppPkgName(getApplicationContext());
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
        // Set before the page is chosen; onBrowserResume loads a pending service URL only after
        // this flag is true.
        UserContext.sInitialized = true;

        getDefaultPageFromServer();
        if (UserContext.sNeedToShowUrl.equals("")){
            browser.loadUrl(mUrl);
        } else if (isServiceHostUrl(UserContext.sNeedToShowUrl)) {
            // Remembering the deep-linked URL lets onBackPressed send the user home from it
            // instead of exiting.
            UserContext.sAdaptedShowUrl = UserContext.sNeedToShowUrl;
            browser.loadUrl(UserContext.sNeedToShowUrl);
            UserContext.sNeedToShowUrl = "";
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(UserContext.sNeedToShowUrl));
            UserContext.sNeedToShowUrl = "";
            browser.loadUrl(mUrl);
            try {
                // Set before handing the URL to another app so the page reloads on return, and
                // cleared again if no app can open it.
                mReloadFlag = true;
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                mReloadFlag = false;
            }
        }

        if (Config.USE_IAP) {
            try {
                // Created here because the billing callbacks append to this list without checking
                // for null.
                if (Config.purchase_list == null) Config.purchase_list = new ArrayList<String>();

                iapHelper = new IAPHelper(this, this, ServerInterface.getInstance().getIAPProductList());


            } catch (Exception e) {

            }
        }
    }



    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // onBrowserStop lets the page's appStatusChanged script know the app has left the
        // foreground.
        if ( mSplashDialog != null ) mSplashDialog.dismiss();
        onBrowserStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Handles any deep link that arrived while the activity was paused, and clears all of the
        // app's notifications because the user is now in the app.
        onBrowserResume();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // updatePurchase reads this flag to decide which WebView receives the purchase callback.
        Config.isMainActivityViewingStatus = true;


    }
    @Override
    protected void onDestroy() {
        //컨텍스트를 저장한다.
        UserContext.saveContext(mSharedPreferences);
        super.onDestroy();
        // Ends the billing connection and detaches the Kakao callback so neither keeps calling
        // into a destroyed activity.
        if (iapHelper != null) {
            iapHelper.endConnection();
        }
        if (sessionCallback != null) {
            Session.getCurrentSession().removeCallback(sessionCallback);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so they come first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        try {
            // Stores an encrypted "9"+ANDROID_ID as the app's device ID; an encryption failure
            // leaves the previous value in place.
            UserContext.sAID = Util.encrypt("9"+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {

        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);

        // Published before any work that may call getInstance, such as the JavaScript bridge or
        // the Firebase service.
        instance = this;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        UserContext.loadContext(mSharedPreferences);
        boolean agreementFlag = UserContext.loadContextFlag(mSharedPreferences, UserContext.PREF_KEY_AGREEMENT);

        if ( agreementFlag == false ){
            //이전 버전에서 업그레이드 한 경우를 위해서, 이미 퍼미션이 있으면 동의 플래그를 세팅해준다.
            if ( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_DENIED ){
                UserContext.saveContext(mSharedPreferences, UserContext.PREF_KEY_AGREEMENT, true);
                agreementFlag = true;
            }
        }

        setContentView(Config.R_activity_main);
        // Null on a normal launch; createMain shows the splash only in that case.
        mFrom = getIntent().getStringExtra("from");


        loginLayout = this.findViewById(Config.R_loginhview);
        loginLayout.setVisibility(View.GONE);



        //아래 부분은 딥링크가 들어왔을 때 어떻게 동작하는가를 가름한다.
        //말하자면, 카카오링크/kakao%s/?param=value...

        createMain(mFrom);
        // Without a stored agreement, the terms dialog appears after 2 s and the permission check
        // waits for Yes; otherwise the permission check starts right away.
        if ( agreementFlag == false){
            try {
                Message msg = new Message();
                msg.what = AGREEMENT_HANDLER;
                agreementHandler.sendMessageDelayed(msg, 2000);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            doCheckingPermissionByTed();
        }




        // This button always buys the fixed "prime_grade" product.
        findViewById(Config.R_iap_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launch("prime_grade");
            }
        });
    }

    /**
     * Starts a purchase for the given product ID. It does nothing until onSkuListResponse has
     * filled the cache. A cached product launches at once, and any other ID is queried
     * asynchronously as an INAPP item and launched only if the reply is OK and contains that exact
     * ID.
     */
    public void launch(final String sku) {
        if (!skuDetailsHashMap.isEmpty()) {
            if (skuDetailsHashMap.containsKey(sku)) {

                iapHelper.launchBillingFLow(skuDetailsHashMap.get(sku));

            } else {
                List<String> skuList = new ArrayList<>();
                skuList.add(sku);

                SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuList).build();
                iapHelper.mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> list) {
                        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (list != null) {
                                for (SkuDetails info : list) {
                                    if(sku.equals(info.getSku())) {
                                        iapHelper.launchBillingFLow(info);
                                        break;
                                    }
                                }
                            }

                        }
                    }
                });

            }
        }
    }



    @Override
    public void onSkuListResponse(HashMap<String, SkuDetails> skuDetailsHashMap) {
        this.skuDetailsHashMap = skuDetailsHashMap;
    }

    @Override
    public void onPurchasehistoryResponse(List<Purchase> purchaseList) {

        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                String sku = purchase.getSku();

                if (!Config.purchase_list.contains(sku)) {

                    Config.purchase_list.add(sku);

                }


            }
        }
    }

    @Override
    public void onPurchaseCompleted(Purchase purchaseInfo) {
        updatePurchase(purchaseInfo);
    }

    /**
     * Records the product ID, reports the purchase to the server with any error ignored, then
     * tells the page through its inAppPAcquired function.
     */
    private void updatePurchase(Purchase purchase) {


        final String sku = purchase.getSku();
        if (!Config.purchase_list.contains(sku)) Config.purchase_list.add(sku);

        try {
            ServerInterface.getInstance().setAcquiredItemInfo(purchase);
        } catch (Exception e) {

        }


        // Posting to the browser runs the script on the UI thread. For example, product
        // "prime_grade" becomes the call inAppPAcquired('prime_grade'), sent to the main page if
        // it is showing and otherwise to the WebViewActivity page.
        browser.post(new Runnable() {
            @Override
            public void run() {

                String url = "javascript:inAppPAcquired('" + sku + "')";

                try {
                    if (Config.isMainActivityViewingStatus) browser.loadUrl(url);
                    else WebViewActivity.getInstance().browser.loadUrl(url);
                } catch (Exception e) {

                }
            }
        });


    }

    /**
     * Asks the server whether the terms were accepted: "Y" sets the flag, any other answer
     * schedules the dialog, and a server error is treated as accepted so the dialog is not shown.
     */
    private void checkTermAgreement(){
        if ( Config.sAgreementFlag == false ){
            try {
                String agreementResult = ServerInterface.getInstance().getTermAgreement();
                if ( agreementResult.equals("Y") == false ){
                    Message msg = new Message();
                    msg.what = AGREEMENT_HANDLER;
                    agreementHandler.sendMessageDelayed(msg, 2000);
                } else {
                    Config.sAgreementFlag = true;
                }
            } catch (Exception e){
                Config.sAgreementFlag = true;
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button is consumed with no action.
        if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            if (browser.canGoBack()) {

                browser.goBack();
                return;
            }

            // 딥링크로 연 페이지에서 뒤로가기를 하면 홈으로 이동한다.
            if ( browser.getUrl().equals(UserContext.sAdaptedShowUrl)){
                mNeedToClearHistory = true;
                browser.loadUrl("https://service.example");
                UserContext.sAdaptedShowUrl = "";
                return;
            }

            Log.d("", "javascript:beforeExitApp");
            browser.loadUrl("javascript:beforeExitApp()");
        } catch(Exception e){}


        // onBrowserResume sets history to 1, so the first Back press with nothing to go back to
        // shows a toast and drops it to 0, and the next press closes the app.
        if ( UserContext.history > 0 ) {
            Toast.makeText(this, "한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
            UserContext.history--;
        } else {
            // Sends the task to the background, finishes the activity and ends the process, so the
            // app fully exits instead of staying alive in memory.
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            super.onBackPressed();
        }

    }


    /**
     * Accepts only http or https URLs whose host, compared in lower case, is the service host or
     * one of its subdomains. A host that merely starts with the service host name fails, as do
     * links such as mailto: that have no host.
     */
    private static boolean isServiceHostUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return false;
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("service.example") || host.endsWith(".service.example");
    }

    /**
     * Opens a pending outside URL in another app after a 50 ms delay and marks the page to reload
     * on return. A pending service URL loads in place only once the browser exists and initApp has
     * run; until then initApp picks it up. With nothing pending, the exit counter is reset and any
     * requested reload happens.
     */
    public void onBrowserResume() {
        if (!UserContext.sNeedToShowUrl.equals("")){
            if ( !isServiceHostUrl(UserContext.sNeedToShowUrl)){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(UserContext.sNeedToShowUrl));
                        UserContext.sNeedToShowUrl = "";
                        mReloadFlag = true;
                        startActivity(intent);

                    }
                }, 50);
            } else {
                if (browser!=null && UserContext.sInitialized) {

                    UserContext.sAdaptedShowUrl = UserContext.sNeedToShowUrl;
                    mNeedToClearHistory = true;
                    browser.loadUrl(UserContext.sNeedToShowUrl);
                    UserContext.sNeedToShowUrl = "";

                }
            }
        } else {
            UserContext.history = 1;
            if ( mReloadFlag || Config.sNeedToWebpageReload ){
                mReloadFlag = false;
                Config.sNeedToWebpageReload = false;
                if ( browser != null ){
                    browser.reload();
                }
            }
        }

        // Runs on every resume, whichever branch above was taken, so the page can react to the app
        // returning.
        if (browser != null) browser.loadUrl("javascript:appStatusChanged('resume')");
    }

    public void onBrowserStop() {
        if (browser != null) browser.loadUrl("javascript:appStatusChanged('stop')");

    }


    /**
     * Sets up the shared WebView: link routing, a full-screen-capable chrome client, JavaScript,
     * the appHandler bridge, downloads and cookies.
     */
    public void createBrowser() {
        browser = findViewById(Config.R_webkitmain);
        browser.setWebViewClient(new MyWebViewClient());
        browser.setWebChromeClient(new FullscreenableChromeClient(this));
        browser.getSettings().setJavaScriptEnabled(true);




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            browser.getSettings().setBuiltInZoomControls(true);
            browser.getSettings().setDisplayZoomControls(false);
        }
        // Page scripts call into JavaScriptInterface through the global name appHandler.
        browser.addJavascriptInterface(new JavaScriptInterface(this), "appHandler");

        // 다운로드 Listner
        // 웹뷰에서 파일이 다운로드 되면 DownoladManager 이용해서 폰에 다운 받도록 해준다.

        browser.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

                // Without storage write permission it asks for it and drops this download, so the
                // user must start the download again after granting.
                int permissionCheck =  ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if ( permissionCheck == PackageManager.PERMISSION_DENIED ){
                    doCheckingStoragePermission();
                    return;
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setDescription("Download file...");
                // The file name is guessed from the URL, the Content-Disposition header and the
                // MIME type, and the same name is used for the notification title and the file in
                // the public Downloads folder.
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "파일을 다운받는 중", Toast.LENGTH_LONG).show();
            }
        });

        browser.setBackgroundColor(Color.TRANSPARENT);
        mySwipeRefreshLayout = findViewById(Config.R_swipeContainer2);
        // Pull-to-refresh is present in the layout but turned off.
        mySwipeRefreshLayout.setEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 일부 페이지로 이동하기 위해서 서드파티 쿠키를 열도록한다.
            // 서드파티 쿠키가 금지되어 있으면 회원가입/로그인 이후 페이지 이동이 불가능한 경우가 있다.
            browser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(browser, true);
        }
        // DOM storage lets the pages use localStorage and sessionStorage.
        browser.getSettings().setDomStorageEnabled(true);
    }


    /**
     * Requests storage permission only; the listener ignores the result, so nothing is retried
     * after a grant.
     */
    private void doCheckingStoragePermission(){
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        };

        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setRationaleTitle("분양알리미")
                .setRationaleMessage("파일을다운로드 하려면 저장공간 쓰기 권한이 필요합니다.")
                .setDeniedTitle("Permission denied")
                .setDeniedMessage("권한설정이 되지 않으면, 앱을 정상적으로 수행 할 수 없습니다. 설정에서 권한 설정을 요청드립니다. [설정] > [권한]")
                .setGotoSettingButtonText("설정")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();

    }
    /**
     * Asks for the phone-state and call permissions: granting runs initApp, and denying closes the
     * activity. If the request throws, initApp never runs.
     */
    private void doCheckingPermissionByTed() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                mIsCheckedPermission = true;
                initApp();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                finish();
            }
        };
        try {
            TedPermission.with(this)
                    .setPermissionListener(permissionlistener)
                    .setRationaleTitle("분양알리미")
                    .setRationaleMessage("분양알리미 앱을 사용하기 위해서는 사용자 인증 및 식별 용도로 전화 권한이 필요합니다. 권한을 허용해주세요")
                    .setDeniedTitle("Permission denied")
                    .setDeniedMessage("권한설정이 되지 않으면, 앱을 정상적으로 수행 할 수 없습니다. 설정에서 권한 설정을 요청드립니다. [설정] > [권한]")
                    .setGotoSettingButtonText("설정")
                    .setPermissions(Manifest.permission.READ_PHONE_STATE
                            , Manifest.permission.CALL_PHONE)
                    .check();
        } catch (Exception e){
        }
    }

    private void createMain(String from) {

        // 딥링크로 들어온 경우의 경우와 아닌 경우를 나누어서 처리한다.

        // 분양알리미 딥링크는 아래와 같이 들어온다.
        //   bunyangi://uri  ---> sNeedToShowUrl = https://uri
        // 카카오링크는 아래와 같이 넘어온다.
        //   <카카오 스킴>://kakaolink?값  ---> sNeedToShowUrl = https://값
        Uri intentUri = getIntent().getData();
        if ( intentUri != null && intentUri.isHierarchical() ){
            String url = getIntent().getDataString();
            if ( url.startsWith("bunyangi")){
                // Marks the intent as opened from a link; the from argument of this call was read
                // before this, so it is unchanged here.
                getIntent().putExtra("from", "Dummy");
                UserContext.sNeedToShowUrl = "https://"+url.substring("bunyangi://".length());
            } else if ( url.startsWith(getString(Config.R_kakao_scheme))){
                url = url.substring((getString(Config.R_kakao_scheme)+"://kakaolink?").length());
                url = url.replaceAll("\"", "");
                // A Kakao link whose value is only the bare service host sets no pending URL, so
                // the normal home page loads.
                if ( !"service.example".equals(url)){
                    getIntent().putExtra("from", "Dummy");
                    UserContext.sNeedToShowUrl = "https://"+url;
                }
            } else {
                getIntent().putExtra("from", "Dummy");
                UserContext.sNeedToShowUrl = url;
            }
        }


        // The splash is shown only for a normal launch, not when another screen passed a "from"
        // extra.
        if ( from == null ){
            showSplashScreen();
        }
        createBrowser();
    }
    /**
     * Shows the login overlay, wires its logout and unlink buttons, and registers SessionCallback
     * before checkAndImplicitOpen, so the result of restoring a stored session arrives through
     * that callback. onDestroy removes the callback again.
     */
    private void connectKLoginSession(){
        //들어온 엑티비티 설정하기
        GlobalApplication.setCurrentActivity(this);
        loginLayout.setVisibility(View.VISIBLE);
        findViewById(Config.R_logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLogout();
            }
        });
        findViewById(Config.R_signout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUnlink();
            }
        });

        // 아래의 부분은 카카오톡 SDK 를 이용한 로그인 처리를 루틴이다.
        // 1. SessionCallback을 구현한다.
        sessionCallback = new SessionCallback();

        // 2. Session 구현체에 callback을 붙여준다.
        Session.getCurrentSession().addCallback(sessionCallback);

        // 3. 세션을 가져와서 값이 있을 경우에 자동로그인을 체크한다.
        // 이후 결과는 SessionCallback 으로 돌아온다.
        Session.getCurrentSession().checkAndImplicitOpen();

    }


}
