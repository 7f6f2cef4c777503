// Stand-in for the AMap location SDK's AMapLocation: not served in the old API layout by any
// registry here. An android.location.Location (BikeMapFragment reads getLatitude/getLongitude)
// plus getAMapException(); LocationManagerProxy builds one from each Android fix, error code 0.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final AMapLocException exception;

    public AMapLocation(Location location) {
        super(location);
        exception = new AMapLocException(0, "success");
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
