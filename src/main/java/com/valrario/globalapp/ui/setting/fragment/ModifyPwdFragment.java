/*
 * Changes the user's password. The title bar's right button calls save, which checks the three
 * fields in a fixed order and stops at the first failure with a toast. Only then does it send a
 * PwdUpdateRequest through the inherited mCommonService. The progress dialog shown before the
 * request is dismissed in both the success and error callbacks, and success also shows a toast and
 * pops the fragment.
 */
package com.valrario.globalapp.ui.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.InputValidator;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.launcher.login.PwdUpdateRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;

/**
 * 修改密码界面
 * 
 */
public class ModifyPwdFragment extends BaseHttpFragment implements OnClickListener {
	private TextView mTvOldPwd, mTvNewPwd, mTvNewPwdConfirm;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.setting_pwd_layout_fragment, container, false);
		return mRootView;
	}

	@Override
	protected void initView() {
		mTvOldPwd = (TextView) mRootView.findViewById(R.id.setting_pwd_old);
		mTvNewPwd = (TextView) mRootView.findViewById(R.id.setting_pwd_new);
		mTvNewPwdConfirm = (TextView) mRootView.findViewById(R.id.setting_pwd_new_comfirm);

		// The fragment itself listens to both title buttons, and onClick tells them apart by view
		// id.
		mTopTitleView.setRightOnClickListener(this);
		mTopTitleView.setLeftOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	/**
	 * 保存
	 */
	private void save() {
		final String oldPwd = mTvOldPwd.getText().toString();
		final String newPwd = mTvNewPwd.getText().toString();
		final String newPwdConfirm = mTvNewPwdConfirm.getText().toString();

		// One builder serves every validation toast and is captured by the callback to show the
		// success toast too.
		final ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
		// The emptiness and 6 to 20 length checks use trimmed text, so a field holding "   ab  "
		// counts as 2 characters and fails the length rule.
		if (oldPwd.trim().isEmpty()) {
			builder.setMessage(R.string.setting_pwd_error_old_empty).create().show();
			return;
		} else if (!InputValidator.isLengthInRange(oldPwd.trim(), 6, 20)) {
			builder.setMessage(getResources().getString(R.string.setting_pwd_error_old_format_wrong));
			builder.create().show();
			return;
		}
		if (newPwd.trim().isEmpty()) {
			builder.setMessage(R.string.setting_pwd_error_new_empty).create().show();
			return;
		} else if (!InputValidator.isLengthInRange(newPwd.trim(), 6, 20)) {
			builder.setMessage(getResources().getString(R.string.setting_pwd_error_new_format_wrong));
			builder.create().show();
			return;
		}
		if (newPwdConfirm.trim().isEmpty()) {
			builder.setMessage(R.string.setting_pwd_error_new_comfirm_empty).create().show();
			return;
		} else if (!InputValidator.isLengthInRange(newPwdConfirm.trim(), 6, 20)) {
			builder.setMessage(getResources().getString(R.string.setting_pwd_error_new_comfirm_format_wrong));
			builder.create().show();
			return;
		}
		// The match check compares the untrimmed strings, so "secret1" and "secret1 " are treated
		// as different.
		if (!newPwd.equals(newPwdConfirm)) {
			builder.setMessage(R.string.setting_pwd_error_new_not_equal).create().show();
			return;
		}
		// Rejects a new password equal to the old one; here the old value is trimmed but the new
		// one is not.
		if (oldPwd.trim().equals(newPwd)) {
			builder.setMessage(R.string.setting_pwd_error_new_old_equal).create().show();
			return;
		}

		showDialog();
		final PwdUpdateRequest request = new PwdUpdateRequest();
		// The untrimmed field text is what is sent for both passwords.
		request.setNewPassword(newPwd);
		request.setPassword(oldPwd);
		mCommonService.excute(request, new TypeToken<SimpleData>() {
		}, new UICallbackListener(this) {

			@Override
			public void handleSuccess(Object result) {
				handleSuccessData((SimpleData) result);
			}

			public void handleSuccessData(SimpleData result) {
				dismissDialog();
				builder.setMessage(R.string.setting_pwd_success).create().show();
				popFragment();
			}

			@Override
			public void handleError(ErrorCode error) {
				// Hands the default handler the request's own error resource along with the error
				// code before the dialog is closed.
				defaultHandleError(error, request.getErrorRes());
				dismissDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button leaves without saving, popping first and then hiding the keyboard.
		case R.id.top_title_left_layout:
			popFragment();
			LocaleUtils.hideKeyboard(mWeakActivity.get(), v);
			break;
		case R.id.top_title_right_layout:
			save();
			break;
		default:
			break;
		}

	}
}
