/*
 * Shows a WebView's full-screen content by placing the supplied view in a black holder on the
 * activity's decor view. onShowCustomView saves the orientation, sets the window full-screen and
 * keeps the view and callback; onHideCustomView undoes these steps and needs a prior successful
 * show. Only one custom view is shown at a time.
 */
package s3.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class FullscreenableChromeClient extends WebChromeClient
{
	/**
	 * Shared by the view and its holder so both fill the screen.
	 */
	private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams (
	        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	private View mCustomView;
	private int mOriginalOrientation;
	private CustomViewCallback mCustomViewCallback;
	private FrameLayout mFullscreenContainer;
	
	private Activity mActivity = null;

	public FullscreenableChromeClient ( Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onShowCustomView ( View view, CustomViewCallback callback) 
	{		
		// if a view already exists then immediately terminate the new one
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (mCustomView != null) {
				callback.onCustomViewHidden ( );
			    return;
			}

			// Saved so onHideCustomView can restore it; orientation stays unlocked while full
			// screen.
			mOriginalOrientation 	= mActivity.getRequestedOrientation ( );
			FrameLayout decor 		= (FrameLayout) mActivity.getWindow ( ).getDecorView ( );
			mFullscreenContainer 	= new FullscreenHolder ( mActivity);
			mFullscreenContainer.addView ( view, COVER_SCREEN_PARAMS);
			decor.addView ( mFullscreenContainer, COVER_SCREEN_PARAMS);
			mCustomView 			= view;
			setFullscreen ( true);
			mCustomViewCallback 	= callback;		
			mActivity.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		
		super.onShowCustomView ( view, callback);
	
	}

	@Override
	public void onShowCustomView ( View view, int requestedOrientation, final CustomViewCallback callback) 
	{
		// The requested orientation is ignored; both overloads share one path.
		onShowCustomView ( view, callback);
	}

	@Override
	public void onHideCustomView ( ) 
	{
		// Nothing to undo when no view is showing, which includes versions below the SDK check.
		if ( mCustomView == null)
			return;

		// Runs before mCustomView is cleared so setFullscreen can still reset its system UI flags.
		setFullscreen ( false);

		FrameLayout decor = (FrameLayout) mActivity.getWindow ( ).getDecorView ( );
		decor.removeView ( mFullscreenContainer);
		mFullscreenContainer = null;
		mCustomView 		 = null;
		mCustomViewCallback.onCustomViewHidden ( );
		mActivity.setRequestedOrientation ( mOriginalOrientation);
	}

	private void setFullscreen ( boolean enabled) 
	{
		Window win = mActivity.getWindow ( );
		WindowManager.LayoutParams winParams = win.getAttributes ( );
		final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if ( enabled) {
			// Sets or clears only the full-screen bit, leaving other window flags unchanged.
			winParams.flags |= bits;
		} 
		else 
		{
			winParams.flags &= ~bits;

			if ( mCustomView != null) 
			{
				mCustomView.setSystemUiVisibility ( View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}

		win.setAttributes ( winParams);
	}

	private static class FullscreenHolder extends FrameLayout 
	{

		public FullscreenHolder ( Context ctx) 
		{
			super ( ctx);
			setBackgroundColor ( ContextCompat.getColor ( ctx, android.R.color.black));
		}

		@Override
	    public boolean onTouchEvent ( MotionEvent evt) {
	        return true;
	    }
	}
}
