/*
 * Shows a FAQ page in a WebView and offers a jump to a customer chat. initView wires the title
 * buttons and finds the WebView; initData needs that view. It enables JavaScript and zoom, picks
 * the page by locale, and keeps link navigation inside the WebView. The right button opens the
 * chat through toCustomerFragment, passing a fixed peer id and the chat session id stored for the
 * current user.
 */
package com.valrario.globalapp.ui.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.persistence.PersistenceManager;
import com.valrario.globalapp.ui.base.fragment.BaseMainFragment;
import com.valrario.globalapp.ui.user.chat.customer.ComposeMessageActivity;

/**
 * 常见问题界面
 * 
 */
public class ProblemFragment extends BaseMainFragment {

	private WebView mWebview;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.problem_layout_fragment, container, false);
		return mRootView;
	}

	/**
	 * The session id is looked up in the chat DAO by the current user's id and the same fixed peer
	 * id passed first, so the two values must change together.
	 */
	private void moveCustomService() {
		toCustomerFragment("700", "name", "name",
				PersistenceManager.getInstance().getChatDao().getSeesionId(Long.valueOf(UserSession.getInstance().getUserId()), Long.valueOf("700")));
	}

	@Deprecated
	private void moveCustomActivity() {
		Intent intent = new Intent(mWeakActivity.get(), ComposeMessageActivity.class);
		intent.putExtra("uid", "700");
		intent.putExtra("name", "name");
		intent.putExtra("photo", "photo");
		intent.putExtra("thread_id", PersistenceManager.getInstance().getChatDao().getSeesionId(Long.valueOf(UserSession.getInstance().getUserId()), Long.valueOf("700")));

		mWeakActivity.get().startActivity(intent);

	}

	@Override
	protected void initView() {

		mTopTitleView.setRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moveCustomService();
			}
		});
		mTopTitleView.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popFragment();
				LocaleUtils.hideKeyboard(mWeakActivity.get(), v);
			}
		});
		mWebview = (WebView) mRootView.findViewById(R.id.pro_webview);
	}

	@Override
	protected void initData() {
		// Settings are applied before loadUrl so the first page already loads with JavaScript and
		// zoom enabled.
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		// Chinese locales get their own page; English and every other locale load the same English
		// page.
		if (LocaleUtils.isChinese(getActivity())) {
			mWebview.loadUrl("http://www.vendor.example/htm/app/faq.html");
		} else if (LocaleUtils.isEnglish(getActivity())) {
			mWebview.loadUrl("http://app.vendor.example/globalapp/faq_en.html");
		} else {
			mWebview.loadUrl("http://app.vendor.example/globalapp/faq_en.html");
		}
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the clicked URL in this view and returning true keeps every link inside
				// this WebView instead of passing it to another app.
				view.loadUrl(url);
				return true; // 响应完成 true=>表示是由应用程序自己来响应这个请求。
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Load failures are reported as a toast built from the WebView's error
				// description.
				ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
				builder.setMessage("Oh no! " + description);
				builder.create().show();
			}
		});
	}
}
