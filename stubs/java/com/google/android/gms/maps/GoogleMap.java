// Stand-in for the Google Maps SDK's GoogleMap: not served by any registry here (and the real one
// needs Play services and an API key); written from BikeShareFragment's calls. No tiles are
// fetched: the map records what the code adds (markers, polylines, camera updates, all in public
// lists a test reads) and its view (see SupportMapFragment) draws them on a plain background,
// projected with Web Mercator around the current camera. snapshot(...) hands back a Bitmap of the
// map as drawn at the view's size; like the real map, it must be asked on the main thread.
// Callbacks (snapshot, map loaded) come later on the main thread's looper. animateCamera does the
// same as moveCamera here, without animation.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMap {

    public interface SnapshotReadyCallback {

        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnMapLoadedCallback {

        void onMapLoaded();
    }

    /** The map a SupportMapFragment made last. */
    public static volatile GoogleMap lastCreated;

    public final List<Marker>       markers       = new CopyOnWriteArrayList<Marker>();
    public final List<Polyline>     polylines     = new CopyOnWriteArrayList<Polyline>();
    public final List<CameraUpdate> cameraUpdates = new CopyOnWriteArrayList<CameraUpdate>();

    private static final int    BACKGROUND  = Color.rgb(233, 230, 223);
    private static final float  LINE_WIDTH  = 10f;
    private static final double MAX_LAT     = 85.05112878;

    private final SupportMapFragment fragment;
    private final Handler            main = new Handler(Looper.getMainLooper());

    // Camera: either bounds to fit (resolved against the size drawn at), or a target and zoom.
    private LatLng       target = new LatLng(0, 0);
    private float        zoom   = 2f;
    private LatLngBounds bounds;
    private int          padding;

    private OnMapLoadedCallback loadedCallback;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraUpdates.add(update);
        synchronized (this) {
            if (update.bounds != null) {
                bounds = update.bounds;
                padding = update.padding;
            } else {
                if (bounds != null) {
                    target = bounds.getCenter();
                    bounds = null;
                }
                zoom = update.zoom;
            }
        }
        invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Called once the map view has a size (at once, posted, if it already has one). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        synchronized (this) {
            loadedCallback = callback;
        }
        View view = fragment.mapView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            onViewLaidOut();
        }
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                int width = 0, height = 0;
                View view = fragment.mapView();
                if (view != null) {
                    width = view.getWidth();
                    height = view.getHeight();
                }
                if (width <= 0 || height <= 0) {
                    Context context = context();
                    DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics() : null;
                    width = metrics != null && metrics.widthPixels > 0 ? metrics.widthPixels : 256;
                    height = metrics != null && metrics.heightPixels > 0 ? metrics.heightPixels : 256;
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                render(new Canvas(bitmap), width, height);
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    void onViewLaidOut() {
        final OnMapLoadedCallback callback;
        synchronized (this) {
            callback = loadedCallback;
            loadedCallback = null;
        }
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    private void invalidate() {
        View view = fragment.mapView();
        if (view != null) {
            view.postInvalidate();
        }
    }

    private Context context() {
        View view = fragment.mapView();
        return view != null ? view.getContext() : fragment.getContext();
    }

    /** Draws the map at width x height: background, polylines, then markers. */
    void render(Canvas canvas, int width, int height) {
        double centerX, centerY, scale;
        synchronized (this) {
            if (bounds != null) {
                double west = worldX(bounds.southwest.longitude), east = worldX(bounds.northeast.longitude);
                double south = worldY(bounds.southwest.latitude), north = worldY(bounds.northeast.latitude);
                centerX = (west + east) / 2;
                centerY = (south + north) / 2;
                double roomX = Math.max(1, width - 2 * padding), roomY = Math.max(1, height - 2 * padding);
                double fit = Math.min(roomX / Math.max(1e-9, Math.abs(east - west)),
                                      roomY / Math.max(1e-9, Math.abs(south - north)));
                scale = Math.min(fit, Math.pow(2, 21));
            } else {
                centerX = worldX(target.longitude);
                centerY = worldY(target.latitude);
                scale = Math.pow(2, zoom);
            }
        }

        canvas.drawColor(BACKGROUND);

        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(LINE_WIDTH);
        line.setStrokeCap(Paint.Cap.ROUND);
        line.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : polylines) {
            List<LatLng> points = polyline.getPoints();
            if (points.isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float x = screen(worldX(points.get(i).longitude), centerX, scale, width);
                float y = screen(worldY(points.get(i).latitude), centerY, scale, height);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            line.setColor(polyline.getColor());
            canvas.drawPath(path, line);
        }

        Context context = context();
        Resources resources = context != null ? context.getResources() : null;
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Marker marker : markers) {
            LatLng position = marker.getPosition();
            if (position == null) {
                continue;
            }
            float x = screen(worldX(position.longitude), centerX, scale, width);
            float y = screen(worldY(position.latitude), centerY, scale, height);
            BitmapDescriptor icon = marker.getIcon();
            Bitmap bitmap = icon != null ? icon.toBitmap(resources) : null;
            if (bitmap != null) {
                // Anchored at the middle of its bottom edge, like a pin.
                canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), null);
            } else {
                dot.setStyle(Paint.Style.FILL);
                dot.setColor(Color.RED);
                canvas.drawCircle(x, y, 12f, dot);
                dot.setStyle(Paint.Style.STROKE);
                dot.setStrokeWidth(3f);
                dot.setColor(Color.WHITE);
                canvas.drawCircle(x, y, 12f, dot);
            }
        }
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
