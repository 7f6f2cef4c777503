// Stand-in for the Google Maps SDK's map view (not served by any registry here): the plain View a
// SupportMapFragment shows. It draws its GoogleMap's recorded polylines and markers on a Canvas,
// and tells the map when it first has a size (the "map loaded" moment).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

final class MapCanvasView extends View {

    private final GoogleMap map;

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            map.onViewLaidOut();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.render(canvas, getWidth(), getHeight());
    }
}
