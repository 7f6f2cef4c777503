/*
 * Performs the second step of a password reset by setting a new password. It reuses the
 * retrieve-password layout with the phone and verification-code rows hidden and the two password
 * rows shown. On confirm, the two entries are checked against each other. A PwdResetRequest is
 * then sent with the phone and bike token that RetrievePwdFragment stored in AppGlobal. When the
 * reply code is 1, a success alert is shown and the user is sent to the login page. isRunning
 * ignores further taps while a request is in flight.
 */
package com.valrario.globalapp.ui.launcher.resetpwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.AppGlobal;
import com.valrario.globalapp.component.view.edittext.ClearableEditText;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.launcher.login.PwdResetRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.ui.launcher.base.BaseLoginFragment;

public class RecoverPwdFragment extends BaseLoginFragment implements View.OnClickListener {
    private Button mNext;
    private ClearableEditText mPwd;
    private ClearableEditText mRetypePwd;
    private String newPwd;
    private String retypePwd;
    /**
     * Set when a request is sent and cleared in both the success and the error callbacks. onClick
     * skips next() while it is true, so a double tap cannot send two resets.
     */
    private boolean isRunning = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.launcher_retrypwd_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        // The layout is shared with RetrievePwdFragment, so the rows this step does not use are
        // hidden here.
        mRootView.findViewById(R.id.phone_layout).setVisibility(View.GONE);
        mRootView.findViewById(R.id.pwd_layout).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.new_pwd_layout).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.verifycode_layout).setVisibility(View.GONE);
        mPwd = (ClearableEditText) mRootView.findViewById(R.id.pwd);
        // The retype field is the view with id register_pwd. The field with id pwd holds the new
        // password.
        mRetypePwd = (ClearableEditText) mRootView.findViewById(R.id.register_pwd);
        mNext = (Button) mRootView.findViewById(R.id.register_next);
        mNext.setOnClickListener(this);

        initBackListen();
        setTitle(R.string.recover_pwd);
        mNext.setText(getResources().getString(R.string.sure));
    }

    @Override
    protected void initData() {

    }

    private boolean checkPasswords() {
        // The check runs on the values captured in next(), so it must come after they are read
        // from the fields.
        return checkTwoPwds(newPwd, retypePwd);
    }

    /**
     * The field text is read into fields first, because checkPasswords works on those fields and
     * not on the views.
     */
    private void next() {
        newPwd = mPwd.getText().toString();
        retypePwd = mRetypePwd.getText().toString();
        if (checkPasswords()) {
            showDialog();
            isRunning = true;
            PwdResetRequest request = new PwdResetRequest();
            // A phone or token still null in AppGlobal is simply not set on the request. The
            // request then goes out without it instead of failing here.
            if (AppGlobal.phone != null) {
                request.setPhone(AppGlobal.phone);
            }
            if (AppGlobal.bikeToken != null) {
                request.setBikeToken(AppGlobal.bikeToken);
            }

            request.setNewPassword(newPwd);
            ServiceManager.getInstance().getService(HttpCommonService.class).excute(request, new TypeToken<SimpleData>() {
            }, new UICallbackListener(this) {

                @Override
                public void handleSuccess(Object data) {
                    handleData((SimpleData) data);
                }

                private void handleData(SimpleData data) {
                    isRunning = false;
                    // Any code other than 1 only clears the flag and closes the progress dialog,
                    // with no message to the user.
                    if (data.getCode() == 1) { // CODE = 1 SUCCESS
                        alterSuccess();
                        gotoLoginPage();
                    }
                    // The dialog is dismissed in every outcome, success or not, after any
                    // navigation has been started.
                    dismissDialog();
                }

                @Override
                public void handleError(ErrorCode errCode) {
                    isRunning = false;
                    // defaultHandleError, from BaseLoginFragment, handles the error report. The
                    // dialog is dismissed afterwards.
                    defaultHandleError(errCode);
                    dismissDialog();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_next:
                // A tap arriving while a reset is already running is dropped.
                if (!isRunning)
                    next();
                break;
        }
    }
}
