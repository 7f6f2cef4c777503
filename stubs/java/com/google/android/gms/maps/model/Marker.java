// Stand-in for the Google Maps SDK's Marker: not served by any registry here; what
// GoogleMap.addMarker returns. BikeShareFragment sets its icon; the map view draws it at its
// position (a plain red dot while it has no icon).
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng              position;
    private volatile BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
