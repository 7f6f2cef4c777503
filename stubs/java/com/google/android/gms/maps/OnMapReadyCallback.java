// Stand-in for the Google Maps SDK's OnMapReadyCallback: not served by any registry here;
// BikeShareFragment implements it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
