/*
 * Forwards its own launch intent, with every extra it carried, to MainActivity after copying the
 * optional "sNeedToShowUrl" extra into UserContext, then finishes at once.
 */
package s3.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DummyActivity extends Activity 
{
	
	@Override
	public void onCreate ( Bundle savedInstanceState)
	{
		super.onCreate ( savedInstanceState);
		
		Intent intent = getIntent ( );

		// When extras exist but lack the URL, the pending URL becomes empty; with no extras at all
		// it is left as it was.
		if (  getIntent ( ).getExtras( ) != null  ) {			
			String showUrl = getIntent ( ).getStringExtra ( "sNeedToShowUrl");
			UserContext.sNeedToShowUrl = showUrl != null ? showUrl : "";			
		}
		
		if ( UserContext.sInitialized ) {
			Log.d ( "dummy", "dummy");
			
		    intent.putExtra ( "from", "Dummy");
			
		    intent.setClass ( this, MainActivity.class);
		}		
		else {
			Log.d ( "dummy", "no dummy");
			
			intent.setClass ( this, MainActivity.class);
		}
			
		
		intent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		startActivity ( intent);		
		finish ( );
	
	}
}
