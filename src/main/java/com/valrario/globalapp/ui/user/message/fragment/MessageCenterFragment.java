package com.valrario.globalapp.ui.user.message.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;

/**
 * Hosts one MessageFragment per tab, tagged "warn" and "notifyf". Tabs are switched by hiding and
 * showing them, so each keeps the list it has loaded. Also receives unread counts to drive the two
 * badges.
 */
public class MessageCenterFragment extends BaseHttpFragment implements View.OnClickListener, MessageFragment.UnreadListener {

	public static final int NOTIFY = 0;
	public static final int WARN = 1;

	private FragmentManager mFragmentManager;
	private static final String WARNFG = "warn";
	private static final String NOTIFYFG = "notifyf";
	private FrameLayout mTitleBackLayout;
	private RelativeLayout mWarnLayout;
	private RelativeLayout mNotifyLayout;
	/**
	 * True while the warn tab is selected. onClick uses it to ignore taps on the tab that is
	 * already active.
	 */
	private boolean mIsWarn = false;

	private ImageView mUnreadWarn;
	private ImageView mUnreadNotify;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.message_center_layout_fragment,
				container, false);
		// Marks the message center as currently shown
		UserSession.isMessageCenterShowing = true;
		return mRootView;
	}

	@Override
	protected void initView() {
		mTitleBackLayout = (FrameLayout) mRootView
				.findViewById(R.id.top_title_left_layout);
		mTitleBackLayout.setOnClickListener(this);
		mWarnLayout = (RelativeLayout) mRootView.findViewById(R.id.warn_lyt);
		mNotifyLayout = (RelativeLayout) mRootView.findViewById(R.id.notify_lyt);
		mWarnLayout.setOnClickListener(this);
		mNotifyLayout.setOnClickListener(this);

		mUnreadWarn = (ImageView) mRootView.findViewById(R.id.unread_warn_image);
		mUnreadNotify = (ImageView) mRootView.findViewById(R.id.unread_notify_image);
	}

	@Override
	protected void initData() {
		((NotificationManager) mWeakActivity.get().getSystemService(
				Context.NOTIFICATION_SERVICE)).cancelAll();

		// A child manager ties the tab fragments to this fragment's lifecycle.
		mFragmentManager = getChildFragmentManager();
		// After a recreation the tabs come back on their own, shown or hidden as they were, and
		// only need this listener and the shown tab marked again.
		if (mFragmentManager.getFragments() != null) {
			for (Fragment child : mFragmentManager.getFragments()) {
				((MessageFragment) child).setUnreadListener(this);
			}
			Fragment warn = mFragmentManager.findFragmentByTag(WARNFG);
			mIsWarn = warn != null && !warn.isHidden();
			changeView(mIsWarn ? mWarnLayout : mNotifyLayout);
			return;
		}
		FragmentTransaction transaction = mFragmentManager
				.beginTransaction();
		Bundle argu = getArguments();
		Bundle bundle = new Bundle();
		// Arguments must be set. A missing "from" reads as 0, which is NOTIFY.
		bundle.putInt("from", argu.getInt("from"));
		MessageFragment fragment = new MessageFragment();
		fragment.setUnreadListener(this);
		fragment.setArguments(bundle);
		// Only the starting tab is created here. The other tab is created the first time the user
		// switches to it.
		if (argu.getInt("from") == WARN) {
			transaction.add(R.id.content_lyt, fragment,
					WARNFG);
			mIsWarn = true;
			mNotifyLayout.setBackgroundResource(R.drawable.block_bg_right_radius_nopadding);
		} else {
			transaction.add(R.id.content_lyt, fragment,
					NOTIFYFG);
			mIsWarn = false;
			mWarnLayout.setBackgroundResource(R.drawable.block_bg_left_radius_nopadding);
		}
		transaction.commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_left_layout:
			mWeakActivity.get().finish();
			break;
		case R.id.warn_lyt:
			if (!mIsWarn) {
				changeView(v);
				mIsWarn = true;
			}
			break;
		case R.id.notify_lyt:
			if (mIsWarn) {
				changeView(v);
				mIsWarn = false;
			}
			break;
		default:
			break;
		}

	}

	private void changeView(View v) {
		Fragment warn = mFragmentManager
				.findFragmentByTag(WARNFG);
		Fragment notifyf = mFragmentManager
				.findFragmentByTag(NOTIFYFG);
		FragmentTransaction transaction = mFragmentManager
				.beginTransaction();
		// The other tab is hidden rather than removed, so its loaded pages survive switching back
		// and forth.
		if (v.getId() == R.id.warn_lyt) {
			mWarnLayout.setBackgroundResource(R.drawable.block_darkbg_left_radius_nopadding);
			mNotifyLayout.setBackgroundResource(R.drawable.block_bg_right_radius_nopadding);
			if (notifyf != null) {
				transaction.hide(notifyf);
			}
			if (warn != null) {
				transaction.show(warn);
			} else {
				// The tab is built on first visit with the same tag and listener, so later
				// switches find it and show it instead.
				Bundle bundle = new Bundle();
				bundle.putInt("from", WARN);
				MessageFragment fragment = new MessageFragment();
				fragment.setUnreadListener(this);
				fragment.setArguments(bundle);
				transaction.add(R.id.content_lyt,
						fragment, WARNFG);
			}
		} else {
			mWarnLayout.setBackgroundResource(R.drawable.block_bg_left_radius_nopadding);
			mNotifyLayout.setBackgroundResource(R.drawable.block_darkbg_right_radius_nopadding);
			if (warn != null) {
				transaction.hide(warn);
			}
			if (notifyf != null) {
				transaction.show(notifyf);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("from", NOTIFY);
				MessageFragment fragment = new MessageFragment();
				fragment.setUnreadListener(this);
				fragment.setArguments(bundle);
				transaction.add(R.id.content_lyt,
						fragment, NOTIFYFG);
			}
		}
		transaction.commit();
	}

	public void displayWarnUnRead(boolean isShow) {
		if (isShow) {
			mUnreadWarn.setVisibility(View.VISIBLE);
		} else {
			mUnreadWarn.setVisibility(View.GONE);
		}
	}

	public void displayNotifyUnRead(boolean isShow) {
		if (isShow) {
			mUnreadNotify.setVisibility(View.VISIBLE);
		} else {
			mUnreadNotify.setVisibility(View.GONE);
		}
	}

	@Override
	public void unread(int type, int num) {
		boolean isShow = false;
		// A zero or negative count hides the badge.
		if (num > 0) {
			isShow = true;
		} else {
			isShow = false;
		}
		// Any type other than WARN updates the notify badge.
		if (type == WARN) {
			displayWarnUnRead(isShow);
		} else {
			displayNotifyUnRead(isShow);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UserSession.isMessageCenterShowing = false;
	}
}
