/*
 * Runs the first launcher screen. Users with stored tokens go straight to the main page; everyone
 * else sees the logo and the register and login entries. initData checks the saved tokens, then
 * either posts message 200 after one second or, when the splash already ran in this process, shows
 * the final layout at once. handleMessage builds the animations and slides the centre logo up;
 * when the slide ends the logo is pinned at its top position and the entry panel fades in, after
 * which UserSession.splashShown is set. A back-stack listener turns swiping on or off as pages are
 * added and removed.
 */
package com.valrario.globalapp.ui.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.application.AppSettings;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.ui.launcher.base.BaseLoginFragment;

public class SplashFragment extends BaseLoginFragment implements View.OnClickListener {

    private LinearLayout mRegLogingExpe;

    private ImageView mTopLogo;
    private ImageView mCenterLogo;
    private TextView mLogin;
    private TextView mRegister;

    private Animation mUpAnim;
    private Animation mShowInAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.launcher_splash_fragment, null);
        return mRootView;

    }

    @Override
    protected void initView() {
        mRegLogingExpe = (LinearLayout) mRootView.findViewById(R.id.register_login_experience);
        mTopLogo = (ImageView) mRootView.findViewById(R.id.imageView1);
        mCenterLogo = (ImageView) mRootView.findViewById(R.id.logo_center);
        mLogin = (TextView) mRootView.findViewById(R.id.login);
        mRegister = (TextView) mRootView.findViewById(R.id.register);

        mLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);

        FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Swiping is off while the activity's view stack holds exactly one entry, and on
                // for any other size.
                if (mWeakActivity.get().getViewStack().size() == 1) {
                    mWeakActivity.get().setSwipeEnable(false);
                } else {
                    mWeakActivity.get().setSwipeEnable(true);
                }
            }
        };
        mWeakActivity.get().getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
    }

    @Override
    protected void initData() {
        UserLogInfoPref loginPref = new UserLogInfoPref(getActivity()
                .getApplicationContext());
        // A stored bike token leads to the main page only when getProcess2() is 1; with no bike
        // token, a non-empty experience token is enough on its own.
        if (!loginPref.getLoginBikeToken().isEmpty()){
            if (loginPref.getProcess2() == 1){
                gotoMainPage();
            }
        } else if (!loginPref.getExperienceToken().isEmpty())
            gotoMainPage();

        initHandler();
        // splashShown is set only when the fade-in ends, so leaving before that point plays the
        // whole animation again next time.
        if (!UserSession.splashShown) {
            // Message 200 makes handleMessage start the logo slide; the one-second delay keeps the
            // centred logo on screen first.
            mHandler.sendEmptyMessageDelayed(200, 1000L);
        } else {
            mCenterLogo.setVisibility(View.GONE);
            mRegLogingExpe.setVisibility(View.VISIBLE);
            mTopLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates mUpAnim and mShowInAnim, which are null until this runs; handleMessage calls it
     * right before starting mUpAnim.
     */
    private void initAnimation() {
        // Integer math, e.g. a 1920 px screen with a 60 px status bar, logo top 100 px and logo
        // height 200 px: (1920-60)/2 = 930, then 930-100-200/2 = 730, so the Y delta passed below
        // is -730, up from the middle of the page to the top position.
        int height = (AppSettings.getScreenHeight() - AppSettings.getStatusBarHeight()) / 2;

        height = height
                - getResources().getDimensionPixelSize(R.dimen.splash_logo_top)
                - getResources().getDimensionPixelSize(R.dimen.splash_logo_height) / 2;
        // TranslateAnimation takes pixel deltas as fromX, toX, fromY, toY, so the logo moves only
        // on Y, from its laid-out place to height pixels higher.
        mUpAnim = new TranslateAnimation(0, 0, 0, -height);

        mUpAnim.setDuration(getResources().getInteger(R.integer.splash_anim_time));
        mUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished translation returns the view to its laid-out place, so the
                // new layout params pin it where the slide ended: splash_logo_width by
                // splash_logo_height, centred horizontally, splash_logo_top from the top.
                mCenterLogo.clearAnimation();
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.splash_logo_width),
                        getResources().getDimensionPixelSize(R.dimen.splash_logo_height));
                // TRUE is the value for rules that take no anchor view.
                para.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                para.topMargin = getResources().getDimensionPixelSize(R.dimen.splash_logo_top);
                mCenterLogo.setLayoutParams(para);
                try {
                    // Holds the UI thread, which runs animation callbacks, for half a second
                    // before the entry panel starts to fade in.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mRegLogingExpe.startAnimation(mShowInAnim);
            }
        });

        mShowInAnim = AnimationUtils.loadAnimation(mWeakActivity.get(), R.anim.show_in);
        // Keeps the panel in the final state of show_in after the animation ends, instead of
        // reverting.
        mShowInAnim.setFillAfter(true);
        mShowInAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The panel is made visible here, when the fade starts, so it does not appear
                // before the logo has moved.
                mRegLogingExpe.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // From now on initData skips the animation and shows the final layout directly.
                UserSession.splashShown = true;
                mRegLogingExpe.clearAnimation();
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
            // Request code 200 is the one gotoBindDevice uses to start the scanner; a true
            // "success" extra moves on to the fill-profile page.
            case 200:
                if (data.getExtras().getBoolean("success")) {
                    gotoFillProfilePage();
                }
                break;
            }
        }
        // The superclass is called after the local handling, for every request code and result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.register:
            gotoRegisterPageWithoutPush();
            break;
        case R.id.login:
            gotoLoginPageWithoutPush();
            break;
        case R.id.experience:
            gotoExperiencePageV();
            break;
        }
    }


    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Any other message code skips the logo slide and only fades in the entry panel.
        if (msg.what == 200) {
            initAnimation();
            mCenterLogo.startAnimation(mUpAnim);
        } else {
            mRegLogingExpe.startAnimation(mShowInAnim);
        }
    }
}
