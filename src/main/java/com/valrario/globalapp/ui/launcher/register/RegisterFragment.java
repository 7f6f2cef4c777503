/*
 * Runs the phone-number step of registration: first a verification code request, then account
 * creation. Requesting a code checks the number locally and then asks the server whether it is
 * already registered; only for a new number does the button start its countdown and an SMS code
 * request go out. Registering checks number, code and password locally, sends them with the
 * country code through LoginService, and on success caches the phone and country number and moves
 * to the profile page. The country number comes from CountryNoActivity and is shown in
 * mCountryNoTv, and its text without the first character is sent as the country code.
 */
package com.valrario.globalapp.ui.launcher.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.view.ChronometerButton;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.component.view.edittext.ClearableEditText;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetail;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.service.launcher.login.LoginService;
import com.valrario.globalapp.transport.http.model.request.launcher.login.PhoneNumCheckRequest;
import com.valrario.globalapp.transport.http.model.request.launcher.login.RegRequest;
import com.valrario.globalapp.transport.http.model.request.launcher.login.SmsValidateRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.transport.http.model.response.launcher.login.LoginResp;
import com.valrario.globalapp.transport.http.model.response.launcher.login.PhoneNumCheckResp;
import com.valrario.globalapp.ui.launcher.base.BaseLoginFragment;
import com.valrario.globalapp.ui.launcher.login.activity.CountryNoActivity;

public class RegisterFragment extends BaseLoginFragment implements View.OnClickListener {
    /**
     * Countdown length handed to the verification-code button when a code request starts; its unit
     * is defined by ChronometerButton.
     */
    private final int BTN_DEFAULT_TIMELIMIT = 60;

    private ChronometerButton mGetVerifyCode;
    private Button mNext;
    private ClearableEditText mPhoneNumber;
    private ClearableEditText mPwd;
    private EditText mVerifyCode;

    private TextView mCountryNoTv;

    /**
     * Field values read at the time of each request. phoneNum is read again before both the number
     * check and registration, so an edit made after the code request is picked up.
     */
    private String phoneNum, pwd, verifyCode;

    /**
     * Default label of the code button, loaded in onCreateView, set in initView and put back when
     * the SMS request fails.
     */
    private String verifyBtnTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so no layout parameters from the container are applied to the
        // root view.
        mRootView = inflater.inflate(R.layout.launcher_register_fragment, null);
        verifyBtnTitle = getResources().getString(R.string.launcher_getverifycode);
        return mRootView;
    }

    @Override
    protected void initView() {
        mCountryNoTv = (TextView) mRootView.findViewById(R.id.country_no_textview);
        mCountryNoTv.setOnClickListener(this);

        // textView1 opens the protocol page.
        mRootView.findViewById(R.id.textView1).setOnClickListener(this);

        mPhoneNumber = (ClearableEditText) mRootView.findViewById(R.id.register_username);
        mPwd = (ClearableEditText) mRootView.findViewById(R.id.register_pwd);

        mVerifyCode = (EditText) mRootView.findViewById(R.id.register_verifycode);
        mGetVerifyCode = (ChronometerButton) mRootView.findViewById(R.id.register_get_verifycode);
        mGetVerifyCode.setText(verifyBtnTitle);

        mNext = (Button) mRootView.findViewById(R.id.register_next);

        mGetVerifyCode.setOnClickListener(this);
        mNext.setOnClickListener(this);

        mPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int start = mPhoneNumber.getSelectionStart();
                int end = mPhoneNumber.getSelectionEnd();

                int digits = end - start;
                if (digits == 11) {
                }
            }
        });

        initBackListen();
        setTitle(R.string.register);
    }

    @Override
    protected void initData() {
        // The next button is labeled as register, since this page sends the registration itself.
        mNext.setText(R.string.register);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 moves on to the profile page only when the returned extras carry success set
        // to true; any other result stays on this page.
        if (requestCode == 200) {
            if (data != null && data.getExtras().getBoolean("success")) {
                gotoFillProfilePage();
            }
        } else if (requestCode == 600 && data != null) {
            mCountryNoTv.setText(data.getStringExtra("distinct_no"));
        }

        // Called for every request code after the cases above, so the base class also sees each
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also stores the field text in phoneNum, which checkPhoneNumRequest reads again right after.
     */
    private boolean checkPhone() {
        phoneNum = mPhoneNumber.getText().toString();
        return checkPhoneNum(phoneNum);
    }

    /**
     * Asks the server to send an SMS code. It runs only after the number is known to be free and
     * the countdown is already running. On error the countdown is stopped and the default label
     * restored, so the button shows its normal state again.
     */
    private void VerifyCodeRequest() {
        HttpCommonService service = ServiceManager.getInstance().getService(HttpCommonService.class);

        final SmsValidateRequest request = new SmsValidateRequest();
        // Example: a label "+44" is sent as "44", and an empty label defaults to "86". The first
        // character is dropped whatever it is.
        request.setCountryCode((TextUtils.isEmpty(mCountryNoTv.getText().toString())) ? "86" : mCountryNoTv.getText().toString().substring(1));
        request.setPhone(phoneNum);
        service.excute(request, new com.google.gson.reflect.TypeToken<SimpleData>() {
        }, new UICallbackListener(mWeakFragment.get()) {

            @Override
            public void handleSuccess(Object obj) {
                handleVerifyCodeSent((SimpleData) obj);
            }

            private void handleVerifyCodeSent(SimpleData data) {
                // Success only logs; the countdown keeps running.
                Log.d("Test", "SmsValidateRequest handleSuccess" + data);
            }

            @Override
            public void handleError(ErrorCode error) {
                Log.d("Test", "SmsValidateRequet ErrorCode:" + error);
                defaultHandleError(error, request.getErrorRes());

                mGetVerifyCode.stop();
                mGetVerifyCode.setText(verifyBtnTitle);
            }
        });
    }

    private void getVerifyCode() {
        if (checkPhone()) {
            checkPhoneNumRequest();
        }
    }

    /**
     * Second gate before an SMS is sent: the server reports whether the number already has an
     * account.
     */
    private void checkPhoneNumRequest() {
        setPhoneNum();

        final PhoneNumCheckRequest request = new PhoneNumCheckRequest();
        HttpCommonService service = ServiceManager.getInstance().getService(HttpCommonService.class);
        request.setCountryCode(TextUtils.isEmpty(mCountryNoTv.getText().toString()) ? "86" : mCountryNoTv.getText().toString().substring(1));
        request.setPhone(phoneNum);
        service.excute(request, new com.google.gson.reflect.TypeToken<Data<PhoneNumCheckResp>>() {
        }, new UICallbackListener(mWeakFragment.get()) {

            @Override
            public void handleSuccess(Object obj) {
                handlePhoneNumCheck((Data<PhoneNumCheckResp>) obj);
            }

            private void handlePhoneNumCheck(Data<PhoneNumCheckResp> result) {
                // An exist value of 1 means the number is registered: a dialog says so, and no
                // countdown or SMS follows.
                if (result.getData().getExist() == 1) {
                    final ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
                    builder.setMessage(getResources().getString(R.string.phonenum_registed));
                    builder.create().show();
                } else {
                    // The countdown starts before the SMS request is sent; VerifyCodeRequest stops
                    // it again on failure.
                    mGetVerifyCode.setTime(BTN_DEFAULT_TIMELIMIT);
                    mGetVerifyCode.start();
                    VerifyCodeRequest();
                }
            }

            @Override
            public void handleError(ErrorCode error) {
                defaultHandleError(error, request.getErrorRes());
            }
        });
    }

    private void setPhoneNum() {
        phoneNum = mPhoneNumber.getText().toString();
    }

    /**
     * Saves the phone in the profile and the raw country label, including its first character, in
     * mSharePre.
     */
    private void cacheProfile() {
        ProfileDetail profileDetail = new ProfileDetail();
        profileDetail.phone = phoneNum;
        mSharePre.saveCountryNo(mCountryNoTv.getText().toString());
        saveProfile(profileDetail);
    }

    /**
     * The three checks run left to right and stop at the first failure, so later checks do not run
     * once one fails.
     */
    private void confirm() {
        pwd = mPwd.getText().toString();
        verifyCode = mVerifyCode.getText().toString();

        setPhoneNum();
        if (checkPhoneNum(phoneNum) && checkVerifyCode(verifyCode) && checkPassword(pwd)) {
            showDialog();

            final RegRequest req = new RegRequest();
            req.setPassword(pwd);
            req.setPhone(phoneNum);
            req.setCountryCode((TextUtils.isEmpty(mCountryNoTv.getText().toString())) ? "86" : mCountryNoTv.getText().toString().substring(1));
            req.setSmsVerifyCode(verifyCode);

            // Registration goes through LoginService, which takes the phone as a separate argument
            // besides the request.
            ServiceManager.getInstance().getService(LoginService.class).register(phoneNum, req, new UICallbackListener(this) {

                @Override
                public void handleSuccess(Object obj) {
                    handleRegisterResult((Data<LoginResp>) obj);
                }

                private void handleRegisterResult(Data<LoginResp> result) {
                    dismissDialog();

                    // Only code 1 caches the phone and moves on; other codes just close the
                    // dialog.
                    if (result.getCode() == 1) {
                        cacheProfile();
                        next();
                    }
                }

                @Override
                public void handleError(ErrorCode errorCode) {
                    defaultHandleError(errorCode, req.getErrorRes());

                    dismissDialog();
                }
            });
        }
    }

    private void next() {
        gotoFillProfilePage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView1:
                gotoProtocolPage();
                break;
            case R.id.country_no_textview:
                // Opens the country picker, whose result comes back with code 600 in
                // onActivityResult.
                startActivityFromFragmentForResult(new Intent(mWeakActivity.get(), CountryNoActivity.class), 600);
                break;
            case R.id.register_next:
                confirm();
                break;
            case R.id.register_get_verifycode:
                getVerifyCode();
                break;

        }
    }
}
