// Stand-in for the AMap location SDK's AMapLocationListener: not served in the old API layout by
// any registry here. It extends Android's LocationListener (BikeMapFragment overrides those
// methods too) and adds onLocationChanged(AMapLocation).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
