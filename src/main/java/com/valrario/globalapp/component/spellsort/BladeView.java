/*
 * Splits the padded height into 26 equal cells, draws a letter centred in each and maps a touch's
 * y to a cell. mChoose links the two: it names the touched cell, so onDraw highlights that letter
 * until the finger lifts.
 */
package com.valrario.globalapp.component.spellsort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A–Z bar beside a sorted list: the letters one under the other; touching or sliding over a
 * letter tells the listener that letter (once each time the touched letter changes).
 */
public class BladeView extends View {

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    public interface OnLetterClickListener {
        void onLetterClick(String letter);
    }

    private OnLetterClickListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the touched letter, or -1 when none; it also keeps the listener from hearing the
     * same letter twice in a row.
     */
    private int mChoose = -1;

    public BladeView(Context context) {
        super(context);
    }

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BladeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnLetterClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        float cell = (float) height / LETTERS.length;
        // The text fills at most 80% of a cell and never exceeds 14sp, so a tall bar does not get
        // huge letters.
        mPaint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            mPaint.setTypeface(i == mChoose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Puts the glyph middle on the cell middle: descent plus ascent is negative, so
            // subtracting half of it moves the baseline down.
            float y = getPaddingTop() + cell * i + cell / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Cell under the finger. E.g. a padded height of 520 and y 130 below the top padding give
        // 130/520*26 = 6.5, cut to 6, "G". The int cast cuts toward zero, so a touch less than one
        // cell above the top still gives 0; indexes outside the letters are ignored below.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterClick(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the highlight, so the next touch reports its letter
                // even if it is the same one.
                mChoose = -1;
                invalidate();
                return true;
            // Returning true for every action keeps the whole gesture coming to this view.
            default:
                return true;
        }
    }
}
