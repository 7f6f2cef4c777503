/*
 * A compound view that shows three ride figures (time, distance and calories) with their unit
 * labels, plus a description line giving a carbon value derived from the distance. setKmValue
 * stores the integer part of the distance in mKm, and buildDescText later reads that field, so the
 * distance must be set before the description is built. setInShare switches the description target
 * from the normal description view to a separate share view and hides the normal description block
 * and separator; both buildDescText variants choose their target from that flag each time they
 * run. The other public methods recolor, resize, relabel or show and hide parts of the inflated
 * layout.
 */
package com.valrario.globalapp.ui.data.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.DateUtil;

import java.text.DecimalFormat;

public class BikeDataInfoLayout extends LinearLayout {
    /**
     * Integer part of the last distance string given to setKmValue, or 0 when it was empty; this
     * is the only input to the carbon figure.
     */
    private int mKm;
    /**
     * Integer part of the last calorie string given to setKCalValue, or 0 when it was empty.
     */
    private int mKCal;
    private TextView mTvHour;
    private TextView mTvKm;
    private TextView mTvKCal;
    private TextView mTvDesc;

    private TextView mTvHourUnit;
    private TextView mTvKmUnit;
    private TextView mTvKCalUnit;

    private View mLeftImg;
    private View mRightImg;

    private String mDescStart;

    private ViewGroup mVgShareDescLayout;
    private TextView mTvShareDesc;

    private View mSplit;
    private TextView mTvSegmentTime;

    public BikeDataInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated against this view so it gets layout params, but it is not
        // attached; it is then added as this view's child.
        View content = LayoutInflater.from(context).inflate(R.layout.bike_data_info_layout, this, false);
        addView(content);

        mTvHour = (TextView)content.findViewById(R.id.data_info_hour);
        mTvKm = (TextView)content.findViewById(R.id.data_info_km);
        mTvKCal = (TextView)content.findViewById(R.id.data_info_kcal);
        mTvDesc = (TextView)content.findViewById(R.id.data_info_desc);

        mTvHourUnit = (TextView)content.findViewById(R.id.data_info_hour_text);
        mTvKmUnit = (TextView)content.findViewById(R.id.data_info_km_text);
        mTvKCalUnit = (TextView)content.findViewById(R.id.data_info_kcal_text);

        mLeftImg = content.findViewById(R.id.data_info_text_left_icon);
        mRightImg = content.findViewById(R.id.data_info_text_right_icon);

        // Read once here and used as the shared prefix of both buildDescText variants.
        mDescStart = context.getResources().getString(R.string.bike_data_desc_start);

        mVgShareDescLayout = (ViewGroup)content.findViewById(R.id.bike_data_info_share_layout);
        mTvShareDesc = (TextView)content.findViewById(R.id.data_info_share_desc);
        
        mSplit = content.findViewById(R.id.bike_data_info_split);

        mTvSegmentTime = (TextView) content.findViewById(R.id.segment_time);

        // This field and mVgDescLayout are declared further down but assigned here, so
        // setBikeinfoBackground, justShowData and setInShare can rely on them after construction.
        mLlBikeinfoBackground = (LinearLayout) content.findViewById(R.id.bikeinfo_background);

         mVgDescLayout = (ViewGroup)content.findViewById(R.id.bike_data_info_desc_layout);
    }

    public void showTotalUnit() {
        mTvKmUnit.setText(getContext().getResources().getString(R.string.bike_data_total_km_unit));
        mTvHourUnit.setText(getContext().getResources().getString(R.string.bike_data_total_time_unit));
        mTvKCalUnit.setText(getContext().getResources().getString(R.string.bike_data_total_kcal_unit));
    }

    private LinearLayout mLlBikeinfoBackground;

    /**
     * A null drawable clears the background; if the background container was not found in the
     * layout, both branches do nothing.
     */
    public void setBikeinfoBackground(Drawable drawable){
        if(drawable != null && mLlBikeinfoBackground != null){
            mLlBikeinfoBackground.setBackground(drawable);
        }else if(mLlBikeinfoBackground!=null){
            mLlBikeinfoBackground.setBackground(null);
        }
    }

    private ViewGroup mVgDescLayout;
    public void justShowData() {
        // Hides the same views held in mSplit and mVgDescLayout, but looks them up by id on each
        // call.
        findViewById(R.id.bike_data_info_split).setVisibility(View.GONE);
        findViewById(R.id.bike_data_info_desc_layout).setVisibility(View.GONE);
    }

    public void showLeftRightImage() {
        mLeftImg.setVisibility(View.VISIBLE);
        mRightImg.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a color resource id and resolves it through resources; setDataTextColor below takes an
     * already resolved color value.
     */
    public void setDataTextColorRes(int colorRes) {
        mTvKm.setTextColor(getContext().getResources().getColor(colorRes));
        mTvHour.setTextColor(getContext().getResources().getColor(colorRes));
        mTvKCal.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setDataTextColor(int color) {
        mTvKm.setTextColor(color);
        mTvHour.setTextColor(color);
        mTvKCal.setTextColor(color);
    }

    public void setUnitTextColorRes(int colorRes) {
        mTvKmUnit.setTextColor(getContext().getResources().getColor(colorRes));
        mTvHourUnit.setTextColor(getContext().getResources().getColor(colorRes));
        mTvKCalUnit.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setUnitTextColor(int color) {
        mTvKmUnit.setTextColor(color);
        mTvHourUnit.setTextColor(color);
        mTvKCalUnit.setTextColor(color);
    }

    /**
     * Once set, this flag is never cleared, so later description text always goes to the share
     * view.
     */
    private boolean mInShare = false;
    public void setInShare() {
        mInShare = true;
        mVgShareDescLayout.setVisibility(View.VISIBLE);
        mVgDescLayout.setVisibility(View.GONE);
        mSplit.setVisibility(View.GONE);
    }

    /**
     * Zeroes the description's top margin when the left icon is gone, and never restores it. The
     * cast requires the description's parent to be a RelativeLayout.
     */
    private void measureTextOffset() {
        if (mLeftImg.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTvDesc.getLayoutParams();
            lp.topMargin = 0;
        }
    }

    public void buildDescText() {
        measureTextOffset();
        TextView tv = mInShare ? mTvShareDesc : mTvDesc;
        // Pads the text with two spaces on each side. Example: mKm 20 gives a carbon figure of 20
        // * 8 / 236 ≈ 0.678, shown as "0.68".
        tv.setText("  " + mDescStart + getContext().getResources().getString(R.string.bike_data_desc_carbon, String.valueOf(computeCarbon(mKm))) + "  ");
    }

    public void buildDescDateText(String content) {
        mTvSegmentTime.setText(content);
    }

    public void buildDescText(String key) {
        measureTextOffset();
        TextView tv = mInShare ? mTvShareDesc : mTvDesc;
        // Starts with the caller's key instead of padding spaces, and adds no trailing spaces.
        tv.setText(key + mDescStart + getContext().getResources().getString(R.string.bike_data_desc_carbon, String.valueOf(computeCarbon(mKm))));
    }

    public void setHourValue(long duration) {
        mTvHour.setText(DateUtil.formatDuration(duration));
    }

    public void setHourValue(String  duration) {
        mTvHour.setText(duration);
    }

    public void setKmValue(String km) {
        if (TextUtils.isEmpty(km)) {
            mKm = 0;
        } else {
            // Example: "12.9" stores 12. A non-numeric string makes Float.valueOf throw
            // NumberFormatException. The text view still shows the original string.
            mKm = Float.valueOf(km).intValue();
        }
        mTvKm.setText(km);
    }

    public void setKCalValue(String kcal) {
        if (TextUtils.isEmpty(kcal)) {
            mKCal = 0;
        } else {
            mKCal =  Float.valueOf(kcal).intValue();
        }
        mTvKCal.setText(kcal);
    }

    public void setKCalValueSize(@DimenRes int resid){
        int size = getResources().getDimensionPixelSize(resid);
        // The size is already in pixels, so COMPLEX_UNIT_PX keeps setTextSize from scaling it
        // again.
        mTvKCal.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setDesc(String key){
        mTvDesc.setText("  " + key + "  ");
    }

    /**
     * Carbon is distance * 8 / 236. Zero returns "0" rather than "0.00". Positive results below
     * 0.01 are raised to 0.01, and the rest are formatted to two decimals, e.g. 100 gives 3.3898,
     * shown as "3.39". Negative distances give a negative figure.
     */
    private String computeCarbon(int distance) {
        double carbon = ((double) distance * 8 ) / 236 ;
        if (carbon == 0) {
            return String.valueOf(0);
        }

        if (carbon > 0 && carbon < 0.01) {
            carbon = 0.01d;
        }
        DecimalFormat formatter = new DecimalFormat("##0.00");
        return formatter.format(carbon);
    }
}
