package com.valrario.globalapp.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A translucent circle drawn around the centre of another view (the home page's head and rank
 * badges); it grows while the page is dragged. Radius 0 draws nothing.
 */
public class CustomCircle extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View mView;
    private float mRadius;

    public CustomCircle(Context context) {
        this(context, null);
    }

    public CustomCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(255 * 40 / 100, 255, 255, 255));
    }

    /** The view the circle is centred on. */
    public void setView(View view) {
        mView = view;
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public float getRadius() {
        return mRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRadius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (mView != null) {
            int[] self = new int[2];
            int[] other = new int[2];
            getLocationInWindow(self);
            mView.getLocationInWindow(other);
            cx = other[0] - self[0] + mView.getWidth() / 2f;
            cy = other[1] - self[1] + mView.getHeight() / 2f;
        }
        canvas.drawCircle(cx, cy, mRadius, mPaint);
    }
}
