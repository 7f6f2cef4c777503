/*
 * Builds a static about screen. After the layout is inflated, initView wires a back button and a
 * row that opens ProtocolActivity. It also sets up three TextViews whose string-resource text is
 * coloured and made tappable from the fourth character onward. Each tap opens a URI taken from
 * another string resource with ACTION_VIEW. Nothing is loaded, so initData stays empty.
 */
package com.valrario.globalapp.ui.setting.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;
import com.valrario.globalapp.ui.launcher.register.ProtocolActivity;

/**
 * 关于页面
 * 
 */
public class AboutFragment extends BaseHttpFragment {
	private WebView mWebview;
	// 官网，商店，微博
	private TextView mWebsiteTv, mStoreTv, mWeiboTv;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Kept in the inherited mRootView because initView finds every child view through this
		// field, so it must be set before initView runs.
		mRootView = inflater.inflate(R.layout.about_layout_fragment, container, false);
		return mRootView;
	}

	@Override
	protected void initView() {
		mRootView.findViewById(R.id.version_content);

		mTopTitleView.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden using the tapped view before the fragment is popped, so
				// the soft input is not left over the previous screen.
				LocaleUtils.hideKeyboard(mWeakActivity.get(), v);
				popFragment();

			}
		});

		mRootView.findViewById(R.id.protocol_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The protocol screen is opened as a separate activity through the activity held
				// by the weak reference, not pushed as a fragment.
				Intent intent = new Intent(mWeakActivity.get(), ProtocolActivity.class);
				mWeakActivity.get().startActivity(intent);
			}
		});

		// 官网
		mWebsiteTv = (TextView) mRootView.findViewById(R.id.website_textview);
		SpannableString webSiteSpannableString = new SpannableString(getResources().getString(R.string.website));
		// Offset 3 skips the first three characters of the resource text: for a 12-character
		// string, characters 3 to 11 get the colour and, below, the click span. The text must be
		// at least 3 characters long or setSpan throws.
		webSiteSpannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 84, 174, 237)), 3,
				getResources().getString(R.string.website).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		webSiteSpannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				try {
					// Any exception while parsing the URI or starting the viewer, such as no app
					// handling it, is caught and ignored, so the tap just has no effect.
					Uri uri = Uri.parse(getResources().getString(R.string.entire_site));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception ex) {
				}
			}
		}, 3, getResources().getString(R.string.website).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is what delivers touches to the ClickableSpan; without it the
		// coloured text would not react to taps.
		mWebsiteTv.setMovementMethod(LinkMovementMethod.getInstance());
		mWebsiteTv.setText(webSiteSpannableString);

		// 商店
		mStoreTv = (TextView) mRootView.findViewById(R.id.store_textview);
		// Same pattern as the website entry, with the target taken from R.string.shop_link.
		SpannableString shopSpannableString = new SpannableString(getResources().getString(R.string.shop));
		shopSpannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 84, 174, 237)), 3,
				getResources().getString(R.string.shop).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		shopSpannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				try {
					Uri uri = Uri.parse(getResources().getString(R.string.shop_link));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception ex) {
				}
			}
		}, 3, getResources().getString(R.string.shop).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mStoreTv.setMovementMethod(LinkMovementMethod.getInstance());
		mStoreTv.setText(shopSpannableString);

		// 微博
		mWeiboTv = (TextView) mRootView.findViewById(R.id.weibo_textview);
		// Same pattern again, with the target taken from R.string.weibo_link.
		SpannableString weiboSpannableString = new SpannableString(getResources().getString(R.string.weibo));
		weiboSpannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 84, 174, 237)), 3,
				getResources().getString(R.string.weibo).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		weiboSpannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				try {
					Uri uri = Uri.parse(getResources().getString(R.string.weibo_link));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception ex) {
				}
			}
		}, 3, getResources().getString(R.string.weibo).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mWeiboTv.setMovementMethod(LinkMovementMethod.getInstance());
		mWeiboTv.setText(weiboSpannableString);
	}

	@Override
	protected void initData() {
	}
}
