// Stand-in for the Google Maps SDK's CameraUpdate: not served by any registry here; made by
// CameraUpdateFactory and applied by GoogleMap.moveCamera. Either a zoom level or bounds with a
// padding in pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final float        zoom;
    final LatLngBounds bounds;
    final int          padding;

    CameraUpdate(float zoom, LatLngBounds bounds, int padding) {
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The zoom level of a zoomTo update; NaN for a bounds update. */
    public float getZoom() {
        return zoom;
    }

    /** The bounds of a newLatLngBounds update; null for a zoom update. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        return bounds != null ? "newLatLngBounds(" + bounds + ", " + padding + ")" : "zoomTo(" + zoom + ")";
    }
}
