/*
 * Runs the phone-and-password login screen. initData pre-fills the phone number from the last
 * saved login, or else from the cached profile, and shows the stored country code or +86. next
 * validates the input and sends a LoginRequest with the country code taken from the label.
 * handleLoginResponse then routes by the process flags in the reply, then caches the profile and
 * country code. The code label is updated from CountryNoActivity's result under request 600, and a
 * successful result under request 200 leads to the fill-profile page.
 */
package com.valrario.globalapp.ui.launcher.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.view.edittext.ClearableEditText;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetail;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.service.launcher.login.LoginService;
import com.valrario.globalapp.transport.http.model.request.launcher.login.LoginRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.launcher.login.LoginResp;
import com.valrario.globalapp.ui.launcher.base.BaseLoginFragment;
import com.valrario.globalapp.ui.launcher.login.activity.CountryNoActivity;

/**
 * 用户登录界面 Fragment
 *
 */
public class LoginFragment extends BaseLoginFragment implements View.OnClickListener {
    private ClearableEditText mPhoneNumber;
    private ClearableEditText mPwd;
    private Button mNext;
    /**
     * Last submitted values, overwritten on each call to next.
     */
    private String pwd;
    private String phoneNum;
    /**
     * Holds the dialing code with its leading plus sign, e.g. "+86". next strips the first
     * character before sending, and cacheProfile saves the text as shown.
     */
    private TextView mCountryNoTv;
    
    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	mRootView = inflater.inflate(R.layout.launcher_login_fragment, null);
    	return mRootView;
    }

    @Override
    protected void initView() {
        mCountryNoTv = (TextView)mRootView.findViewById(R.id.country_no_textview);
        mCountryNoTv.setOnClickListener(this);
        mRootView.findViewById(R.id.first_textview).setOnClickListener(this);
        mPhoneNumber = (ClearableEditText)mRootView.findViewById(R.id.register_username);
        mPwd = (ClearableEditText)mRootView.findViewById(R.id.register_pwd);
        mNext = (Button)mRootView.findViewById(R.id.register_next);
        mNext.setOnClickListener(this);
        initBackListen();
        setTitle(R.string.login);
    }
    
    @Override
    protected void initData() {
        UserLogInfoPref pref = new UserLogInfoPref(getActivity().getApplicationContext());
        String lastPhoneNum = pref.getLastPhoneNum();
        // A saved last number wins over the profile; the profile phone is used only when no saved
        // number exists.
        if(lastPhoneNum != null && !lastPhoneNum.isEmpty()) {
            mPhoneNumber.setText(lastPhoneNum);
        }
        else {
            ProfileDetail profile = getProfile();
            if(profile != null && profile.getUser() != null) {
                if(!profile.getUser().getPhone().isEmpty()) {
                    mPhoneNumber.setText(profile.getUser().getPhone());
                }
            }
        }
        
        // 默认国籍为中国
        if (TextUtils.isEmpty(mSharePre.getCountryNo())) {
    		mCountryNoTv.setText("+86");
        } else {
        	mCountryNoTv.setText(mSharePre.getCountryNo());
        }

        mNext.setText(getResources().getString(R.string.login));
    }

    /**
     * 响应 selectCountryNo 界面结束的返回值, 并将该值显示在mCountryNoTv中
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 600 is the country picker started in onClick. Only whether an intent came back
        // is checked, and the code is read from distinct_no.
        if (requestCode == 600) {
            if (data != null) {
                mCountryNoTv.setText(data.getStringExtra("distinct_no"));
            }
        } else if(data != null && (resultCode == Activity.RESULT_OK || resultCode == 200) && requestCode == 200) {
            boolean success = data.getExtras().getBoolean("success");
            if(success) {
                gotoFillProfilePage();
            }
        }
        // The base class still receives every result after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_no_textview:
                // 选择国家号码
                Intent intent = new Intent(mWeakActivity.get(), CountryNoActivity.class);
                startActivityFromFragmentForResult(intent, 600);
                break;
                
            case R.id.register_next:
                next();
                break;
                
            case R.id.first_textview:
                // 重置密码
                gotoRetrievePwd();
                break;
        }
    }
    
    /**
     * 下一步
     */
    private void next() {
        pwd = mPwd.getText().toString();
        phoneNum = mPhoneNumber.getText().toString();
        if(checkPhoneNum(phoneNum) && checkPassword(pwd)) {
            // Nothing is sent and no dialog opens unless both checks pass. This showDialog is
            // matched by dismissDialog in handleError and in handleLoginResponse, so the dialog
            // closes on both paths.
            showDialog();
            final LoginService loginService = ServiceManager.getInstance().getService(LoginService.class);
            final LoginRequest request = new LoginRequest(phoneNum, pwd);
            // An empty label falls back to "86"; otherwise the first character, the plus sign, is
            // dropped, e.g. "+852" is sent as "852".
            request.setCountryCode(TextUtils.isEmpty(mCountryNoTv.getText().toString()) ? "86" : mCountryNoTv.getText().toString().substring(1));
            loginService.login(request, new UICallbackListener<Data<LoginResp>>(this){
                @Override
                public void handleSuccess(Data<LoginResp> resp) {
                    handleLoginResponse(resp);
                }

                @Override
                public void handleError(ErrorCode errorCode) {
                    dismissDialog();
                    defaultHandleError(errorCode, request.getErrorRes());
                }
            });
        }
    }
    
    /**
     * Only the user id, nickname and the country code label text go into the profile. The same
     * code is also saved as the default that initData shows next time.
     */
    private void cacheProfile(LoginResp data) {
        ProfileDetail profileDetail = new ProfileDetail();
        profileDetail.userId = data.getUserId();
        profileDetail.nickname = data.getNickName();

        profileDetail.countryNo = mCountryNoTv.getText().toString();
        saveProfile(profileDetail);

        mSharePre.saveCountryNo(mCountryNoTv.getText().toString());
    }
    
    private void handleLoginResponse(Data<LoginResp> resp) {
        dismissDialog();
        // Only code 1 counts as success; any other code just closes the dialog. When process is 0,
        // the first of process0, process1 and process2 equal to 0 picks device binding, profile
        // filling or data filling, e.g. process0=1, process1=0 opens the fill-profile page. If
        // none is 0, or process is nonzero, the main page opens.
        if(resp.getCode() == 1) {
            if(resp.getData().getProcess() == 0) {
                if(resp.getData().getProcess0() == 0) {
                    // 200 is the scanner's registration type. The scan result comes back under
                    // request code 200, which onActivityResult checks.
                    gotoBindDevice(200);
                }
                else if(resp.getData().getProcess1() == 0){
                    gotoFillProfilePage();
                }
                else if(resp.getData().getProcess2() == 0) {
                    gotoFillDataPage();
                }
                else {
                    gotoMainPage();
                }
            }
            else {
                gotoMainPage();
            }
            // The profile is cached on every success branch, after the navigation call.
            cacheProfile(resp.getData());
        }
    }
}
