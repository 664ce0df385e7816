/*
 * Process-wide static state shared by the app's screens, plus preference key names and helpers
 * around SharedPreferences. Each helper swallows exceptions: loaders then return false, 0 or an
 * empty string, and savers skip the write. Writes use apply, which commits in the background.
 */
package s3.app;

import android.content.SharedPreferences;
import android.webkit.WebView;

import java.util.Hashtable;

public class UserContext 
{
	
	public static int SHOW_MENU = 1000;
	
	//====================================================================================
	// User Context.
	//====================================================================================
	public static String PREF_KEY_LAUNCHCNT 	= "launch_count"; 
	
	public static String PREF_KEY_LGID 			= "lg_id";

	public static String PREF_KEY_BUILDING_IDX	= "building_tab_index";
	
	public static String PREF_KEY_AGREEMENT		= "bf_agreement";
	
	public static String PREF_KEY_ALARM_BREAKFAST 	= "alarm_breakfast";
	
	public static String PREF_KEY_ALARM_LUNCH  		= "alarm_lunch";
	
	public static String PREF_KEY_ALARM_DINNER 		= "alarm_dinner";
	
	public static int sUserLastUsedBuildingTabIdx = 0;
	
	public static boolean sInitialized 	= false;
	
	/**
	 * Maps a tab index to its WebView; FragmentMain replaces the entry whenever it builds a view.
	 * Hashtable accepts no null keys or values.
	 */
	public static Hashtable<Integer, WebView> sHashPagerView = new Hashtable<Integer, WebView> ( );

	public static int history = 1;
	
	/**
	 * A URL waiting to be shown, empty when nothing is pending; DummyActivity sets it and
	 * FragmentMain clears it once handled.
	 */
	public static String sNeedToShowUrl 			= "";

	public static String sAID	= "";

	public static String sLGID	= "";
	public static String sKKOID	= "";
	public static String sBaseDay			= "";
	public static String sBaseDayDivision	= "";
	
	
	public static String sAdaptedShowUrl 			= "";
	public static String sUserPhoneNumber 			= "";

	/**
	 * Persists only sLGID under PREF_KEY_LGID; loadContext(SharedPreferences) reads it back.
	 */
	public static void saveContext ( SharedPreferences sp) 
	{
		try {
			
			SharedPreferences.Editor prefEditor = sp.edit ( );
			
			prefEditor.putString ( PREF_KEY_LGID, sLGID);
			prefEditor.apply ( );			
		}
		catch ( Exception e) {			
		}
	}

	public static void saveContext ( SharedPreferences sp, String key, boolean flag) 
	{
		try {
			
			SharedPreferences.Editor prefEditor = sp.edit ( );			
			prefEditor.putBoolean ( key, flag);
			prefEditor.apply ( );			
		}
		catch ( Exception e) {			
		}
	}
	
	public static boolean loadContextFlag ( SharedPreferences sp, String key) 
	{
		boolean flag = false;
		try {			
			flag = sp.getBoolean ( key, false);			
		}
		catch ( Exception e) {			
		}
		
		return flag;	
	}
	

	/**
	 * Returns 0 for a missing key and also for one stored with another type, since getLong then
	 * throws and the exception is swallowed.
	 */
	public static long loadContextLong ( SharedPreferences sp, String key) 
	{
		long value = 0;
		
		try {			
			value = sp.getLong ( key, 0);		
		}
		catch ( Exception e) {			
		}
		
		return value;
	}

	
	public static void saveContext ( SharedPreferences sp, String key, String value) 
	{
		try {
			
			SharedPreferences.Editor prefEditor = sp.edit ( );			
			prefEditor.putString ( key, value);
			prefEditor.apply ( );			
		}
		catch ( Exception e) {			
		}
	}
	
	public static String loadContext ( SharedPreferences sp, String key) 
	{
		String value = "";
		
		try {			
			value = sp.getString ( key, "");		
		}
		catch ( Exception e) {			
		}
		
		return value;
	}
	
	public static void loadContext ( SharedPreferences sp) 
	{
		try {
			// The current value serves as the default, so a missing key leaves sLGID unchanged.
			sLGID	= sp.getString ( PREF_KEY_LGID, sLGID);			
		}
		catch ( Exception e) {			
		}
	}
}
