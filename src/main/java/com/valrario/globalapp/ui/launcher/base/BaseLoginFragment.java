/*
 * Gives the launcher and registration screens a common set of helpers. Profile data goes through a
 * ProfileDetailDao fetched on first use and then reused. Each check method tests its rules in
 * order, shows a toast dialog with the message of the first rule that fails and returns false;
 * otherwise it returns true with no dialog. Navigation does one of three things: it adds a page
 * fragment into R.id.login_layout with a transition animation and a back-stack entry, starts the
 * scanner activity for a result, or starts MainActivity and finishes the current activity. Most of
 * these paths hide the keyboard first.
 */
package com.valrario.globalapp.ui.launcher.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.CacheException;
import com.valrario.globalapp.component.util.InputValidator;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.component.view.dialog.view.toast.ToastType;
import com.valrario.globalapp.component.zxing.activity.CaptureActivity;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetail;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.globalapp.ui.base.fragment.BaseFragment;
import com.valrario.globalapp.ui.base.fragment.BasePicFragment;
import com.valrario.globalapp.ui.launcher.AppWebViewFragment;
import com.valrario.globalapp.ui.launcher.login.fragment.LoginFragment;
import com.valrario.globalapp.ui.launcher.register.NewRegisterFillingFragment;
import com.valrario.globalapp.ui.launcher.register.RegisterFillProfileFragment;
import com.valrario.globalapp.ui.launcher.register.RegisterFragment;
import com.valrario.globalapp.ui.launcher.register.RegisterProtocolFragment;
import com.valrario.globalapp.ui.launcher.register.RegisterTobindFragment;
import com.valrario.globalapp.ui.launcher.register.SelectSexFragment;
import com.valrario.globalapp.ui.launcher.resetpwd.RetrievePwdFragment;
import com.valrario.globalapp.ui.main.MainActivity;

/**
 * This performs the general control action page information. Such as personal 
 * information, skip to a certain page after successful and so on.
 */
public abstract class BaseLoginFragment extends BasePicFragment {

    /**
     * Obtained lazily by saveProfile and getProfile and then shared by both, so neither needs the
     * other to have run first.
     */
    private ProfileDetailDao mProfileDetailDao;

    protected void saveProfile(ProfileDetail detail) {
        if (mProfileDetailDao == null)
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        mProfileDetailDao.dataSave(detail);
    }
    
    protected ProfileDetail getProfile(){
        ProfileDetail detail = null;
        try {
            if (mProfileDetailDao == null)
                mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
            // A CacheException is printed and swallowed, so callers get null when the stored
            // profile cannot be read.
            detail = mProfileDetailDao.getUserData();
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return detail;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; subclasses such as SplashFragment override this and
        // call super after their own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * hides the keyboard
     */
    protected void toVanishKeyboard() {
        // peekDecorView returns the window's decor view without creating it, giving hideKeyboard a
        // view tied to the current window.
        View view = mWeakActivity.get().getWindow().peekDecorView();
        LocaleUtils.hideKeyboard(mWeakActivity.get(), view);
    }
    
    /**
     * Registers an back event listener.
     */
    protected void initBackListen() {
        mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = mWeakActivity.get().getSupportFragmentManager();
                // The keyboard is hidden first, then the UI thread pauses for 200 ms before the
                // pop, so the keyboard is not left open over the page beneath.
                toVanishKeyboard();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // With an empty back stack the click only hides the keyboard; otherwise the top
                // back-stack entry is popped.
                if (fragmentManager.getBackStackEntryCount()>=1)
                    fragmentManager.popBackStack();
            }
        });
    }
    
    /**
     * set the title
     * @param id
     */
    protected void setTitle(int id){
        mTopTitleView.setTitle(getResources().getString(id));
    }
    
    /**
     * the dialog box " change the password successfully "
     */
    protected void alterSuccess(){
        ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
        builder.setType(ToastType.SUCCESS);
        builder.setMessage(getResources().getString(R.string.setting_pwd_success));
        builder.build().show();
    }
    
    /**
     * check verifycode
     * @param code
     * @return true if the code is right,else false
     */
    protected boolean checkVerifyCode(String code){
        
        ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
        boolean success = true;
        // Null or empty is tested first; anything else must be exactly 4 characters, so "123" and
        // "12345" both get the verify_wrong message and "1234" passes.
        if (code == null || code.isEmpty()) {
         // 验证码为空
            builder.setMessage(getResources().getString(R.string.verifycode_check));
            builder.build().show();
            success = false;
        } else if (code != null && code.length() != 4) {
         // 验证码长度不为4位
            builder.setMessage(getResources().getString(R.string.verify_wrong));
            builder.build().show();
            success = false;
        }
        return success;
    }
    
    protected boolean checkPhoneNum(String phone){
        ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
        boolean success = true;
        // Only emptiness is checked; any non-empty text passes, digits or not.
        if (phone == null || phone.isEmpty()) {
            // 用户电话号码为空
            builder.setMessage(getResources().getString(R.string.phonenum_check));
            builder.build().show();
            success = false;
        } 
        return success;
    }
    
    /**
     * check the password
     * @param pwd
     * @return true if it is right,else false
     */
    protected boolean checkPassword(String pwd){
        
        ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
        boolean result = true;
        // A null or empty password gets pwd_check; a non-empty one that
        // InputValidator.isLengthInRange rejects for the bounds 6 and 20 gets pwd_wrong.
        if (pwd == null || pwd.isEmpty()) {
            // 用户密码为空
            builder.setMessage(getResources().getString(R.string.pwd_check));
            builder.build().show();
            result = false;
        } else if (pwd != null && !InputValidator.isLengthInRange(pwd, 6, 20)) {
            // 密码长度不匹配
            builder.setMessage(getResources().getString(R.string.pwd_wrong));
            builder.build().show();
            result = false;
        }
        return result;
    }
    
    /**
     * check the rightness of two password
     * @param newPwd
     * @param retypePwd
     * @return true if they are equal,else false.
     */
    protected boolean checkTwoPwds(String newPwd,String retypePwd){
        ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
        boolean success = true;
        // Rules in order: new password present, retyped password present, then an exact,
        // case-sensitive String.equals match; only the first failing rule shows a dialog.
        if (newPwd == null || newPwd.isEmpty()) {
            // 用户新密码为空
            builder.setMessage(getResources().getString(R.string.new_pwd_check));
            builder.build().show();
            success = false;
        } else if (retypePwd == null || retypePwd.isEmpty()) {
            // 再次输入新密码为空
            builder.setMessage(getResources().getString(R.string.new_pwd_check_repeat));
            builder.build().show();
            success = false;
        } else if (!newPwd.equals(retypePwd)) {
            // 两次输入密码不一致
            builder.setMessage(getResources().getString(R.string.pwds_notthesame));
            builder.build().show();
            success = false;
        }
        return success;
    }
    
    /**
     * Prompt the loading head icon.
     */
    protected void loadingHeadImgAlert(){
        ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
        builder.setMessage(getResources().getString(R.string.loading_upload_img));
        builder.build().show();
    }
    
    /**
     * Failed to upload the header.
     */
    protected void loadupHeadImageFailed(){
        ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
        builder.setMessage(getResources().getString(R.string.failed_upload_img));
        builder.build().show();
    }
    
    /**
     * check the nick.
     * @param nick
     * @return true if it is not empty.  
     */
    protected boolean checkNick(String nick){
        ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
        boolean success = true;
        if (nick == null || nick.isEmpty()) {
            // 用户昵称为空
            builder.setMessage(getResources().getString(R.string.nick_isnull));
            builder.build().show();
            success = false;
        }
        return success;
    }
    
    /**
     * checks the head.
     * @param headicon
     * @return true if a head icon is set and its upload did not fail
     */
    protected boolean checkProfileHead(String headicon){
        ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
        boolean success = true;
        // Null or empty means no head image was chosen; the value "-1" is rejected next with
        // failed_upload_img, the same message loadupHeadImageFailed shows.
        if(headicon == null || headicon.isEmpty()){
            //没有选择头像
            builder.setMessage(getResources().getString(R.string.headicon_cannnotbenull));
            builder.build().show();
            success = false;
        }else if("-1".equals(headicon)){
            // 图片上传失败
            builder.setMessage(getResources().getString(R.string.failed_upload_img));
            builder.build().show();
            success = false;
        }
        return success;
    }
    
    /**
     * shows the bind success message.
     * @return true
     */
    protected boolean bindSuccess(){
        // Always returns true after showing the message.
        ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
        builder.setMessage(getResources().getString(R.string.bind_success));
        builder.build().show();
        return true;
    }
    
    /**
     * go to main page.
     */
    protected void gotoMainPage() {
        // Hides the keyboard, starts MainActivity and finishes the hosting activity, so back from
        // the main page does not return to these screens.
        toVanishKeyboard();
        Intent mainIntent = new Intent(mWeakActivity.get(),
                MainActivity.class);
        mWeakActivity.get().startActivity(mainIntent);
        mWeakActivity.get().finish();
    }
    
    /**
     * go to a choice about the bond equipments page.
     */
    protected void gotoBindChoice(){
        moveAction(new RegisterTobindFragment(200));
    }
    
    /**
     * go to the page of fill profile information
     */
    protected void gotoFillProfilePage() {
        // Registration steps record a named event through flurryEvent before adding the next page.
        flurryEvent("reg_next_gender");
        moveAction(new RegisterFillProfileFragment());
    }
    
    protected void gotoFillDataPage() {
        flurryEvent("reg_next_weight");
        moveAction(new NewRegisterFillingFragment());
    }

    /**
     * go to the page to select sex
     */
    protected void gotoSelectSexPage() {
        moveAction(new SelectSexFragment());
    }
    
    /**
     * Skip to Register.
     */
    protected void gotoRegisterPage() {
        flurryEvent("reg_next_phone");
        // The "register" tag lets gotoRegisterPageWithoutPush find this instance later.
        moveAction(new RegisterFragment(), "register");
    }
    
    /**
     * Skip to Login.
     */
    protected void gotoLoginPage() {
        moveAction(new LoginFragment(),"login");
    }
    
    /**
     * Skip to Protocol.
     */
    protected void gotoProtocolPage() {
        moveAction(new RegisterProtocolFragment());
    }
    
    protected void gotoRetrievePwd() {
        moveAction(new RetrievePwdFragment());
    }
    
    protected void gotoKnowBike(){
        // The one-argument constructor leaves the url null; AppWebViewFragment.setTitle fills it
        // from resources for ACKNOWLEDGE_BIKE.
        moveAction(new AppWebViewFragment( AppWebViewFragment.ACKNOWLEDGE_BIKE));
    }
    
    /**
     * skip to Register page without push the stack.
     */
    protected void gotoRegisterPageWithoutPush() {
        // A first call adds a new RegisterFragment tagged "register"; later calls find that
        // instance and add it again through moveActionWithoutPush instead of building another one.
        if (mWeakActivity.get().getSupportFragmentManager()
                .findFragmentByTag("register") == null)
            moveAction(new RegisterFragment(), "register");
        else
            moveActionWithoutPush("register");
    }
    
    /**
     * skip to Login page without push the stack.
     */
    protected void gotoLoginPageWithoutPush() {
        // Same pattern as the register helper, keyed on the "login" tag.
        if (mWeakActivity.get().getSupportFragmentManager()
                .findFragmentByTag("login") == null)
            moveAction(new LoginFragment(), "login");
        else 
            moveActionWithoutPush("login");
    }
    
    /**
     * go to the experience page.
     */
    @Deprecated
    protected void gotoExperiencePageV() {
        flurryEvent("reg_next_phone");
        toVanishKeyboard();
        // Builds its own transaction rather than using moveAction, adding an untagged
        // RegisterTobindFragment that gets 100 both in the constructor and as the "type" argument.
        FragmentTransaction ft = mWeakActivity.get().getSupportFragmentManager()
                .beginTransaction();
        RegisterTobindFragment regFragment = new RegisterTobindFragment(100);
        Bundle fragArgument = new Bundle();
        fragArgument.putInt("type", 100);
        regFragment.setArguments(fragArgument);
        setTransactionAnim(ft);
        ft.add(R.id.login_layout, regFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    
    @Deprecated
    protected void gotoExperiencePage() {
        Intent scanBikeIntent = new Intent(mWeakActivity.get(), CaptureActivity.class);
        scanBikeIntent.putExtra("type", 100);
        // Results come back with request code 100; SplashFragment.onActivityResult acts only on
        // 200.
        startActivityFromFragmentForResult(scanBikeIntent, 100);
    }
    
    protected void gotoBindDevice(int type){
        flurryEvent("scan_binding");
        toVanishKeyboard();
        Intent scanBikeIntent = new Intent(mWeakActivity.get(), CaptureActivity.class);
        scanBikeIntent.putExtra("type", type);
        // Request code 200 is the one SplashFragment.onActivityResult checks before opening the
        // fill-profile page.
        startActivityFromFragmentForResult(scanBikeIntent, 200);
    }
    
    /**
     * Push action on the stack.
     * @param fragment
     * @param tag
     */
    private void moveAction(BaseFragment fragment,String tag){
        // Using add rather than replace leaves the current page under the new one, and the
        // back-stack entry lets popBackStack or the back button remove the new page again; the tag
        // makes it findable through findFragmentByTag.
        toVanishKeyboard();
        FragmentTransaction ft = mWeakActivity.get().getSupportFragmentManager()
                .beginTransaction();
        //动画
        setTransactionAnim(ft);
        ft.add(R.id.login_layout, fragment, tag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Push action on the stack.
     * @param fragment
     */
    private void moveAction(BaseFragment fragment) {
        // Same as the tagged overload, but the fragment gets no tag, so the WithoutPush helpers
        // cannot find it by tag.
        toVanishKeyboard();
        FragmentTransaction ft = mWeakActivity.get().getSupportFragmentManager()
                .beginTransaction();
        setTransactionAnim(ft);
        ft.add(R.id.login_layout, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    
    /**
     * adds the fragment found by tag to the layout again.
     * @param tag
     */
   private void moveActionWithoutPush(String tag){
        // Both callers reach this only after findFragmentByTag returned a fragment for the tag.
        // That instance is added to R.id.login_layout again, here without a tag, and a back-stack
        // entry is recorded just as moveAction does.
        toVanishKeyboard();
        BaseFragment fragment = (BaseFragment) mWeakActivity.get()
                .getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction ft = mWeakActivity.get().getSupportFragmentManager()
                .beginTransaction();
        //动画
        setTransactionAnim(ft);
        ft.add(R.id.login_layout, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
