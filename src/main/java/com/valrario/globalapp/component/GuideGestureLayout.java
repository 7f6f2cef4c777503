package com.valrario.globalapp.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The first-install guide laid over the home page. It hands the touches it gets to the page's
 * gesture detector, which turns the guide to its next step on a tap; a scroll goes on to the page
 * below, which hides the guide.
 */
public class GuideGestureLayout extends FrameLayout {
    private GestureDetector mDetector;

    public GuideGestureLayout(Context context) {
        super(context);
    }

    public GuideGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideGestureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(GestureDetector detector) {
        mDetector = detector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDetector != null) {
            return mDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
