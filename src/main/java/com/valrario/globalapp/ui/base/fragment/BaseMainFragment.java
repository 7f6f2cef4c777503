/*
 * Base for main-screen fragments. It opens the rank, setting, device, user-info and customer-chat
 * screens by adding a new fragment over layout_body, and reads and updates the cached user
 * profile. Every navigation helper goes through moveAction, which hides the keyboard, adds the
 * fragment and puts it on the back stack.
 */
package com.valrario.globalapp.ui.base.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.CacheException;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetail;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.globalapp.ui.device.DeviceManageFragment;
import com.valrario.globalapp.ui.setting.SettingFragment;
import com.valrario.globalapp.ui.user.UserInfoFragment;
import com.valrario.globalapp.ui.user.chat.customer.ComposeMessageFragment;
import com.valrario.globalapp.ui.user.friends.fragment.RankFragmentParent;

public abstract class BaseMainFragment extends BaseSwipeFragment {

    private ProfileDetailDao mProfileDetailDao;

    /**
     * The DAO is fetched on first use and then kept, so the profile helpers do not look it up on
     * every call. Throws CacheException when profile data cannot be read.
     */
    protected ProfileDetail getCache() throws CacheException {

        if (mProfileDetailDao == null) {
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }
        return mProfileDetailDao.getUserData();
    }

    protected void setUserHeadImageCache(String photo) {
        if (mProfileDetailDao == null) {
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }
        // Updates only the "photo" field of the cached profile.
        mProfileDetailDao.saveData("photo", photo);
    }
    
    protected void toTodayRankFragment() {
        flurryEvent("home_top");
        moveAction(new RankFragmentParent());
        
    }
    
    protected void toSettingFragment() {
        moveAction(new SettingFragment());
    }
    
    
    protected void toDeviceManageFrag() {
        moveAction(new DeviceManageFragment());
    }
    
    protected void toUserInfoFragment() {
        flurryEvent("home_head");
        moveAction(new UserInfoFragment());
    }
    
    
    protected void toCustomerFragment(String title, String phone, String uid, long sid) {
       moveAction(new ComposeMessageFragment(title, phone, uid, sid));
    }

    /**
     * The new fragment is added on top, not used as a replacement, so the current one stays
     * underneath. The back-stack entry lets popFragment or the back key remove it.
     */
    private void moveAction(BaseFragment fragment) {
        toVanishKeyboard();

        FragmentManager fm = mWeakActivity.get().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        ft.add(R.id.layout_body, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

}
