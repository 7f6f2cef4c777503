package com.valrario.globalapp.component.view.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The map of the bike's track while it is followed: the positions it reports are joined into a
 * line, the latest one marked; the phone's own position is marked when the bike has none. It is
 * drawn without map tiles (Web Mercator around the current centre), and follows the host's
 * resume / pause / destroy.
 */
public class BikeMapView extends View {
    private static final float ZOOM = 16f;
    private static final double MAX_LAT = 85.05112878;
    private static final int BACKGROUND = Color.rgb(233, 230, 223);

    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    // the points shown on the last draw()
    private final List<LatLng> mDrawn = new ArrayList<LatLng>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WeakReference<Activity> mActivity;
    private LatLng mCenter = new LatLng(0, 0);
    private LatLng mLocation;
    private boolean mDrawing;
    private boolean mResumed;

    public BikeMapView(Context context) {
        this(context, null);
    }

    public BikeMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(Color.rgb(215, 8, 5));
    }

    /** Sets the map up, before anything is added; the state is not kept across instances. */
    public void init(Bundle savedInstanceState) {
        mPoints.clear();
        mDrawn.clear();
        mLocation = null;
        mResumed = true;
    }

    /** From now on draw() shows the track. */
    public void startDrawing() {
        mDrawing = true;
    }

    public void setActivity(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    /** Adds a reported position to the track; it shows on the next draw(). */
    public void addLatlng(LatLng latLng) {
        mPoints.add(latLng);
    }

    /** Shows the track as added so far, centred on its latest point. */
    public void draw() {
        if (!mDrawing) {
            return;
        }
        mDrawn.clear();
        mDrawn.addAll(mPoints);
        if (!mDrawn.isEmpty()) {
            mCenter = mDrawn.get(mDrawn.size() - 1);
        }
        refresh();
    }

    /** Centres the map on the bike's position. */
    public void moveToLatLngPoint(LatLng latLng) {
        mCenter = latLng;
        refresh();
    }

    /** Centres the map on the phone's own position and marks it. */
    public void moveToLoc(LatLng latLng) {
        mLocation = latLng;
        mCenter = latLng;
        refresh();
    }

    public void onResume() {
        mResumed = true;
        refresh();
    }

    public void onPause() {
        mResumed = false;
    }

    public void onDestroy() {
        mDrawing = false;
        mResumed = false;
        mPoints.clear();
        mDrawn.clear();
        mActivity = null;
    }

    private void refresh() {
        Activity activity = mActivity != null ? mActivity.get() : null;
        if (mResumed && (activity == null || !activity.isFinishing())) {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        int width = getWidth();
        int height = getHeight();
        double scale = Math.pow(2, ZOOM);
        double centerX = worldX(mCenter.longitude);
        double centerY = worldY(mCenter.latitude);

        if (!mDrawn.isEmpty()) {
            Path path = new Path();
            for (int i = 0; i < mDrawn.size(); i++) {
                float x = screen(worldX(mDrawn.get(i).longitude), centerX, scale, width);
                float y = screen(worldY(mDrawn.get(i).latitude), centerY, scale, height);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, mLinePaint);
            LatLng last = mDrawn.get(mDrawn.size() - 1);
            dot(canvas, screen(worldX(last.longitude), centerX, scale, width),
                    screen(worldY(last.latitude), centerY, scale, height), Color.RED);
        }
        if (mLocation != null) {
            dot(canvas, screen(worldX(mLocation.longitude), centerX, scale, width),
                    screen(worldY(mLocation.latitude), centerY, scale, height), Color.rgb(25, 118, 210));
        }
    }

    private void dot(Canvas canvas, float x, float y, int color) {
        float radius = 8 * getResources().getDisplayMetrics().density;
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(color);
        canvas.drawCircle(x, y, radius, mDotPaint);
        mDotPaint.setStyle(Paint.Style.STROKE);
        mDotPaint.setStrokeWidth(radius / 3);
        mDotPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, mDotPaint);
    }

    private static float screen(double world, double center, double scale, int size) {
        return (float) ((world - center) * scale + size / 2.0);
    }

    /** Web Mercator x at zoom 0 (a 256-pixel world). */
    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * 256.0;
    }

    /** Web Mercator y at zoom 0 (a 256-pixel world). */
    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256.0;
    }
}
