package com.valrario.globalapp.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that counts down: after setTime(seconds) and start() it is disabled and shows the
 * seconds left, once a second; at zero, or on stop(), it shows its own text again and can be
 * pressed again.
 */
public class ChronometerButton extends Button {

    private int mTime;
    private int mLeft;
    private CharSequence mText;
    private boolean mRunning;
    private boolean mShowing;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mLeft--;
            if (mLeft <= 0) {
                stop();
            } else {
                show(mLeft + "s");
                postDelayed(this, 1000);
            }
        }
    };

    public ChronometerButton(Context context) {
        super(context);
    }

    public ChronometerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChronometerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The length of the next countdown, in seconds.
     */
    public void setTime(int seconds) {
        mTime = seconds;
    }

    public void start() {
        if (mRunning) {
            removeCallbacks(mTick);
        } else {
            mText = getText().toString();
        }
        mRunning = true;
        mLeft = mTime;
        setEnabled(false);
        show(mLeft + "s");
        postDelayed(mTick, 1000);
    }

    public void stop() {
        removeCallbacks(mTick);
        if (mRunning) {
            mRunning = false;
            show(mText);
        }
        setEnabled(true);
    }

    private void show(CharSequence text) {
        mShowing = true;
        try {
            super.setText(text);
        } finally {
            mShowing = false;
        }
    }

    /**
     * While counting, the text is kept and shown when the countdown ends.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (mRunning && !mShowing) {
            mText = text;
        } else {
            super.setText(text, type);
        }
    }
}
