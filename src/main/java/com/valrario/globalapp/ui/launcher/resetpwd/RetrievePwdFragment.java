/*
 * Performs the first step of a password reset by proving ownership of a phone number with an SMS
 * code. The get-code button, or an 11-character selection in the phone field, starts the button's
 * countdown and sends an SmsValidateRegRequest. The next button sends an SmsValidatePwdRequest
 * with the phone and code. A reply with code 1 stores the phone and returned bike token in
 * AppGlobal and replaces this page with RecoverPwdFragment, which reads those values. The
 * country-code label opens CountryNoActivity, and its result (request 600) replaces the label
 * text. Both requests derive the country code from that label.
 */
package com.valrario.globalapp.ui.launcher.resetpwd;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.AppGlobal;
import com.valrario.globalapp.component.view.ChronometerButton;
import com.valrario.globalapp.component.view.dialog.builder.DialogBuilder;
import com.valrario.globalapp.component.view.edittext.ClearableEditText;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.launcher.login.SmsValidatePwdRequest;
import com.valrario.globalapp.transport.http.model.request.launcher.login.SmsValidateRegRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.transport.http.model.response.launcher.login.BikeToken;
import com.valrario.globalapp.ui.launcher.base.BaseLoginFragment;
import com.valrario.globalapp.ui.launcher.login.activity.CountryNoActivity;

public class RetrievePwdFragment extends BaseLoginFragment implements View.OnClickListener {

    private ClearableEditText mPhoneNumber;
    private ClearableEditText mPwd;
    private EditText mVerifyCode;
    private ChronometerButton mGetVerifyCode;
    private TextView mCountryNoTv;

    private Button mNext;
    private String phoneNum;
    private String pwd;
    private String verifyBtnTitle;

    /**
     * The countdown length handed to the get-code button before it starts, passed as 60 to
     * setTime.
     */
    private final int BTN_DEFAULT_TIMELIMIT = 60;
    private String verifyCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.launcher_retrypwd_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mCountryNoTv = (TextView) mRootView.findViewById(R.id.country_no_textview);
        mCountryNoTv.setOnClickListener(this);
        mPhoneNumber = (ClearableEditText) mRootView.findViewById(R.id.register_username);
        mPwd = (ClearableEditText) mRootView.findViewById(R.id.register_pwd);
        mVerifyCode = (EditText) mRootView.findViewById(R.id.register_verifycode);

        mGetVerifyCode = (ChronometerButton) mRootView.findViewById(R.id.register_get_verifycode);
        verifyBtnTitle = getResources().getString(R.string.launcher_getverifycode);
        mNext = (Button) mRootView.findViewById(R.id.register_next);

        mGetVerifyCode.setOnClickListener(this);
        mNext.setOnClickListener(this);

        mPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trigger compares the selection span, not the text length. With the cursor
                // simply after the last digit, start equals end and the span is 0, so typing alone
                // does not send a request. Selecting exactly 11 characters does.
                int selectionStart = mPhoneNumber.getSelectionStart();
                int selectionEnd = mPhoneNumber.getSelectionEnd();
                if (selectionEnd - selectionStart == 11) {
                    getVerifyCode();
                }
            }
        });

        initBackListen();
        setTitle(R.string.retrieve_pwd);
    }

    @Override
    protected void initData() {
        // The last phone number used is pre-filled. The password field from the shared layout is
        // hidden because this step needs no password.
        UserLogInfoPref userLogInfo = new UserLogInfoPref(getActivity().getApplicationContext());
        mPhoneNumber.setText(userLogInfo.getLastPhoneNum());
        mPwd.setVisibility(View.GONE);
        // When no country number is stored, "+86" is shown. Both requests later strip its first
        // character.
        if (TextUtils.isEmpty(mSharePre.getCountryNo())) {
            mCountryNoTv.setText("+86");
        } else {
            mCountryNoTv.setText(mSharePre.getCountryNo());
        }
    }

    private boolean checkPhone() {
        phoneNum = mPhoneNumber.getText().toString();
        return checkPhoneNum(phoneNum);
    }

    private boolean checkAccount() {
        phoneNum = mPhoneNumber.getText().toString();
        pwd = mPwd.getText().toString();
        verifyCode = mVerifyCode.getText().toString();
        // Only the phone number and the code decide the result. The values are kept in fields for
        // validate() to send.
        return checkPhoneNum(phoneNum) && checkVerifyCode(verifyCode);
    }

    private void validate() {
        if (checkAccount()) {
            showDialog();
            final SmsValidatePwdRequest request = new SmsValidatePwdRequest();
            request.setPhone(phoneNum);
            request.setSmsVerifyCode(verifyCode);
            String text = mCountryNoTv.getText().toString();
            // An empty label falls back to "86". Otherwise the first character is dropped, so
            // "+86" becomes "86". A label with no leading sign would lose its first digit.
            if (TextUtils.isEmpty(text)) {
                request.setCountryCode("86");
            } else {
                request.setCountryCode(mCountryNoTv.getText().toString().substring(1));
            }

            // The callback is tied to the fragment held by mWeakFragment, looked up when the
            // request is made.
            mCommonService.excute(request, new TypeToken<Data<BikeToken>>() {
            }, new UICallbackListener(mWeakFragment.get()) {

                @Override
                public void handleSuccess(Object data) {
                    handleData((Data<BikeToken>) data);
                }

                private void handleData(Data<BikeToken> data) {
                    if (data.getCode() == 1) {
                        // These globals are the hand-off to RecoverPwdFragment, which puts them on
                        // its reset request.
                        AppGlobal.phone = phoneNum;
                        AppGlobal.bikeToken = data.getData().getBikeToken();
                        next();
                    }
                    // The progress dialog closes for every reply code. A code other than 1 stays
                    // on this page silently.
                    dismissDialog();
                }

                @Override
                public void handleError(ErrorCode errCode) {
                    // The request's own error resource is passed along, so the message can be
                    // specific to SMS validation.
                    defaultHandleError(errCode, request.getErrorRes());
                    dismissDialog();
                }
            });
        }
    }

    private void next() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        RecoverPwdFragment recover = new RecoverPwdFragment();
        // The recover page replaces this one inside login_layout. It is added to the back stack,
        // so back returns here with the fields still filled.
        trans.replace(R.id.login_layout, recover);
        trans.addToBackStack(null);
        trans.commit();
    }

    private void alert() {
        DialogBuilder adb = new DialogBuilder(mWeakActivity.get());
        adb.setMessage(getResources().getString(R.string.verify_getfailed));
        adb.create().show();
    }

    /**
     * The phone is trimmed here but not in validate(), so surrounding spaces are sent only with
     * the final check. A success is only logged. On error the error is reported, a "get failed"
     * alert is shown, and the countdown is stopped with the button title restored, so the user can
     * ask again at once.
     */
    private void VerifyCodeRequest() {
        String phoneNumStr = mPhoneNumber.getText().toString().trim();
        SmsValidateRegRequest request = new SmsValidateRegRequest();
        String text = mCountryNoTv.getText().toString();

        if (TextUtils.isEmpty(text)) {
            request.setCountryCode("86");
        } else {
            request.setCountryCode(mCountryNoTv.getText().toString().substring(1));
        }

        request.setPhone(phoneNumStr);
        mCommonService.excute(request, new TypeToken<SimpleData>() {
                },
                new UICallbackListener(mWeakFragment.get()) {
                    @Override
                    public void handleSuccess(Object data) {
                        handleData((SimpleData) data);
                    }

                    private void handleData(SimpleData data) {
                        Log.d("Test", "SmsValidateRequest handleSuccess" + data);
                    }

                    @Override
                    public void handleError(ErrorCode errCode) {
                        defaultHandleError(errCode);
                        Log.d("Test", "SmsValidateRequet ErrorCode:" + errCode);
                        alert();
                        mGetVerifyCode.stop();
                        mGetVerifyCode.setText(verifyBtnTitle);
                    }
                });
    }

    private void getVerifyCode() {
        if (checkPhone()) {
            // The countdown starts before the request is sent, so the button changes at once. The
            // error callback of VerifyCodeRequest undoes it.
            mGetVerifyCode.setTime(BTN_DEFAULT_TIMELIMIT);
            mGetVerifyCode.start();
            VerifyCodeRequest();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_no_textview:
                // Request code 600 must match the value checked in onActivityResult.
                startActivityFromFragmentForResult(new Intent(mWeakActivity.get(), CountryNoActivity.class), 600);
                break;
            case R.id.register_next:
                validate();
                break;
            case R.id.register_get_verifycode:
                getVerifyCode();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "distinct_no" extra is shown as-is. The requests later drop its first character to
        // form the country code. A result without data leaves the label unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 600) {
            if (data != null) {
                mCountryNoTv.setText(data.getStringExtra("distinct_no"));
            }
        }
    }

}
