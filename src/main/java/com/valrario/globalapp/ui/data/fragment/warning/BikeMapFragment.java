/*
 * Shows the bike's position on a map while following is on. On create it registers for
 * "com.valrario.bike.follow" broadcasts, each adding a point to the map track, redrawing it and
 * reverse-geocoding the address into the location text. initData asks the server for the latest
 * point; a 0,0 reply falls back to a single network fix of the phone that only moves the map.
 * Leaving the screen unregisters the receiver and, unless the ignore button already did so, sends
 * a follow-close request. UserSession.sIsBikeMapShowing stays true from view creation until
 * destroy.
 */
package com.valrario.globalapp.ui.data.fragment.warning;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.view.map.BikeMapView;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.bike.data.LocationLatestRequest;
import com.valrario.globalapp.transport.http.model.request.bike.device.FollowCloseRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.bike.device.BikePoint;
import com.valrario.globalapp.transport.yunba.constant.YunbaConstant;
import com.valrario.globalapp.transport.yunba.model.PushDevice;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;

public class BikeMapFragment extends BaseHttpFragment implements View.OnClickListener, AMapLocationListener {
    private BikeMapView mMapView;
    private View mViewIgnore;
    private View mViewCall;
    private TextView mTvLocation;
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Set once the ignore button has sent the close request, so onDestroy does not send it a
     * second time.
     */
    private boolean mClose;
    private long mEnterTime;
    /**
     * Lets onDestroy unregister the receiver only if it was registered.
     */
    private boolean mIsRegisted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.bike_data_map_fragment, container, false);
        UserSession.sIsBikeMapShowing = true;
        mMapView = (BikeMapView) mRootView.findViewById(R.id.mapview);
        // The map gets the saved state before drawing starts; its resume, pause and destroy calls
        // are forwarded from this fragment's own lifecycle methods.
        mMapView.init(savedInstanceState);
        mMapView.startDrawing();
        mMapView.setActivity(mWeakActivity.get());
        NotificationManager notificationManager = (NotificationManager) mWeakActivity.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The following notification is cancelled once its map is on screen.
        notificationManager.cancel(YunbaConstant.TYPE_DEVICE_FOLLOWING);
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        // The highest priority makes this receiver among the first to get an ordered broadcast of
        // this action.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("com.valrario.bike.follow");
        // Registered in onCreate, before any view exists, which is why the receiver checks
        // mMapView for null.
        mWeakActivity.get().registerReceiver(mSpotReceiver, filter);
        mIsRegisted = true;
        mEnterTime = System.currentTimeMillis();
    }

    @Override
    protected void initView() {
        mViewIgnore = mRootView.findViewById(R.id.bike_warn_ignore);
        mViewCall = mRootView.findViewById(R.id.bike_warn_call);
        mTvLocation = (TextView) mRootView.findViewById(R.id.bike_warn_loaction);
        mViewIgnore.setOnClickListener(this);
        mViewCall.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mCommonService.excute(new LocationLatestRequest(), new TypeToken<Data<BikePoint>>() {
        }, new UICallbackListener<Data<BikePoint>>(this) {
            @Override
            public void handleSuccess(Data<BikePoint> data) {
                if (data.getData() != null) {
                    // The server's coordinates are narrowed to float before use.
                    float lat = Double.valueOf(data.getData().getLat()).floatValue();
                    float lng = Double.valueOf(data.getData().getLng()).floatValue();
                    // A 0,0 point is taken as no known bike position.
                    if (lat == 0f && lng == 0f) {
                        mLocationManagerProxy = LocationManagerProxy.getInstance(mWeakActivity.get());
                        // Network ("lbs") location with -1 as the interval, which the AMap proxy
                        // treats as a single fix; the result comes to
                        // onLocationChanged(AMapLocation).
                        mLocationManagerProxy.requestLocationData("lbs", -1, 15, BikeMapFragment.this);
                        mLocationManagerProxy.setGpsEnable(false);
                    } else {
                        // The point starts the track and is drawn before the map is centred on it
                        // and its address is looked up.
                        mMapView.addLatlng(new LatLng(lat, lng));
                        mMapView.draw();
                        mMapView.moveToLatLngPoint(new LatLng(lat, lng));
                        showLocation(new LatLonPoint(lat, lng));
                    }
                }
            }

            @Override
            public void handleError(ErrorCode errorData) {
                defaultHandleError(errorData);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserSession.sIsBikeMapShowing = false;
        if (mIsRegisted && mSpotReceiver != null) {
            mWeakActivity.get().unregisterReceiver(mSpotReceiver);
            mIsRegisted = false;
        }
        // Sent without a listener, so its outcome is not reported.
        if (!mClose) {
            FollowCloseRequest request = new FollowCloseRequest();
            mCommonService.excute(request, mSimpleTypeToken, null, null);
        }
        mMapView.onDestroy();
    }

    private BroadcastReceiver mSpotReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The pushed device carries its coordinates as text; parseDouble throws if either is
            // not a number.
            PushDevice device = (PushDevice) intent.getSerializableExtra("msg");
            if (mMapView != null && device != null) {
                mMapView.addLatlng(new LatLng(Double.parseDouble(device.getLat()), Double.parseDouble(device.getLng())));
                mMapView.draw();
                showLocation(new LatLonPoint(Double.parseDouble(device.getLat()), Double.parseDouble(device.getLng())));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bike_warn_ignore: {
                // Ends following on the server, marks it closed for onDestroy and closes the
                // screen.
                FollowCloseRequest request = new FollowCloseRequest();
                mCommonService.excute(request, mSimpleTypeToken, null, null);
                mClose = true;
                mWeakActivity.get().finish();
                break;
            }
            case R.id.bike_warn_call: {
                // ACTION_CALL places the call directly, without the dialer's confirmation step.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:110"));
                mWeakActivity.get().startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each call makes its own GeocodeSearch; the address arrives asynchronously and replaces the
     * text only for code 0 with a non-null formatted address, otherwise the old text stays.
     */
    private void showLocation(LatLonPoint point) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(mWeakActivity.get());
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (rCode == 0) {
                    if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                        String addressName = result.getRegeocodeAddress().getFormatAddress();
                        mTvLocation.setText(addressName);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        // Searches within 200 metres of a point given in AMap's own coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);// 设置异步逆编码地址的函数
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A successful phone fix only centres the map, adds no track point and shows the
        // no-location text, since the bike's position is still unknown.
        if (location != null) {
            if (location.getAMapException().getErrorCode() == 0) {
                Double geoLat = location.getLatitude();
                Double geoLng = location.getLongitude();
                float lat = geoLat.floatValue();
                float lng = geoLng.floatValue();
                mMapView.moveToLoc(new LatLng(lat, lng));
                mTvLocation.setText(mWeakActivity.get().getString(R.string.no_loc));
            }
        }
    }

    /**
     * Only the AMapLocation overload is used; the platform callbacks below do nothing.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
