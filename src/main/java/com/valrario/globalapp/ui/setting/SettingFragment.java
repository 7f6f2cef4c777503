/*
 * Settings page. initView wires every row of setting_layout_fragment to onClick, and initData
 * shows the installed versionName. onClick opens the matching sub-page on top through
 * openFragment, starts a version check, or asks the user to confirm logout. Logout sends
 * LogoutRequest, or ExperienceLogout when a non-empty experience token is stored. On success or on
 * a network error it clears notifications and goes to login. Profile editing and password change
 * do nothing for experience sessions, and the password row is also disabled for users who are not
 * normal users.
 */
package com.valrario.globalapp.ui.setting;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.application.AppSettings;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.dialog.builder.DialogBuilder;
import com.valrario.globalapp.component.view.dialog.view.ActionDialog;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;
import com.valrario.globalapp.transport.http.model.request.launcher.experience.ExperienceLogout;
import com.valrario.globalapp.transport.http.model.request.launcher.login.LogoutRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.ui.base.fragment.BaseSwipeFragment;
import com.valrario.globalapp.ui.setting.fragment.AboutFragment;
import com.valrario.globalapp.ui.setting.fragment.ModifyPwdFragment;
import com.valrario.globalapp.ui.setting.fragment.OpinionFragment;
import com.valrario.globalapp.ui.setting.fragment.ProblemFragment;
import com.valrario.globalapp.ui.setting.fragment.ProfileEditorFragment;
import com.valrario.globalapp.ui.setting.fragment.SynopsisFragment;

public class SettingFragment extends BaseSwipeFragment implements
		View.OnClickListener {
	private View mViewEdit;
	private View mViewPwd;
	private View mViewOpinion;
	private View mViewProblem;
	private View mViewUpdate;
	private View mViewSynopsis;
	private View mViewAbout;
	private View mViewExit;
	private TextView mTvVersion;

	private ActionDialog mExitDialog;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.setting_layout_fragment,
				container, false);
		return mRootView;
	}

	@Override
	protected void initView() {
		mViewEdit = mRootView.findViewById(R.id.setting_edit_layout);
		mViewPwd = mRootView.findViewById(R.id.setting_modify_pwd_layout);
		mViewOpinion = mRootView.findViewById(R.id.setting_opinion_layout);
		mViewProblem = mRootView.findViewById(R.id.setting_problem_layout);
		mViewUpdate = mRootView.findViewById(R.id.setting_update_layout);
		mViewSynopsis = mRootView.findViewById(R.id.setting_synopsis_layout);
		mViewAbout = mRootView.findViewById(R.id.setting_about_layout);
		mViewExit = mRootView.findViewById(R.id.setting_exit);
		mTvVersion = (TextView) mRootView.findViewById(R.id.setting_version);

		mViewEdit.setOnClickListener(this);
		mViewPwd.setOnClickListener(this);
		mViewOpinion.setOnClickListener(this);
		mViewProblem.setOnClickListener(this);
		mViewUpdate.setOnClickListener(this);
		mViewSynopsis.setOnClickListener(this);
		mViewAbout.setOnClickListener(this);
		mViewExit.setOnClickListener(this);

		// A disabled view does not fire its click listener, so a user who is not a normal user
		// can't reach ModifyPwdFragment from this row.
		if (!UserSession.isNormalUser) {
			mViewPwd.setEnabled(false);
		}
	}

	@Override
	protected void initData() {
		// Flag 0 asks for no extra package data, since versionName is all that is needed. If
		// NameNotFoundException is thrown, the version text keeps whatever the layout set.
		PackageManager manager = mApp.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(mApp.getPackageName(), 0);
			mTvVersion.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Reads the stored token on every call, so the result always follows the current prefs; any
	 * non-empty token counts as an experience session. The fragment must be attached, because
	 * getActivity() is used.
	 */
	private boolean isExperience(){
        UserLogInfoPref pref = new UserLogInfoPref(getActivity().getApplicationContext());
        return !pref.getExperienceToken().isEmpty();
	}
	@Override
	public void onClick(View v) {
		// Each id here matches a row wired in initView. Only the edit, opinion, problem and
		// synopsis rows record a flurryEvent, and the edit row records it only for sessions that
		// are not experience sessions.
		switch (v.getId()) {
		case R.id.setting_edit_layout:
			if(!isExperience()) {
                flurryEvent("set_edit");
                openFragment(new ProfileEditorFragment());
            }
			break;
		case R.id.setting_modify_pwd_layout:
            if(!isExperience()){
                openFragment(new ModifyPwdFragment());
            }
			break;
		case R.id.setting_opinion_layout:
            flurryEvent("set_submit");
			openFragment(new OpinionFragment());
			break;
		case R.id.setting_problem_layout:
            flurryEvent("set_QA");
			openFragment(new ProblemFragment());
			break;
		case R.id.setting_update_layout:
			checkUpdate();
			break;
		case R.id.setting_synopsis_layout:
            flurryEvent("set_bikebook");
			openFragment(new SynopsisFragment());
			break;
		case R.id.setting_about_layout:
			openFragment(new AboutFragment());
			break;
		case R.id.setting_exit:
			popupDialog();
			break;
		}
	}

	private void checkUpdate() {
		// mWeakActivity.get() returns null once the activity is gone, so this relies on the
		// fragment still being hosted.
		mWeakActivity.get().checkVersion(true);
	}

	private void popupDialog() {
		DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
		builder.setMessage(mWeakActivity.get().getResources()
				.getString(R.string.setting_exit_tip));
		// The id and text arrays use the same order, sure first and cancel second. Only one color
		// id is given, and only the sure button gets a listener below.
		int[] buttonIds = new int[] { R.string.sure, R.string.cancel };
		builder.setButtonIds(buttonIds);
		int[] buttonColorIds = new int[] { R.color.button_text_bg };
		builder.setButtonColors(buttonColorIds);
		String[] buttonContents = new String[] {
				mWeakActivity.get().getResources()
						.getString(R.string.sure),
				mWeakActivity.get().getResources()
						.getString(R.string.cancel) };
		builder.setButtonTexts(buttonContents);
		builder.setButtonListener(R.string.sure, new DialogBuilder.DialogButtonListener() {
			@Override
			public void onClick() {
				ARequest request = new LogoutRequest();
				// Experience accounts log out through the experience endpoint instead.
				if (isExperience()) {
                    request = new ExperienceLogout();
                }
				// The reply is parsed with mSimpleTypeToken. Any success leads to exit; the
				// SimpleData content is cast but never read.
				mCommonService
						.excute(request, mSimpleTypeToken,
								new UICallbackListener(mWeakFragment.get()) {
									@Override
									public void handleSuccess(Object result) {
										onLogoutSuccess((SimpleData) result);
									}

									private void onLogoutSuccess(
											SimpleData responseData) {
										exit();
									}

									// The default handler shows the error first. Only
									// NETWORK_ERROR then also exits, so the user still leaves when
									// the server can't be reached, while other codes leave the
									// screen as it is.
									@Override
									public void handleError(ErrorCode errorCode) {
										defaultHandleError(errorCode);
										if (errorCode == ErrorCode.NETWORK_ERROR) {
											exit();
										}
									}
								});
			}
		});
		// Neither Back nor a touch outside closes the dialog, so the user has to choose one of its
		// buttons.
		mExitDialog = builder.setCancelable(false).setCanceledOnTouchOutside(false).create();
		mExitDialog.showDialog();
	}

	/**
	 * Clears notifications, then opens the login screen, which forgets the stored login info and
	 * the logged-in flag.
	 */
	private void exit() {
		((NotificationManager) mWeakActivity.get().getSystemService(
				Context.NOTIFICATION_SERVICE)).cancelAll();

		LocaleUtils.gotoLogin(mApp, mWeakActivity.get());
	}

	/**
	 * The page is added rather than replaced, so SettingFragment stays underneath the new page.
	 * The unnamed back stack entry lets Back remove just that page.
	 */
	private void openFragment(Fragment fragment) {
		FragmentTransaction transaction = mWeakActivity
				.get().getSupportFragmentManager()
				.beginTransaction();
		setTransactionAnim(transaction);
		transaction.add(R.id.layout_body, fragment)
				.addToBackStack(null).commit();
	}
}
