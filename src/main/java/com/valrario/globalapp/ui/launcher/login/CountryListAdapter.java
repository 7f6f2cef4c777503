/*
 * Shows countries grouped under letter headers and feeds the floating header of a
 * PinnedHeaderListView. The Country list and the MySectionIndexer are given together and must
 * follow the same row order. getView asks the indexer which section a row is in, and shows that
 * row's header only where the section begins. While scrolling, onScroll passes the first visible
 * row to the list view, which then uses getPinnedHeaderState and configurePinnedHeader.
 */
package com.valrario.globalapp.ui.launcher.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.spellsort.MySectionIndexer;
import com.valrario.globalapp.component.view.listview.PinnedHeaderListView;
import com.valrario.globalapp.transport.http.model.response.launcher.login.Country;

import java.util.List;

/**
 * 国家列表的适配器
 *
 */
public class CountryListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter {

	private List<Country> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private MySectionIndexer mIndexer;
	
	private int mLocationPosition = -1;

	public CountryListAdapter(List<Country> list, MySectionIndexer indexer, Context context) {
		this.mList = list;
		this.mIndexer = indexer;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return this.mList == null ? 0: this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated and their three text views are looked up once; recycled rows reuse
		// the ViewHolder kept in the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_country_item, null);
			holder = new ViewHolder();
			holder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
			holder.countryName = (TextView) convertView.findViewById(R.id.country_name);
			holder.countryNo = (TextView) convertView.findViewById(R.id.country_no);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Country country = mList.get(position);
		int sectionForPosition = mIndexer.getSectionForPosition(position);
		
		// The title shows only on the row the indexer reports as its section's start. For example,
		// if section B starts at row 2, row 2 shows a title and row 3 hides it. GONE also frees
		// the title's space.
		if (mIndexer.getPositionForSection(sectionForPosition) == position) {
			holder.groupTitle.setVisibility(View.VISIBLE);
			holder.groupTitle.setText(country.getSortKey());
		} else {
			holder.groupTitle.setVisibility(View.GONE);
		}
		
		holder.countryName.setText(country.getCountryName());
		holder.countryNo.setText(country.getCountryNo());
		
		return convertView;
	}
	
	/**
	 * 传入新的数据 刷新UI的方法
	 */
	public void updateListView(List<Country> list) {
		// Only the list changes and the indexer stays, so the new list needs the same per-letter
		// layout for the headers to line up.
		this.mList = list;
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView groupTitle;
		public TextView countryName;
		public TextView countryNo;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	/**
	 * 滑动时回调
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
	
	/**
	 * 监听悬停条状态
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
			return 0;
		}
		
		if (mLocationPosition != -1 && mLocationPosition == position) {
			return 0;
		}
		
		// 重置状态
		mLocationPosition = -1;
		
		// 得到该条目所属section
		int section = mIndexer.getSectionForPosition(position);
		
		// 用该section 得到对应的下一个position
		int nextPosition = mIndexer.getPositionForSection(section + 1);
		
		// 如果当前条目 不是该section对应的最后一个条目 返回可见
		if (nextPosition == -1 || position != nextPosition - 1) {
			// State 1 when the next section starts later, or when the indexer gives -1 for it. For
			// example, with the next section at row 5, row 3 gives 1 and row 4, the last of its
			// section, gives 2.
			return 1;
		}
		
		return 2;
	}

	/**
	 * 配置悬停条目的UI
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = mIndexer.getSectionForPosition(position);
		String titleString = (String) mIndexer.getSections()[section];
		((TextView) header.findViewById(R.id.group_title)).setText(titleString);
	}
	
}
