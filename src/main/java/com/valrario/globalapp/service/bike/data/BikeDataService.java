/*
 * Three fetches share excute from HttpCommonService. Today's data goes through
 * fetchCacheDataOnNoNetwork with BikeTodayDataAdapter, whose entity type is looked up among the
 * caches registered in HttpCacheService. The list of earlier days is a plain request. The track is
 * parsed as Spot records and turned into LatLng points before the screen sees it. fetchMaxMin then
 * reduces such a point list to the two corners of its bounding box.
 */
package com.valrario.globalapp.service.bike.data;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.persistence.sharedpref.bike.BikeTodayDataAdapter;
import com.valrario.globalapp.service.base.HttpCacheService;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.bike.data.DayDownNRequest;
import com.valrario.globalapp.transport.http.model.request.bike.data.SpotsRequest;
import com.valrario.globalapp.transport.http.model.request.bike.data.TodayDataRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeData;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeDayInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Ride data: today (kept in the today cache for when the network is down), the days before a
 * date, and the track of one ride as map points.
 */
public class BikeDataService extends HttpCacheService {

    /**
     * Each TypeToken is an anonymous subclass so the full nested generic type survives erasure and
     * Gson can build the Data objects; they are made once per service instance.
     */
    private TypeToken<Data<BikeData<BikeDayInfo>>> mTodayToken = new TypeToken<Data<BikeData<BikeDayInfo>>>() {
    };
    private TypeToken<Data<ArrayData<BikeData<BikeDayInfo>>>> mDayNToken = new TypeToken<Data<ArrayData<BikeData<BikeDayInfo>>>>() {
    };
    private TypeToken<Data<ArrayData<Spot>>> mSpotsToken = new TypeToken<Data<ArrayData<Spot>>>() {
    };

    public BikeDataService(Context context) {
        super(context);
    }

    public void fetchTodayBikeData(TodayDataRequest request, UICallbackListener<Data<BikeData<BikeDayInfo>>> uiListener) {
        // A fresh BaseCacheListener passes an empty parameter map, so the today cache is loaded
        // without any selection values.
        fetchCacheDataOnNoNetwork(request, new BikeTodayDataAdapter(), mTodayToken,
                new BaseCacheListener<Data<BikeData<BikeDayInfo>>>(), uiListener);
    }

    public void fetchBikeDayN(DayDownNRequest request, UICallbackListener<Data<ArrayData<BikeData<BikeDayInfo>>>> uiListener) {
        // No cache for this request: a network failure reaches the screen as NETWORK_ERROR.
        excute(request, mDayNToken, uiListener);
    }

    /**
     * Hands the listener the ride's points in order as a LinkedList of LatLng; a ride with no
     * stored point is a SERVER_ERROR.
     */
    @SuppressWarnings("unchecked")
    public void fetchSpot(SpotsRequest request, final UICallbackListener uiListener) {
        // The null owner of this wrapper doesn't matter, since isAlive and getTag are forwarded to
        // the screen's listener; calling the raw-typed uiListener with a LinkedList is what needs
        // the unchecked suppression.
        excute(request, mSpotsToken, new UICallbackListener<Data<ArrayData<Spot>>>((android.app.Activity) null) {
            @Override
            public void handleSuccess(Data<ArrayData<Spot>> result) {
                LinkedList<LatLng> points = new LinkedList<LatLng>();
                // A missing payload or list is treated like a ride with no points rather than
                // failing with a NullPointerException.
                if (result.getData() != null && result.getData().getList() != null) {
                    for (Spot spot : result.getData().getList()) {
                        // Points are added in the order the server sent them.
                        points.add(new LatLng(spot.lat, spot.lng));
                    }
                }
                // An empty track becomes SERVER_ERROR, so the screen never gets a success with no
                // points.
                if (points.isEmpty()) {
                    uiListener.handleError(ErrorCode.SERVER_ERROR);
                } else {
                    uiListener.handleSuccess(points);
                }
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                uiListener.handleError(errorCode);
            }

            @Override
            public boolean isAlive() {
                // Forwarded so HttpCommonService skips this wrapper, and the conversion to points,
                // once the screen is gone.
                return uiListener.isAlive();
            }

            @Override
            public Object getTag() {
                return uiListener.getTag();
            }
        });
    }

    /**
     * The south-west (smallest latitude and longitude) and north-east (largest) corners of the
     * points, in that order.
     */
    public static List<LatLng> fetchMaxMin(LinkedList<LatLng> points) {
        // Starting at the extremes lets the first point replace all four values; -Double.MAX_VALUE
        // is used because Double.MIN_VALUE is the smallest positive double, not the most negative
        // one.
        double minLat = Double.MAX_VALUE, minLng = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (LatLng point : points) {
            minLat = Math.min(minLat, point.latitude);
            minLng = Math.min(minLng, point.longitude);
            maxLat = Math.max(maxLat, point.latitude);
            maxLng = Math.max(maxLng, point.longitude);
        }
        // Example: points (10, 20) and (5, 30) give the corners (5, 20) and (10, 30); with an
        // empty list the loop never runs and both corners are built from the start values.
        List<LatLng> corners = new ArrayList<LatLng>();
        corners.add(new LatLng(minLat, minLng));
        corners.add(new LatLng(maxLat, maxLng));
        return corners;
    }

    /**
     * One stored track point as the server sends it.
     */
    private static class Spot {
        /**
         * Set by the JSON parsing, not by code here; the outer class can read these private fields
         * directly because Spot is nested inside it.
         */
        private double lat;
        private double lng;
    }
}
