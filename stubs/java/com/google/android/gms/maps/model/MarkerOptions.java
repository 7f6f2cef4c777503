// Stand-in for the Google Maps SDK's MarkerOptions: not served by any registry here; only
// position(LatLng), which BikeShareFragment sets.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
