// Stand-in for the old AMap location SDK's LocationManagerProxy: not served by any registry here
// (AMap's Maven artifacts have the newer AMapLocationClient API instead). The work is handed to
// Android's own android.location.LocationManager: requestLocationData(provider, minTime,
// minDistance, listener) asks it for updates ("lbs" = the network provider, "gps" = GPS, plus GPS
// too while setGpsEnable(true) was called before) on the main looper, and each Android fix reaches
// the listener as onLocationChanged(AMapLocation); status and provider changes are passed on as
// they are. A negative minTime (the app passes -1) is not valid for Android: it is taken as "one
// fix", and the updates stop after the first one. Under Robolectric a test delivers a fix with
// ShadowLocationManager.simulateLocation. If Android refuses (unknown provider, no permission),
// nothing is delivered.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public class LocationManagerProxy {

    private static final String TAG = "LocationManagerProxy";

    private final LocationManager locationManager;
    private boolean               gpsEnabled;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        final boolean once = minTime < 0;
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (once) {
                    locationManager.removeUpdates(this);
                }
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        String androidProvider = "gps".equals(provider) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        request(androidProvider, Math.max(0, minTime), minDistance, forward);
        if (gpsEnabled && !LocationManager.GPS_PROVIDER.equals(androidProvider)) {
            request(LocationManager.GPS_PROVIDER, Math.max(0, minTime), minDistance, forward);
        }
    }

    private void request(String provider, long minTime, float minDistance, LocationListener forward) {
        if (locationManager == null) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, forward, Looper.getMainLooper());
        } catch (IllegalArgumentException | SecurityException e) {
            Log.w(TAG, "no location updates from " + provider + ": " + e);
        }
    }
}
