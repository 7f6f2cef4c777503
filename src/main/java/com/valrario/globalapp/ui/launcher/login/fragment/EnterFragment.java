/*
 * Builds the entry screen offering WeChat, QQ and Weibo sign-in, email login and registration, an
 * SMS code button and a QR code image. initView wires the buttons and sets the send button to
 * start its ChronometerButton timer and post an SMS validation request. initData fetches the login
 * and third-party services from ServiceManager; onClick uses them, and they are null until
 * initData runs. QQ and Weibo report back through AuthCallback. On success it reads the LoginResp
 * process value and, when that value is nonzero, records the user process and enters the app.
 */
package com.valrario.globalapp.ui.launcher.login.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.valrario.globalapp.R;
import com.valrario.globalapp.component.view.ChronometerButton;
import com.valrario.globalapp.component.zxing.encoding.QrCodeEncoder;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.service.launcher.login.LoginService;
import com.valrario.globalapp.service.launcher.thirdpart.QQService;
import com.valrario.globalapp.service.launcher.thirdpart.WeChatService;
import com.valrario.globalapp.service.launcher.thirdpart.weibo.WeiboService;
import com.valrario.globalapp.transport.http.model.request.launcher.login.SmsValidateRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.transport.http.model.response.launcher.login.LoginResp;
import com.valrario.globalapp.ui.base.fragment.BaseFragment;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;

/**
 * 选择进入方式
 */
public class EnterFragment extends BaseFragment implements View.OnClickListener {

    private Button btnEmail;

    private ChronometerButton mButton;

    private EditText mEtSms;

    private Button btnWb;

    private Button btnWx;
    private Button btnQQ;
    private Button btnReg;
    private ImageView mIvZxing;

    /**
     * Used only by jumpToWhere to record the user process.
     */
    private LoginService mLoginService;

    private WeChatService mWeChatService;

    private WeiboService mWeiboService;

    private QQService mQQService;

    /**
     * One callback shared by the QQ and Weibo logins, created in initData with this fragment.
     */
    private AuthCallback mUICallback;

    /**
     * 方法：onCreateView ；<br/>
     * 描述: 返回当前fragment对应的View的根节点;<br/>
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.enter_layout_fragment, container, false);
        return mRootView;
    }

    /**
     * 方法：initView ；<br/>
     * 描述: 初始化布局;<br/>
     *
     */
    @Override
    protected void initView() {
        btnWx = (Button)mRootView.findViewById(R.id.btnWx);
        btnQQ = (Button)mRootView.findViewById(R.id.btnQQ);
        btnWb = (Button)mRootView.findViewById(R.id.btnWb);
        btnEmail = (Button)mRootView.findViewById(R.id.btnEmail);
        btnReg = (Button)mRootView.findViewById(R.id.btnReg);
        btnWx.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnWb.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        mIvZxing = (ImageView)mRootView.findViewById(R.id.zxing);
        // A WriterException from encoding is only logged, leaving the image view without a bitmap.
        try {
            Bitmap bitmap = QrCodeEncoder.encode("asdasda", mIvZxing.getWidth());
            mIvZxing.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        mButton = (ChronometerButton)mRootView.findViewById(R.id.send);
        mButton.setText("Click");
        mEtSms = (EditText)mRootView.findViewById(R.id.sms);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is set and started before the request is sent. On error it is stopped
                // and the label goes back to "Click"; on success it keeps running.
                mButton.setTime(60);
                mButton.start();

                HttpCommonService httpCommonService = ServiceManager.getInstance().getService(HttpCommonService.class);
                SmsValidateRequest request = new SmsValidateRequest();
                request.setPhone("13000000000");
                // The anonymous TypeToken subclass gives the service SimpleData as the reply type.
                // The listener is tied to this fragment through mWeakFragment.
                httpCommonService.excute(request, new TypeToken<SimpleData>(){}, new UICallbackListener<SimpleData>(mWeakFragment.get()) {

                    @Override
                    public void handleSuccess(SimpleData data) {
                        Log.d("Test", "SmsValidateRequest handleSuccess" + data);
                    }

                    @Override
                    public void handleError(ErrorCode errorCode) {
                        Log.d("Test", "SmsValidateRequet ErrorCode:" + errorCode);
                        mButton.stop();
                        mButton.setText("Click");
                    }
                });
            }
        });
    }

    /**
     * 方法：initData ；<br/>
     * 描述: 初始化数据;<br/>
     *
     */
    @Override
    protected void initData() {
        mUICallback = new AuthCallback(this);
        mLoginService = ServiceManager.getInstance().getService(LoginService.class);
        mWeChatService = ServiceManager.getInstance().getService(WeChatService.class);
        mWeiboService = ServiceManager.getInstance().getService(WeiboService.class);
        mQQService = ServiceManager.getInstance().getService(QQService.class);
    }

    /**
     * 方法：onClick ；<br/>
     * 描述: 监听器;<br/>
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // One Intent is built per click, and only the email and register cases use it; both open
        // LoginActivity.
        Intent intent = new Intent();
        switch(v.getId()) {
            case R.id.btnWx :
                // WeChat gets no callback here, so its result is not handled in this method.
                mWeChatService.sendAuthRep();
                break;

            case R.id.btnQQ :
                mQQService.authorise(mWeakActivity.get(), mUICallback);
                break;

            case R.id.btnWb :
                // Weibo receives getActivity() while QQ receives the weakly held activity; both
                // get the shared AuthCallback.
                mWeiboService.login(getActivity(), mUICallback);
                break;

            case R.id.btnEmail :
                intent.setClass(mWeakActivity.get(), LoginActivity.class);
                mWeakActivity.get().startActivity(intent);
                break;

            case R.id.btnReg:
                intent.setClass(mWeakActivity.get(), LoginActivity.class);
                mWeakActivity.get().startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * A process of 0 leaves the user on this screen. Any other value stores process 1 in the login
     * service and enters the app with the flag true.
     */
    private void jumpToWhere(int process) {
        if (process != 0) {
            mLoginService.setUserProcess(1);
            mApp.enterApp(mWeakActivity.get(), true);
        }
    }

    /**
     * Handles QQ and Weibo results. Errors go to BaseHttpFragment.showError with this fragment's
     * activity. Success data is cast to Data<LoginResp> without a check, so it must be that type
     * or a ClassCastException follows.
     */
    public class AuthCallback extends UICallbackListener {
        public AuthCallback(Fragment fragment) {
            super(fragment);
        }

        @Override
        public void handleError(ErrorCode errorCode) {
            BaseHttpFragment.showError(mWeakActivity.get(), errorCode, -1);
        }

        @Override
        public void handleSuccess(Object data) {
            handleLoginResult((Data<LoginResp>)data);
        }

        public void handleLoginResult(Data<LoginResp> resp){
            jumpToWhere(resp.getData().getProcess());
        }
    }
}
