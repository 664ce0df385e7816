/*
 * Hosts a WebView that loads a URL passed in the launching intent, or a page carried after the
 * APP_SCHEME prefix when its host is in Config.REMOTE_FAMILY_HOSTS. The WebViewClient routes each
 * navigation. Family hosts stay in the WebView, while other web links and sms, tel, mailto and
 * intent-style links go to other apps. Marker words in a URL clear history or close the activity.
 * isRemoteFamilyPage is the shared host check, used at launch, in onNewIntent and during
 * navigation. Downloads go to the system DownloadManager once storage permission is held, and the
 * back key either steps back in page history or finishes after notifying the page's script.
 */
package s3.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;

import s3.app.utils.AppRater;
import s3.app.utils.Util;
import s3.app.webserver.JavaScriptInterface;

import s3app.Config;

public class WebViewActivity extends Activity
{
	private static final String APP_SCHEME = "blatformapp://";

	public WebView browser;
	private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

	public void closeActivity() { finish();}

	public Intent mIntent;
	/**
	 * Set in onCreate to the most recently created activity so other code can reach it through
	 * getInstance; it is null until the first onCreate runs.
	 */
	public static WebViewActivity instance;
	public static WebViewActivity getInstance()
	{
		return instance;
	}


	/**
	 * Carries a history-clear request from shouldOverrideUrlLoading to onPageFinished, which
	 * clears history again and resets the flag.
	 */
	private boolean mNeedToClearHistory = false;
	/**
	 * Launch URL from the intent's "url" extra; it is also the base for the same-host history
	 * check during navigation.
	 */
	private String mTargetURL = "";

	final Activity activity = this;
	SwipeRefreshLayout mySwipeRefreshLayout;

	private class WebViewExtend
		extends WebViewClient
	{
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}
    
	}

    @SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(Config.R_webview);

		AppRater.app_launched(this);
		
		mIntent = getIntent();

        instance = this;
        
        browser = findViewById(Config.R_webkit);

        // Scripts must run for the appHandler bridge and for the beforeExitWebview call made when
        // Back is released.
        browser.getSettings().setJavaScriptEnabled(true);

        // These zoom setters need API 11; pinch zoom stays on while the on-screen zoom buttons are
        // hidden.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            browser.getSettings().setBuiltInZoomControls(true);
            browser.getSettings().setDisplayZoomControls(false);
        }

        mySwipeRefreshLayout = findViewById(Config.R_swipeContainer);
        mySwipeRefreshLayout.setEnabled(false); //Initially disabled.

        // Exposes a JavaScriptInterface object to page scripts under the global name appHandler.
        browser.addJavascriptInterface(new JavaScriptInterface(this), "appHandler");
        browser.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) {
                // Without write permission, only the permission request runs and this download is
                // not queued. With it, the file is queued into the public Downloads directory
                // under the name URLUtil guesses from the URL, Content-Disposition and MIME type,
                // and the notification stays after completion.
                if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                    doCheckingStoragePermission();
                }
                else {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDescription("Download file...");
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), "파일을 다운받는 중", Toast.LENGTH_LONG).show();
                }
            }
        });


		// Mixed-content mode and the third-party cookie setter exist only from API 21;
		// compatibility mode lets an https page load some http subresources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop(API 21) 이상

            // 혼합 컨텐츠(http와 https가 섞인 경우)
            browser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			// 3rd-party cookies
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(browser, true);


		}


        browser.getSettings().setDomStorageEnabled(true);

		mTargetURL = getIntent().getStringExtra("url");

		browser.setWebChromeClient(new FullscreenableChromeClient(this));
		browser.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.v("tag", "WebviewActivity:" + url);
				
				// A URL starting with Util.getHostURLOnly of the launch URL, or containing
				// historyclear, clears history now and flags onPageFinished to clear again.
				// Neither check returns, so the routing below still runs.
				if(url.startsWith(Util.getHostURLOnly(mTargetURL)))
				{
					browser.clearHistory();
					mNeedToClearHistory = true;
				}

				if(url.contains("historyclear")) {
					browser.clearHistory();
					mNeedToClearHistory = true;
				}

				// A URL containing activityclose is never loaded; it ends the activity with
				// RESULT_OK and the launch intent as result data.
				if(url.contains("activityclose")) {
					setResult(Activity.RESULT_OK, mIntent);
					finish();
					return true;
				}
				
				if(url.startsWith("sms:")) {
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}
				else if(url.startsWith("tel:")) {
					Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(url));

					// Dials directly only when CALL_PHONE is not denied; either way the tel: URL
					// is consumed and not loaded.
					if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_DENIED)
						startActivity(i);
					return true;
				}
				else if(url.startsWith("mailto:")) {
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}
				else if(url.contains("withbrowser")) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					return true;
				}
				else
				{
                    if (!url.startsWith("http://")
                            && !url.startsWith("https://")
                            && !url.startsWith("javascript:")
                            && !url.startsWith("about:")
                            && !url.startsWith("market:")) {
                        Intent intent = null;
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Uri uri = Uri.parse(intent.getDataString());
                            Intent marketLaunch = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(marketLaunch);
                            return true;
                        } catch (URISyntaxException ex) {

                        } catch (ActivityNotFoundException e) {
                            if (intent == null)
                                return false;

                            if (handleNotFoundPaymentScheme(intent.getScheme())) {
                                return true;
                            }
                            String packagename = intent.getPackage();
                            if (packagename != null) {
                                Uri uri = Uri.parse("market://details?id=" + packagename);
                                Intent marketLaunch = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(marketLaunch);
                                return true;
                            }
                        }
                    }



                    // http(s) URLs outside the family hosts open in an external app; family pages
                    // and javascript:, about: and market: URLs return false so the WebView handles
                    // them.
                    boolean isRemoteFamilyHost = isRemoteFamilyPage(url);

                    if(url.startsWith("http") && isRemoteFamilyHost == false){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
						startActivity(intent);
                        return true;
                    }

					return false;
				}
			}

			// Called after ActivityNotFoundException. It maps the two payment-app schemes, matched
			// case-insensitively, to their store pages; any other scheme returns false so the
			// caller tries the intent's package.
			protected boolean handleNotFoundPaymentScheme(String scheme) {
				//PG 결제 관련 앱이 설치 되지 않았다면 market://details?id=<appId> 로 이동
				if ("ispmobile".equalsIgnoreCase(scheme)) {
					WebViewActivity.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320")));
					return true;
				} else if ("kftc-bankpay".equalsIgnoreCase(scheme)) {
					WebViewActivity.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kftc.bankpay.android")));
					return true;
				}
				return false;
			}


            @Override
            public void onPageFinished(WebView view, String url)
            {
				// Clears history again on finish, since the clear in shouldOverrideUrlLoading runs
				// before the new page loads; resetting the flag limits this to one page load.
				if(url.contains("historyclear") || mNeedToClearHistory) {
					browser.clearHistory();
					mNeedToClearHistory = false;
				}
            }
        });


		// A deep-link page is loaded instead of the url extra only when it carries APP_SCHEME and
		// its remainder passes isRemoteFamilyPage; otherwise mTargetURL is loaded.
		Uri data = getIntent().getData();
		if(data == null){
			browser.loadUrl(mTargetURL);
		}
		else{
			String intentText = data.toString();
			String intentData = intentText.startsWith(APP_SCHEME) ? intentText.substring(APP_SCHEME.length()) : null;
			if(intentData != null && isRemoteFamilyPage(intentData)){
				browser.loadUrl(intentData);
			}
			else
				browser.loadUrl(mTargetURL);
		}
    }

	static boolean isRemoteFamilyPage(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)))
			return false;
		host = host.toLowerCase(Locale.ROOT);
		for (int i = 0; i < Config.REMOTE_FAMILY_HOSTS.length; ++i) {
			String familyHost = Config.REMOTE_FAMILY_HOSTS[i];
			String h = Uri.parse(familyHost.contains("://") ? familyHost : "http://" + familyHost).getHost();
			if (h == null || h.isEmpty())
				continue;
			h = h.toLowerCase(Locale.ROOT);
			if (host.equals(h) || host.endsWith("." + h))
				return true;
		}
		return false;
	}


	/**
	 * Deep links arriving while the activity exists load only when they carry APP_SCHEME and pass
	 * the family-host check; anything else is ignored here.
	 */
	protected void onNewIntent(Intent intent){
		String intentText = intent.getDataString();
		if(intentText != null && intentText.startsWith(APP_SCHEME)) {
			String intentData = intentText.substring(APP_SCHEME.length());
			if(isRemoteFamilyPage(intentData))
				browser.loadUrl(intentData);
		}
	}

	
	//액티비티 실행
	public void onResume()
	{
		super.onResume();
		// Resetting the flag right after the reload means each request causes exactly one reload.
		if(Config.sNeedToWebpageReload)
		{
			browser.reload();
			Config.sNeedToWebpageReload = false;
		}
		Config.isMainActivityViewingStatus = false;
	}
	
	//액티비티 실행
	public void onStart()
	{
		super.onStart();
	}
	
	//액티비티 정지
	protected void onStop()
	{
		super.onStop();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		System.out.println("##WebViewActivity:destroy");
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first Back press is tracked and consumed so that the handling happens on release in
		// onKeyUp; auto-repeats fall through to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.isTracking()) && (!event.isCanceled()))
		{
			// The page's beforeExitWebview script receives "true" or "false" from canGoBack before
			// history steps back or the activity finishes.
			this.browser.loadUrl("javascript:beforeExitWebview('" + this.browser.canGoBack() + "')");
		    if (this.browser.canGoBack())
		    {
		    	this.browser.goBack();
		    	return true;
		    }
		    else{
		    	finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	
	public void didDownloadAd_AdListener()
	{
	}
    
	public void failedDownloadAd_AdListener(int errorCode, String errorMsg)
	{
	}

	/**
	 * Requests write and read storage permission through TedPermission, with a rationale and a
	 * denial message pointing to settings. Both result callbacks are empty, so the outcome only
	 * shows up in the permission check of the next download.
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
				.setRationaleMessage("파일을 다운로드 하려면 저장공간 쓰기 권한이 필요합니다.")
				.setDeniedTitle("Permission denied")
				.setDeniedMessage("권한설정이 되지 않으면, 앱을 정상적으로 수행 할 수 없습니다. 설정에서 권한 설정을 요청드립니다. [설정] > [권한]")
				.setGotoSettingButtonText("설정")
				.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
				.check();

	}
}
