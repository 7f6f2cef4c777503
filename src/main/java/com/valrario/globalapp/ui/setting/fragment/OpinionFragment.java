/*
 * Sends user feedback. The title bar's right button calls send, which rejects blank text with a
 * toast. Otherwise it shows a progress dialog and submits a SuggestRequest through mCommonService.
 * On success the dialog is dismissed, a success-style toast appears and the fragment is popped. On
 * error the dialog is dismissed and the inherited default error handling runs.
 */
package com.valrario.globalapp.ui.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.component.view.dialog.view.toast.ToastType;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.setting.SuggestRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;

/**
 * 意见反馈页面
 * 
 */
public class OpinionFragment extends BaseHttpFragment {
	private TextView mTvSuggest;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.setting_opinion_layout_fragment, container, false);
		return mRootView;
	}

	@Override
	protected void initView() {
		mTvSuggest = (TextView) mRootView.findViewById(R.id.setting_opinion_suggest);
		mTopTitleView.setRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
		mTopTitleView.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popFragment();
				LocaleUtils.hideKeyboard(mWeakActivity.get(), v);
			}
		});
	}

	@Override
	protected void initData() {

	}

	/**
	 * 发送意见
	 */
	private void send() {
		String suggest = mTvSuggest.getText().toString();

		// Built from getActivity() rather than the weak reference; the same builder later shows
		// the success toast.
		final ToastDialogBuilder builder = new ToastDialogBuilder(getActivity());
		// Only all-whitespace text counts as empty, but the text sent keeps its spaces, so "  hi "
		// is submitted exactly as typed.
		if (suggest.trim().isEmpty()) {
			builder.setMessage(R.string.setting_opinion_error_suggest_empty).create().show();
			return;
		}
		showDialog();
		SuggestRequest request = new SuggestRequest();
		request.setContent(suggest);
		// mSimpleTypeToken comes from the base class and makes the response parse as SimpleData,
		// which handleSuccess then casts to.
		mCommonService.excute(request, mSimpleTypeToken, new UICallbackListener(this) {

			@Override
			public void handleSuccess(Object result) {
				handleSuccessData((SimpleData) result);
			}

			public void handleSuccessData(SimpleData result) {
				dismissDialog();
				// ToastType.SUCCESS gives this toast a success style, while the blank-text toast
				// keeps the builder's default type.
				builder.setMessage(R.string.setting_opinion_success).setToastType(ToastType.SUCCESS).create().show();
				popFragment();
			}

			@Override
			public void handleError(ErrorCode error) {
				dismissDialog();
				defaultHandleError(error);
			}
		});
	}
}
