// Stand-in for the AMap search SDK's GeocodeSearch: not served in the old API layout by any
// registry here (the Maven artifacts are newer and report success as 1000, which BikeMapFragment
// does not accept). No AMap server is reached: getFromLocationAsyn looks the point up with
// Android's own android.location.Geocoder and, if that gives no address, uses the coordinates as
// text ("39.908720, 116.397500"). The answer, rCode 0, is posted to the main thread's looper, so it
// arrives after getFromLocationAsyn returns (under Robolectric: once the main looper is idled).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;
import java.util.Locale;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context           context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final String text = addressOf(query.getPoint());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(text)), 0);
                }
            }
        });
    }

    private String addressOf(LatLonPoint point) {
        try {
            if (context != null && Geocoder.isPresent()) {
                List<Address> found = new Geocoder(context).getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        String line = address.getAddressLine(i);
                        if (line != null && !line.isEmpty()) {
                            if (text.length() > 0) {
                                text.append(", ");
                            }
                            text.append(line);
                        }
                    }
                    if (text.length() > 0) {
                        return text.toString();
                    }
                }
            }
        } catch (Exception e) {
            // No geocoder answer (no service, no network): fall back to the coordinates.
        }
        return String.format(Locale.US, "%.6f, %.6f", point.getLatitude(), point.getLongitude());
    }
}
