package com.valrario.globalapp.ui.user.message.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.base.BasePageRequest;
import com.valrario.globalapp.transport.http.model.request.bike.device.MessageDeviceReq;
import com.valrario.globalapp.transport.http.model.request.user.MessageNotifyReq;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.bike.device.MessageCenterArray;
import com.valrario.globalapp.transport.http.model.response.bike.device.MessageCenterBean;
import com.valrario.globalapp.ui.base.WebviewActivity;
import com.valrario.globalapp.ui.base.fragment.BasePageFragment;
import com.valrario.globalapp.ui.user.message.MessageCenterAdapter;

/**
 * A paged message list. The "from" argument picks a device-warning or notify request.
 */
public class MessageFragment extends BasePageFragment<MessageCenterBean>
		implements AdapterView.OnItemClickListener {

	private BasePageRequest mReq;
	private int mFrom;
	private UnreadListener mListener;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header rows, so the header count is subtracted to index mData.
		MessageCenterBean item = mData.get(position - mXlistview.getHeaderViewsCount());
		if (item != null) {
			String content = item.getContent();
			// Only messages containing a link open the web view. If no URL is extracted, the tap
			// does nothing.
			if (content.contains("http://") || content.contains("https://")) {
				if (!TextUtils.isEmpty(LocaleUtils.extractUrl(content))) {
					String url = LocaleUtils.extractUrl(content);
					Intent intent = new Intent(mWeakActivity.get(),
							WebviewActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		}
	}

	public void setUnreadListener(UnreadListener listener) {
		mListener = listener;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.message_layout_fragment, null);
		mFrom = getArguments().getInt("from");
		mSetContent = false;
		return mRootView;
	}

	@Override
	protected void initView() {
		initPageView(new MessageCenterAdapter(mWeakActivity.get(), mFrom));
		mXlistview.setVisibility(View.GONE);
		mXlistview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		if (mFrom == MessageCenterFragment.WARN) {
			mReq = new MessageDeviceReq();
		} else {
			mReq = new MessageNotifyReq();
		}
		fetchData();
	}

	@Override
	public void onRefresh() {
		// Refresh starts over at offset 0. Load-more uses the current row count as the offset, so
		// with 20 rows loaded the next request starts at 20.
		mStart = 0;
		fetchData();

	}

	@Override
	public void onLoadMore() {
		mStart = mData.size();
		fetchData();
	}

	private void fetchData() {
		// The loading dialog appears only while the list is empty, so refreshing or paging over
		// existing rows shows none.
		if (mData.size() == 0) {
			show700IconDialog();
		}
		mReq.setStart(mStart);
		mCommonService.excute(mReq,
				new TypeToken<Data<MessageCenterArray>>() {
				}, new UICallbackListener(mWeakFragment.get()) {

					@Override
					public void handleSuccess(Object obj) {
						handleData((Data<MessageCenterArray>) obj);
					}

					public void handleData(Data<MessageCenterArray> result) {
						dismissDialog();
						// A refresh replaces the existing rows instead of appending, so the first
						// page is not duplicated.
						if (mStart == 0 && mData.size() > 0) {
							mData.clear();
							mData.addAll(0, result.getData().getList());
						} else {
							mData.addAll(result.getData().getList());
						}
						dealWithPage(result.getData().getHasNext());
						mWeakActivity.get().setResult(1);
						// Only the notify list reports its unread count, so the warn badge is
						// never updated by this callback.
						if (mListener != null && mFrom != MessageCenterFragment.WARN) {
							mListener.unread(mFrom, result.getData()
									.getUnreadNotify());
						}
					}

					@Override
					public void handleError(ErrorCode err) {
						// The dialog is closed on errors too, so it cannot stay on screen after a
						// failed request.
						dismissDialog();
						defaultHandleError(err, mReq.getErrorRes());
					}

				});
	}

	public interface UnreadListener {
		void unread(int type, int num);
	}
}
