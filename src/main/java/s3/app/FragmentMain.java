/*
 * Shows one pager tab's page in a JavaScript-enabled WebView and decides where each navigation
 * goes. The tab URL and index arrive as fragment arguments. onCreateView registers the WebView in
 * UserContext.sHashPagerView. onResume consumes UserContext.sNeedToShowUrl, either opening it on
 * another screen or folding it into this tab's URL. MyWebViewClient keeps same-site links in the
 * app and hands other schemes and hosts to system handlers.
 */
package s3.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import s3.app.webserver.JavaScriptInterface;

import s3app.Config;

public final class FragmentMain extends Fragment
{
	private Context 	mCtx;
	private int			mIdx;
	/**
	 * Base URL of this tab; onResume may replace it with a pending URL, and link handling treats
	 * it as the tab's home page.
	 */
	private String 		mUrl 		= "";
	private String 		mTitle 		= "";
	WebView 			browser 	= null;
	
	@Override
	public void onCreate ( Bundle savedInstanceState) 
	{
		super.onCreate ( savedInstanceState);
	    
	    Bundle args = getArguments ( );
	    
	    mCtx		= getActivity ( );
	    this.mUrl 	= args.getString ( "url");
	    mIdx		= args.getInt ( "index");
	    mTitle		= args.getString ( "title");
	}
	    
	@Override
	public void onDestroy ( )
	{ 
	    super.onDestroy ( );
	}	    
	
	@Override
	public void onResume ( ) 
	{
		super.onResume ( );
		
		// A non-empty value is a pending URL, such as the one DummyActivity stores, that has not
		// been handled yet.
		if ( UserContext.sNeedToShowUrl.equals ( "") == false) {
			
			if ( UserContext.sNeedToShowUrl.startsWith ( "http") && 
				 UserContext.sNeedToShowUrl.contains ( "?page=bymain") == false) {									 		
				
				// Full URLs without "?page=bymain" open off this tab: app-host pages in
				// WebViewActivity, any other in the system viewer; the launch runs 50 ms later on
				// this thread's looper.
				new Handler ( ).postDelayed ( 
						
						new Runnable ( ) {								
							public void run ( ) {								
								// The URL is read when the runnable fires, not when it is posted,
								// and then cleared; a later tab's runnable finds it empty and stops.
								String loadUrl		= UserContext.sNeedToShowUrl;								
								UserContext.sNeedToShowUrl = "";								
								if ( loadUrl.equals ( ""))
									return;
								if ( isAppHost ( loadUrl)) {
									
									Log.d ( "frag", "inner site to webviewactivity");
									
									Intent i = new Intent ( mCtx, WebViewActivity.class);
									i.putExtra ( "url", loadUrl);
									startActivity ( i);
								}
								else {
									
									Intent i = new Intent ( Intent.ACTION_VIEW);									
									i.setData ( Uri.parse ( loadUrl ));
									startActivity ( i);									
								}								
								
							}
						}, 
						50);					
				
				// Makes the next resume, on return from the opened screen, load the base URL
				// again.
				mReloadFlag = true;				
			}
			else {

				if ( UserContext.sNeedToShowUrl.startsWith ( "http") && 
					 UserContext.sNeedToShowUrl.contains ( "?page=bymain") == true) {
					// A "?page=bymain" URL replaces this tab's URL only when it is on the app
					// host.
					if ( isAppHost ( UserContext.sNeedToShowUrl))
						mUrl = UserContext.sNeedToShowUrl;
				}
				else if ( UserContext.sNeedToShowUrl.startsWith ( "http") == false) {
					String joinedUrl = mUrl + UserContext.sNeedToShowUrl;
					String baseHost  = Uri.parse ( mUrl).getHost ( );
					if ( baseHost != null && baseHost.equalsIgnoreCase ( Uri.parse ( joinedUrl).getHost ( )))
						mUrl = joinedUrl;
				}
				
				UserContext.sNeedToShowUrl = "";
				
				browser.loadUrl ( mUrl);
			}			
		}
		else {			
			UserContext.history = 1;
			
			// After a launch elsewhere the tab returns to its base URL; otherwise a global reload
			// request is honoured once and then reset.
			if ( mReloadFlag == true) {				
				mReloadFlag	= false;				
				browser.loadUrl ( mUrl);
			}
			else {
				if ( Config.sNeedToWebpageReload	== true) {				
					Config.sNeedToWebpageReload = false;
					browser.reload ( );
				}
			}			
		}
		
		// Tells the page, through its global appStatusChanged function, that the app resumed.
		if ( browser != null)
			browser.loadUrl ( "javascript:appStatusChanged('resume')");
	}
	
	@Override
	public void onStop ( ) 
	{
		super.onStop ( );

		browser.stopLoading ( );		
		
		if ( browser != null)
			browser.loadUrl ( "javascript:appStatusChanged('stop')");
	}	
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate ( Config.R_webview, container, false);
		
		browser = rootView.findViewById ( Config.R_webkit);

		
		browser.setWebViewClient ( new MyWebViewClient());
		browser.setWebChromeClient ( new WebChromeClient ( ));
		
		WebSettings webSettings = browser.getSettings ( );
		webSettings.setJavaScriptEnabled ( true);
		
		// Page scripts reach JavaScriptInterface under the global name appHandler.
		browser.addJavascriptInterface ( new JavaScriptInterface ( getActivity ( )), "appHandler");
		browser.setBackgroundColor ( Color.TRANSPARENT);		
		
		// Each tab index maps to the latest WebView built for it, so a recreated view replaces the
		// old entry.
		if ( UserContext.sHashPagerView.containsKey ( mIdx))
			UserContext.sHashPagerView.remove ( mIdx);

		UserContext.sHashPagerView.put ( mIdx, browser);					

		// With a URL pending, loading is left to onResume, which picks the final URL.
		if ( UserContext.sNeedToShowUrl.equals ( "") )
			browser.loadUrl ( mUrl);							

		return rootView;
	}

	@Override
	public void onSaveInstanceState ( Bundle outState)
	{
		super.onSaveInstanceState ( outState );
	}
	
	private boolean mReloadFlag = false;

	private static boolean isAppHost ( String url)
	{
		if ( url == null)
			return false;
		Uri uri = Uri.parse ( url);
		String scheme = uri.getScheme ( );
		String host = uri.getHost ( );
		if ( scheme == null || host == null)
			return false;
		if ( !scheme.equalsIgnoreCase ( "http") && !scheme.equalsIgnoreCase ( "https"))
			return false;
		host = host.toLowerCase ( java.util.Locale.ROOT);
		return host.equals ( "app-host.example") || host.endsWith ( ".app-host.example");
	}

	private class MyWebViewClient extends WebViewClient 
	{
		@Override
		public void onPageFinished ( WebView view, String url) 
		{
			// A URL containing "historyclear" empties the back history, so Back cannot return past
			// this page.
			if ( url.contains ( "historyclear") ) {				
				browser.clearHistory ( );
			}												
		}
		
		@Override
	    public boolean shouldOverrideUrlLoading ( WebView view, String url) 
		{
			Log.v ( "tag", "FragWebviewActivity:" + url);
			
			if ( url.contains ( "historyclear") ) {				
				browser.clearHistory ( );
			}			
			
			// Reaching the tab's base URL makes it the bottom of the back history.
			if ( url.equals ( mUrl))
				browser.clearHistory ( );
			
			if ( url.startsWith ( "sms:") ) {
				Intent i = new Intent ( Intent.ACTION_SENDTO, Uri.parse ( url) );
				try {
					startActivity ( i);
				} catch ( ActivityNotFoundException e) {
				}
				return true;
			}
			else if ( url.startsWith ( "tel:") ) {
				Intent i = new Intent ( Intent.ACTION_CALL, Uri.parse ( url) );
				startActivity ( i);
				return true;
			}
			else if ( url.startsWith ( "mailto:") ) {
				Intent i = new Intent ( Intent.ACTION_SENDTO, Uri.parse ( url) );
				try {
					startActivity ( i);
				} catch ( ActivityNotFoundException e) {
				}
				return true;
			}
			else if ( isAppHost ( url) == true || ( "." + Uri.parse ( url).getHost ( )).endsWith ( ".iamport.kr") == true) {				
				
				if ( url.contains ( "withbrowser") == true) {
					Intent i = new Intent ( Intent.ACTION_VIEW);
					i.setData ( Uri.parse ( url ));
					startActivity ( i);			
					
					return true;					
				}				
								
				// The base URL or a "keepcurwin" link loads in place; any other same-site link
				// opens a new WebViewActivity.
				if ( url.equals ( mUrl) == true || url.contains ( "keepcurwin") == true)
					return false;
				else { 
					Log.d ( "tag", "newwindow url:" + url + ", mUrl:" + mUrl);
					
					Intent i = new Intent ( view.getContext ( ), WebViewActivity.class);
					i.putExtra ( "url", url);
					startActivity ( i);										
					
					return true;
				}
			} 											
			else {
				Intent i = new Intent ( Intent.ACTION_VIEW);													
				i.setData ( Uri.parse ( url ));
				startActivity ( i);			
				
				return true;
			}
		}
	}	
}
