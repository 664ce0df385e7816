/*
 * Takes one snapshot of the last known position when constructed, trying GPS first and the network
 * provider second; nothing refreshes it afterwards. Callers check isGetLocation before reading
 * coordinates, and can offer showSettingsAlert when no position was found.
 */
package s3.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known position, from the GPS or the network provider.
 */
public class GpsInfo {

    private final Context mContext;
    private Location mLocation = null;

    public GpsInfo(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // A provider is asked only while no location is held. The network result is
                // therefore used when GPS is off or has no last fix, since getLastKnownLocation
                // may return null.
                if (mLocation == null && locationManager.isProviderEnabled(provider)) {
                    mLocation = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            // Thrown when the location permission is missing; the object then reports no location.
            mLocation = null;
        }
    }

    public boolean isGetLocation() {
        return mLocation != null;
    }

    /**
     * Only valid after isGetLocation returned true. Otherwise mLocation is null and this throws
     * NullPointerException, as does getLongitude.
     */
    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }

    /** Asks the user to turn location on, with a button to the location settings. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("위치 서비스 설정")
                .setMessage("위치 정보를 사용할 수 없습니다. 설정에서 위치 서비스를 켜 주세요.")
                .setPositiveButton("설정", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("취소", null)
                .show();
    }
}
