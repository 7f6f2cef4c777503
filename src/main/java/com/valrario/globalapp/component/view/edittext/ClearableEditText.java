/*
 * Shows a clear icon at the right end of the field and empties the field when that icon is tapped.
 * The internal watcher mWatcher re-checks the icon on each text change and passes all three
 * callbacks on to the single external watcher, if any. Focus changes re-check it too; the field is
 * its own focus listener, so a focus listener set on it later replaces that and the icon stops
 * following focus.
 */
package com.valrario.globalapp.component.view.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its right end: shown while it has the focus and holds text,
 * a tap on it empties the field. setTextWather adds a watcher that hears every change, the
 * clearing included.
 */
public class ClearableEditText extends EditText implements View.OnFocusChangeListener {

    private Drawable mClearDrawable;
    private TextWatcher mTextWatcher;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right compound drawable, so one set in the layout becomes the icon;
        // otherwise the platform's clear icon is used.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Bounds are needed because setCompoundDrawables draws with the drawable's current bounds:
        // with 40px text the icon is a 48px square.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        // mWatcher is a field initializer, so it is already set when the constructor body calls
        // init().
        addTextChangedListener(mWatcher);
    }

    /**
     * Holds one watcher: a later call replaces it and null stops the forwarding.
     */
    public void setTextWather(TextWatcher watcher) {
        mTextWatcher = watcher;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit zone runs from the icon's left edge to the inner edge of the right padding,
            // and counts only while the icon is shown.
            int left = getWidth() - getTotalPaddingRight();
            if (event.getX() >= left && event.getX() <= getWidth() - getPaddingRight()) {
                // Clearing goes through mWatcher, which hides the icon and notifies the external
                // watcher; returning true keeps this release from reaching EditText.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    private final TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mTextWatcher != null) {
                mTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setClearIconVisible(hasFocus() && s.length() > 0);
            if (mTextWatcher != null) {
                mTextWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mTextWatcher != null) {
                mTextWatcher.afterTextChanged(s);
            }
        }
    };
}
