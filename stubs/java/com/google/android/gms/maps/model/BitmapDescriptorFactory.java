// Stand-in for the Google Maps SDK's BitmapDescriptorFactory: not served by any registry here;
// only fromResource, which BikeShareFragment uses for the start and end markers.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
