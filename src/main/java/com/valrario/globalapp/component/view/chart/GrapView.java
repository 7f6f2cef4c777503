/*
 * Draws one horizontal chart row from a BikeTotalInfo: bindData turns the period into a label, the
 * distance into a "km" text and a fill ratio, and onDraw lays out label column, bar and value from
 * left to right. The ratio is the distance over 20 km times the days in the period, clamped to 0
 * to 1. Selection only changes colours and typeface, which onDraw reads fresh each time.
 */
package com.valrario.globalapp.component.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.DateUtil;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeTotalInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One bar of the week / month chart: the period on the left, then a bar as long as the distance
 * ridden against a full scale of 20 km a day over the period, then the distance. A selected bar
 * (setSelected) is drawn highlighted.
 */
public class GrapView extends View {

    /** km a day that fills the bar. */
    private static final float FULL_KM_PER_DAY = 20f;
    /**
     * Turns the millisecond span between two dates into a day count.
     */
    private static final long  DAY_MILLIS      = 24L * 60 * 60 * 1000;

    private static final int BAR_COLOR      = Color.rgb(204, 204, 204);
    private static final int SELECTED_COLOR = Color.rgb(255, 128, 0);
    private static final int TEXT_COLOR     = Color.rgb(102, 102, 102);

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBar       = new RectF();

    /**
     * Pixel sizes read once from resources: the bar thickness and the margins around and between
     * the columns.
     */
    private final int mColumnWidth;
    private final int mMarginLeftRight;
    private final int mMarginTopBottom;

    private String mLabel = "";
    private String mValue = "";
    private float  mRatio;

    public GrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        mColumnWidth = res.getDimensionPixelSize(R.dimen.bike_chart_column_width);
        mMarginLeftRight = res.getDimensionPixelSize(R.dimen.bike_chart_margin_left_right);
        mMarginTopBottom = res.getDimensionPixelSize(R.dimen.bike_chart_margin_top_bottom);
        mTextPaint.setTextSize(res.getDimension(R.dimen.bike_chart_text_size));
    }

    public void bindData(BikeTotalInfo info) {
        mLabel = buildLabel(info.getStart(), info.getEnd());
        // An empty or non-numeric distance counts as 0 km for the bar, while the shown text keeps
        // the raw string, or "0" when empty.
        float km = parse(info.getDistance());
        mValue = (TextUtils.isEmpty(info.getDistance()) ? "0" : info.getDistance()) + " km";
        // A 7-day period with distance "70" gives full = 140 and ratio 0.5; "200" would clamp to
        // 1. days is at least 1, so full is never zero.
        float full = FULL_KM_PER_DAY * days(info.getStart(), info.getEnd());
        mRatio = Math.max(0f, Math.min(1f, km / full));
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // The highlight is painted in onDraw, so a selection change needs a redraw.
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The row fits the taller of the bar and a text line, plus top and bottom margins;
        // resolveSize lets an exact parent height override it.
        int content = (int) Math.max(mColumnWidth, Math.ceil(fm.descent - fm.ascent));
        int height = resolveSize(content + 2 * mMarginTopBottom, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean selected = isSelected();
        mTextPaint.setColor(selected ? SELECTED_COLOR : TEXT_COLOR);
        mTextPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mBarPaint.setColor(selected ? SELECTED_COLOR : BAR_COLOR);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float centerY = getHeight() / 2f;
        // Moves the baseline so the text's ascent-to-descent box is centred on the bar's middle.
        float baseline = centerY - (fm.ascent + fm.descent) / 2f;

        // The label column is as wide as the widest label a period can have.
        float labelWidth = mTextPaint.measureText("00-00 ~ 00-00");
        // A fixed sample reserves the value column, so every row gives its bar the same room
        // whatever its own text.
        float valueWidth = mTextPaint.measureText("0000.00 km");
        canvas.drawText(mLabel, mMarginLeftRight, baseline, mTextPaint);

        float barLeft = mMarginLeftRight * 2 + labelWidth;
        // The width left for the bar after label, value and margins; a narrow view gives 0 rather
        // than a negative length.
        float barRoom = Math.max(0, getWidth() - barLeft - valueWidth - mMarginLeftRight * 2);
        float barRight = barLeft + barRoom * mRatio;
        // At least 1 px wide, so a zero ratio still shows a round dot; a corner radius of half the
        // thickness rounds both ends.
        mBar.set(barLeft, centerY - mColumnWidth / 2f, Math.max(barLeft + 1, barRight), centerY + mColumnWidth / 2f);
        canvas.drawRoundRect(mBar, mColumnWidth / 2f, mColumnWidth / 2f, mBarPaint);

        // The value starts after the bar's end, so it moves with the distance.
        canvas.drawText(mValue, mBar.right + mMarginLeftRight, baseline, mTextPaint);
    }

    /** "MM-dd ~ MM-dd" for a week, "yyyy-MM" for a longer period. */
    private static String buildLabel(String start, String end) {
        if (TextUtils.isEmpty(start)) {
            return "";
        }
        // A period longer than 7 days is labelled by the start's year and month; a week by start
        // and end month-day.
        if (days(start, end) > 7) {
            return String.format(Locale.US, "%d-%02d", DateUtil.getYear(start), DateUtil.getMonth(start));
        }
        String label = String.format(Locale.US, "%02d-%02d", DateUtil.getMonth(start), DateUtil.getDay(start));
        // With no end, only the start's month and day are shown.
        if (!TextUtils.isEmpty(end)) {
            label += String.format(Locale.US, " ~ %02d-%02d", DateUtil.getMonth(end), DateUtil.getDay(end));
        }
        return label;
    }

    /** Days from start to end, both counted; 1 when they can't be read. */
    private static int days(String start, String end) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            long span = format.parse(end).getTime() - format.parse(start).getTime();
            // Both ends count, so equal dates give 1 and a Monday to Sunday span gives 7; rounding
            // absorbs an hour gained or lost to daylight saving. A null or unreadable date throws
            // and gives 1.
            return Math.max(1, (int) Math.round((double) span / DAY_MILLIS) + 1);
        } catch (Exception e) {
            return 1;
        }
    }

    private static float parse(String value) {
        try {
            // Null and empty both pass isEmpty and give 0, as does text that is not a number.
            return TextUtils.isEmpty(value) ? 0f : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
