/*
 * Builds a title bar from layout attributes: a left item, a centred title and a right item. Each
 * item is a TextView wrapped in its own FrameLayout and pinned by a RelativeLayout rule. The
 * constructor reads the shared colour and sizes once and keeps the TextViews, so later calls can
 * change the title or put listeners on the side items' wrappers.
 */
package com.valrario.globalapp.component.view.toptitle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrario.globalapp.R;

/**
 * The title bar of a screen: a left (back) item, the title and an optional right item, set from
 * the TopTitleView attributes of the layout.
 */
public class TopTitleView extends RelativeLayout {

    private final TextView mLeft;
    private final TextView mTitle;
    private final TextView mRight;

    public TopTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopTitleView);
        int color = typedArray.getColor(R.styleable.TopTitleView_topTitleColor, Color.BLACK);
        // getDimension returns pixels, so the 18sp default is converted too; with a scaledDensity
        // of 2 the title is 36 px.
        float size = typedArray.getDimension(R.styleable.TopTitleView_topTitleSize, 18 * getResources().getDisplayMetrics().scaledDensity);
        float sideSize = typedArray.getDimension(R.styleable.TopTitleView_bothSideSize, 15 * getResources().getDisplayMetrics().scaledDensity);
        // A missing drawable attribute gives 0, which means no icon; a missing text gives null,
        // which shows as empty.
        mLeft = item(typedArray.getString(R.styleable.TopTitleView_leftText), typedArray.getResourceId(R.styleable.TopTitleView_leftDrawable, 0), color, sideSize, ALIGN_PARENT_LEFT, R.id.top_title_left_layout);
        mTitle = item(typedArray.getString(R.styleable.TopTitleView_title), typedArray.getResourceId(R.styleable.TopTitleView_centerDrawable, 0), color, size, CENTER_IN_PARENT, View.NO_ID);
        // Without rightTextColor the right item falls back to the colour shared by the left item
        // and title.
        mRight = item(typedArray.getString(R.styleable.TopTitleView_rightText), typedArray.getResourceId(R.styleable.TopTitleView_rightDrawable, 0),
                typedArray.getColor(R.styleable.TopTitleView_rightTextColor, color), sideSize, ALIGN_PARENT_RIGHT, R.id.top_title_right_layout);
        typedArray.recycle();
    }

    private TextView item(String text, int drawable, int color, float size, int rule, int id) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        // Pixel units, because the size is already converted; sp here would scale it a second
        // time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        // 12dp of side padding, 36 px at density 3, which widens the box and so its tap area.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        // Each item sits in a FrameLayout carrying the id (top_title_left_layout / _right_layout)
        // that click handlers switch on; the listeners are set on that FrameLayout.
        FrameLayout box = new FrameLayout(getContext());
        box.setId(id);
        box.addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(box, params);
        // Returns the inner TextView, not its box; the listener setters reach the box through
        // getParent().
        return view;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    /**
     * The listener goes on the box, so the whole padded area responds and the clicked view carries
     * top_title_left_layout.
     */
    public void setLeftOnClickListener(OnClickListener listener) {
        ((View) mLeft.getParent()).setOnClickListener(listener);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        ((View) mRight.getParent()).setOnClickListener(listener);
    }
}
