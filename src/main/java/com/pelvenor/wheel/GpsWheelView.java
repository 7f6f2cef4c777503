/*
 * Draws the rows that ScrollableView scrolls. The row height comes from the larger text size, the
 * adapter supplies the row count and each row's text, and onDraw places each text by the scrolled
 * offset. Styled attributes are read once in the constructor, and setAdapter resets the wheel to
 * row 0. The middle band, its split lines and the side labels stay fixed while the texts move
 * through them. Each text's colour and size depend on its distance from the middle.
 */
package com.pelvenor.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.pelvenor.scroll.ScrollableView;
import com.pelvenor.view.R;
import com.pelvenor.wheel.adapter.ArrayWheelAdapter;

/**
 * Wheel picker: five rows of an adapter's texts, the current one in the middle between two split
 * lines, larger and in the first colour; its neighbours fade to the second and third colours.
 * Styled by the "wheel" attributes; texts use the condensed font of FontLoader.
 */
public class GpsWheelView extends ScrollableView {
    /**
     * Number of rows the measured height holds; onDraw also uses its half (2) to choose which rows
     * to draw.
     */
    private static final int VISIBLE_ROWS = 5;
    /**
     * Values of the textGravity attribute; any other value, including the default 1, centres the
     * texts.
     */
    private static final int GRAVITY_LEFT = 0;
    private static final int GRAVITY_RIGHT = 2;

    private ArrayWheelAdapter mAdapter;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Paint mMidPaint = new Paint();
    private Drawable mMidDrawable;

    private int mLineSplitHeight;
    private int mTextColorFirst;
    private int mTextColorSecond;
    private int mTextColorThird;
    private float mTextCurrentSize;
    private float mTextSize;
    private int mTextGravity;
    private String mLeftText;
    private String mRightText;
    private int mRowHeight;

    public GpsWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GpsWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Pixels in one sp, used for the default text sizes below.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                getResources().getDisplayMetrics());
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.wheel, defStyle, 0);
        mLineSplitHeight = typedArray.getDimensionPixelSize(R.styleable.wheel_lineSplitHeight,
                getResources().getDimensionPixelSize(R.dimen.wheel_line_split_height));
        mTextColorFirst = typedArray.getColor(R.styleable.wheel_textColorFirst, 0xFF333333);
        mTextColorSecond = typedArray.getColor(R.styleable.wheel_textColorSecond, 0xFF888888);
        mTextColorThird = typedArray.getColor(R.styleable.wheel_textColorThird, 0xFFBBBBBB);
        mLinePaint.setColor(typedArray.getColor(R.styleable.wheel_splitLineColor, 0xFFD0D0D0));
        mTextCurrentSize = typedArray.getDimension(R.styleable.wheel_textCurrentSize, 22 * sp);
        mTextSize = typedArray.getDimension(R.styleable.wheel_textSize, 18 * sp);
        mTextGravity = typedArray.getInt(R.styleable.wheel_textGravity, 1);
        // A midLineBgColor fills the middle band with a plain colour; without it, the wheel_val
        // drawable is stretched over the band instead.
        if (typedArray.hasValue(R.styleable.wheel_midLineBgColor)) {
            mMidPaint.setColor(typedArray.getColor(R.styleable.wheel_midLineBgColor, 0));
        } else {
            mMidDrawable = getResources().getDrawable(R.drawable.wheel_val);
        }
        mLeftText = typedArray.getString(R.styleable.wheel_pickerLeftText);
        mRightText = typedArray.getString(R.styleable.wheel_pickerRightText);
        typedArray.recycle();

        // Keeps a background set in the layout; only a view without one gets wheel_bg.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.wheel_bg);
        }
        // The layout editor preview skips the custom font and draws with the default typeface.
        if (!isInEditMode()) {
            mTextPaint.setTypeface(FontLoader.getTypeface(context));
        }
        // Twice the larger text size, so the current text fits a row; e.g. sizes of 22 px and 18
        // px give 44 px rows.
        mRowHeight = (int) (Math.max(mTextCurrentSize, mTextSize) * 2);
    }

    public void setAdapter(ArrayWheelAdapter adapter) {
        mAdapter = adapter;
        // Goes back to row 0, which clampIndex keeps at 0 even for an empty adapter; the scroll
        // listener is not told.
        setCurrentIndex(0);
    }

    /** Text of the row in the middle, or null when there are no rows. */
    public String getCurrentItemString() {
        // Null without an adapter; otherwise the adapter returns null for an empty list or a null
        // element.
        return mAdapter == null ? null : mAdapter.getItem(getCurrentIndex());
    }

    /** Shows row index in the middle without telling the scroll listener. */
    public void setCurrentValueIndex(int index) {
        setCurrentIndex(index);
    }

    @Override
    protected int getRowHeight() {
        return mRowHeight;
    }

    @Override
    protected int getRowCount() {
        // Without an adapter there are no rows, so ScrollableView ignores touches and onDraw draws
        // no texts.
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for exactly five rows plus padding; resolveSize lets an exact or smaller size from
        // the parent win.
        int height = mRowHeight * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        // Vertical middle of the padded area; the middle band and the current text are centred on
        // it.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int midTop = (int) (centerY - mRowHeight / 2f);
        int midBottom = midTop + mRowHeight;

        if (mMidDrawable != null) {
            mMidDrawable.setBounds(0, midTop, getWidth(), midBottom);
            mMidDrawable.draw(canvas);
        } else {
            canvas.drawRect(0, midTop, getWidth(), midBottom, mMidPaint);
        }
        // Split lines mLineSplitHeight px thick, drawn just outside the band: one ends at midTop
        // and the other starts at midBottom.
        canvas.drawRect(0, midTop - mLineSplitHeight, getWidth(), midTop, mLinePaint);
        canvas.drawRect(0, midBottom, getWidth(), midBottom + mLineSplitHeight, mLinePaint);

        float x;
        if (mTextGravity == GRAVITY_LEFT) {
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            x = left;
        } else if (mTextGravity == GRAVITY_RIGHT) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            x = right;
        } else {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            x = (left + right) / 2f;
        }

        int count = getRowCount();
        int offset = getOffset();
        // Draws two neighbours on each side of the middle row plus one more, so a row sliding in
        // at an edge mid-scroll is drawn. E.g. offset 230 with 100 px rows draws rows 0 to 5. With
        // no rows, last is -1, so the loop never reaches the adapter.
        int first = Math.max(0, offset / mRowHeight - VISIBLE_ROWS / 2 - 1);
        int last = Math.min(count - 1, offset / mRowHeight + VISIBLE_ROWS / 2 + 1);
        for (int i = first; i <= last; i++) {
            String text = mAdapter.getItem(i);
            if (text == null) {
                continue;
            }
            // Distance from the middle in rows, negative above it. With offset 230 and 100 px
            // rows, row 2 is -0.3 away (first colour, current size), row 3 is 0.7 (second colour)
            // and row 0 is -2.3 (third colour).
            float distance = (i * mRowHeight - offset) / (float) mRowHeight;
            float rowCenter = centerY + distance * mRowHeight;
            float away = Math.abs(distance);
            if (away < 0.5f) {
                mTextPaint.setColor(mTextColorFirst);
                mTextPaint.setTextSize(mTextCurrentSize);
            } else if (away < 1.5f) {
                mTextPaint.setColor(mTextColorSecond);
                mTextPaint.setTextSize(mTextSize);
            } else {
                mTextPaint.setColor(mTextColorThird);
                mTextPaint.setTextSize(mTextSize);
            }
            // The one paint is shared by all rows, so colour and size are set above for every row
            // before it is drawn.
            canvas.drawText(text, x, baseline(rowCenter), mTextPaint);
        }

        // The fixed labels beside the middle row, e.g. a unit on the right.
        mTextPaint.setColor(mTextColorFirst);
        // The labels are drawn last, over the texts, in the first colour but at the smaller size.
        mTextPaint.setTextSize(mTextSize);
        if (mLeftText != null) {
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mLeftText, left, baseline(centerY), mTextPaint);
        }
        if (mRightText != null) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mRightText, right, baseline(centerY), mTextPaint);
        }
    }

    /**
     * Baseline that centres the glyph box on rowCenter. Ascent is negative and descent positive,
     * so e.g. ascent -20 and descent 6 give rowCenter + 7.
     */
    private float baseline(float rowCenter) {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        return rowCenter - (metrics.ascent + metrics.descent) / 2;
    }
}
