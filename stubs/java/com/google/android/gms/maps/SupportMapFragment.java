// Stand-in for the Google Maps SDK's SupportMapFragment: not served by any registry here. A support
// library Fragment (so a layout's <fragment class="com.google.android.gms.maps.SupportMapFragment">
// inflates it) whose view is a plain View drawing its GoogleMap; getMapAsync answers onMapReady
// with that map, posted to the main thread's looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap     map;
    private MapCanvasView view;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new MapCanvasView(inflater.getContext(), map());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap ready = map();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(ready);
            }
        });
    }

    synchronized GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(this);
            GoogleMap.lastCreated = map;
        }
        return map;
    }

    View mapView() {
        return view;
    }
}
