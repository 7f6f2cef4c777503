/*
 * Asks the user's gender during registration through a two-button radio group. mGender tracks the
 * current choice. It is filled from any cached profile in initData and updated by the group's
 * listener. The next button writes the gender into a profile object, saves it, and then goes to
 * the fill-data page.
 */
package com.valrario.globalapp.ui.launcher.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valrario.globalapp.R;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetail;
import com.valrario.globalapp.ui.launcher.base.BaseLoginFragment;

public class SelectSexFragment extends BaseLoginFragment {

    /**
     * A fresh ProfileDetail that receives only the gender set here before it is saved. It is not
     * the cached profile read in initData.
     */
    private ProfileDetail mProfileDetail = new ProfileDetail();
    private RadioGroup mSexGroup;
    /**
     * Male is the starting value, so the gender is "M" until a button check changes it.
     */
    private String mGender = "M";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.select_sex_layout_fragment,null);
        return mRootView;
    }

    @Override
    protected void initView() {
        initBackListen();
        mRootView.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gender is saved before navigating, so the following page starts after the
                // save call has run.
                cacheProfile();
                gotoFillDataPage();
            }
        });
        mSexGroup = (RadioGroup) mRootView.findViewById(R.id.sex_radiogroup);
        mSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than male_button counts as female. That includes -1, which
                // RadioGroup reports when its check is cleared.
                switch (checkedId){
                    case R.id.male_button:
                       mGender = "M";
                        break;
                    default:
                        mGender = "F";
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // A stored "F" preselects female, and any other value (or none cached yet) preselects
        // male. Checking the button also fires the change listener, so mGender ends up with the
        // same value.
        ProfileDetail profile = getProfile();
        if(profile != null && "F".equals(profile.gender)){
            mGender = "F";
            ((RadioButton)mRootView.findViewById(R.id.female_button)).setChecked(true);
        }
        else{
            mGender = "M";
            ((RadioButton) mRootView.findViewById(R.id.male_button)).setChecked(true);
        }
    }

    /**
     * mGender is copied onto mProfileDetail and then passed to saveProfile, which is defined in
     * BaseLoginFragment.
     */
    private void cacheProfile(){
        mProfileDetail.gender = mGender;
        this.saveProfile(mProfileDetail);
    }

}
