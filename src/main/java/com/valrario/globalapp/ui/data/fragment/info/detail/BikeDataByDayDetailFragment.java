/*
 * Shows one day's ride segments under a header of day totals, and opens BikeShareActivity when a
 * segment row is tapped. initView finds the header's info view and installs the segment adapter,
 * with pull refresh and load more turned off. initData then reads a BikeData from the fragment
 * arguments, fills the header and binds the segment list. initData writes to mTotalInfoView, which
 * initView assigns, so initView has to run first.
 */
package com.valrario.globalapp.ui.data.fragment.info.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeData;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeSegment;
import com.valrario.globalapp.ui.base.adapter.DefaultAdapter;
import com.valrario.globalapp.ui.base.fragment.BasePageFragment;
import com.valrario.globalapp.ui.data.BikeShareActivity;
import com.valrario.globalapp.ui.data.fragment.info.BikeDataByDayFragment;
import com.valrario.globalapp.ui.data.view.BikeDataInfoLayout;

import java.util.ArrayList;

public class BikeDataByDayDetailFragment extends BasePageFragment<BikeSegment> implements
		AdapterView.OnItemClickListener {

	private BikeDataInfoLayout						mTotalInfoView;
	private String									mDay;

	private BikeDayInfo								mDayInfo;

	@Override
	public View onCreateView(LayoutInflater infalater, @Nullable ViewGroup group,
			@Nullable Bundle bundle) {
		mRootView = infalater.inflate(R.layout.bike_data_sub_layout_fragment, group, false);
		// The header is inflated without a parent, so it is not attached here; initView looks up
		// the info view inside it.
		mHeader = infalater.inflate(R.layout.bike_data_header, null);
		return mRootView;
	}

	@Override
	protected void initView() {
		mTotalInfoView = (BikeDataInfoLayout) mHeader.findViewById(R.id.bike_data_info);
		initPageView(new BikeSegmentAdapter(mWeakActivity.get()));
		mXlistview.setPullLoadEnable(false);
		mXlistview.setPullRefreshEnable(false);
		mXlistview.setOnItemClickListener(this);
		// 隐藏标题导航
		mTopTitleView.setVisibility(View.GONE);
		mRootView.findViewById(R.id.bike_data_info_tab).setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// The arguments must hold a BikeData under DATA_EXTRA, because data is used without a null
		// check.
		BikeData data = (BikeData) getArguments().getSerializable(BikeDataByDayFragment.DATA_EXTRA);
		mDay = data.getDate();
		mData = data.getList();
		// A null list is replaced with an empty one, so the adapter's getCount returns 0 instead
		// of throwing.
		if (mData == null) {
			mData = new ArrayList<BikeSegment>();
		}
		mDayInfo = data.getInfo();
		// With no day summary, the header shows zero distance, time and calories.
		if (mDayInfo == null) {
			mTotalInfoView.setKmValue("0");
			mTotalInfoView.setHourValue(0L);
			mTotalInfoView.setKCalValue("0");
		} else {
			mTotalInfoView.setKmValue(mDayInfo.getDistance());
			mTotalInfoView.setHourValue(mDayInfo.getTimeLen());
			mTotalInfoView.setKCalValue(mDayInfo.getCalori());
		}
		mTotalInfoView.showLeftRightImage();
		mTotalInfoView.buildDescText();
		mAdapter.bindData(mData);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	public class BikeSegmentAdapter extends DefaultAdapter<BikeSegment> {

		public BikeSegmentAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			// The adapter reads the enclosing fragment's mData, not a list of its own, so its
			// count follows whatever initData stored there.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SegmentViewHolder holder = null;
			if (convertView == null) {
				holder = new SegmentViewHolder();
				convertView = LayoutInflater.from(mWeakActivity.get()).inflate(
						R.layout.bike_data_day_segment_item_layout, parent, false);
				holder.background = convertView.findViewById(R.id.bike_data_day_segment_background);
				holder.timeImage = (ImageView) convertView
						.findViewById(R.id.bike_data_day_segment_time_image);
				holder.kmText = (TextView) convertView.findViewById(R.id.bike_data_day_segment_km);
				holder.kcalText = (TextView) convertView
						.findViewById(R.id.bike_data_day_segment_kcal);
				holder.speedText = (TextView) convertView
						.findViewById(R.id.bike_data_day_segment_speed);
				holder.timeText = (TextView) convertView.findViewById(R.id.bike_data_day_segment_time);
				convertView.setTag(holder);
			} else {
				holder = (SegmentViewHolder) convertView.getTag();
			}
			BikeSegment segment = mData.get(position);
			// Drops the last colon-separated field, so a start time of "08:15:30" shows as
			// "08:15".
			String sTime = segment.getStartTime().substring(0,
					segment.getStartTime().lastIndexOf(":"));
			String eTime = segment.getEndTime().substring(0, segment.getEndTime().lastIndexOf(":"));

			String distance = segment.getDistance();
			String speed = segment.getAvgSpeed();
			String kcal = segment.getCalori();
			// Distance and speed must parse as floats. The round trip rewrites the text, so "12"
			// shows as "12.0" and "3.50" as "3.5", while calories are shown as given.
			holder.kmText.setText(String.valueOf(Float.valueOf(distance)));
			holder.speedText.setText(String.valueOf(Float.valueOf(speed)));
			holder.kcalText.setText(String.valueOf(kcal));
			holder.timeText.setText(sTime + "-" + eTime);

			// 根据时间段来修改背景图
			int hour = Integer.valueOf(sTime.split(":")[0]);
			if (hour >= 5 && hour < 11) {
				holder.timeImage.setImageResource(R.drawable.day_am_icon);
				holder.background.setBackgroundResource(R.drawable.day_am_selector);
			} else if (hour >= 11 && hour < 18) {
				holder.timeImage.setImageResource(R.drawable.day_pm_icon);
				holder.background.setBackgroundResource(R.drawable.day_pm_selector);
			} else if (hour >= 18 && hour <=24) {
				holder.timeImage.setImageResource(R.drawable.day_night_icon);
				holder.background.setBackgroundResource(R.drawable.day_night_selector);
			}else if(hour >=0 && hour <5){
				holder.timeImage.setImageResource(R.drawable.day_night_icon);
				holder.background.setBackgroundResource(R.drawable.day_night_selector);
			}
			return convertView;
		}

		class SegmentViewHolder {
			View	background;
			ImageView	timeImage;
			TextView	kcalText;
			TextView	timeText;
			TextView	kmText;
			TextView	speedText;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on list positions 0 and 1 are ignored. Any other position is shifted by the header
		// count to index mData, so with two headers, position 3 maps to segment 1.
		if (position == 0 || position == 1) {
			return;
		}
		flurryEvent("ride_single");
		position = position - mXlistview.getHeaderViewsCount();
		BikeSegment segment = mData.get(position);
		// The day string, the chosen segment, the type tag "DAY_SEG" and the day summary go to
		// BikeShareActivity; the summary is null when the day had none.
		Intent intent = new Intent(mWeakActivity.get(), BikeShareActivity.class);
		intent.putExtra("day", mDay);
		intent.putExtra("seg", segment);
		intent.putExtra("type", "DAY_SEG");
		intent.putExtra("day_info", mDayInfo);
		mWeakActivity.get().startActivity(intent);
	}
}
