/*
 * Collects the last three registration fields and turns them, with the profile cached by earlier
 * steps, into one user update request. next validates the fields, blocks double taps through
 * mSending, and then takes one of two paths: it uploads a local head photo first and passes the
 * first returned URL to update, or it calls update directly. update builds the request. On success
 * it records process2, stores the new photo in the session and cached profile, and opens the main
 * page. Each failure path the fragment handles clears mSending and dismisses the dialog, so the
 * user can tap again.
 */
package com.valrario.globalapp.ui.launcher.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.task.ResultCallback;
import com.valrario.globalapp.component.task.UploadImageTask;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetail;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.user.info.UserUpdateRequest;
import com.valrario.globalapp.transport.http.model.response.base.UploadImg;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.launcher.login.ProcessResp;
import com.valrario.globalapp.ui.launcher.base.BaseLoginFragment;

import java.io.File;

/**
 * Last registration step: height, weight and year of birth. They are sent together with the
 * nickname, gender and head photo cached by the earlier steps (a photo that is still a local file
 * is uploaded first); on success process2 is stored as done and the main page opens.
 */
public class NewRegisterFillingFragment extends BaseLoginFragment {

    private EditText mHeight, mWeight, mBirth;
    /**
     * Set while the upload or the update is in flight, so a second tap sends nothing.
     */
    private boolean mSending;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.launcher_new_filldata_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mHeight = (EditText) mRootView.findViewById(R.id.height);
        mWeight = (EditText) mRootView.findViewById(R.id.weight);
        mBirth = (EditText) mRootView.findViewById(R.id.birth);
        mRootView.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        initBackListen();
    }

    @Override
    protected void initData() {
    }

    private void next() {
        toVanishKeyboard();
        final String height = mHeight.getText().toString().trim();
        final String weight = mWeight.getText().toString().trim();
        final String birth = mBirth.getText().toString().trim();
        // All three fields must be filled after trimming. If any is empty, a hint toast is shown,
        // nothing is sent and mSending is left unchanged.
        if (height.isEmpty() || weight.isEmpty() || birth.isEmpty()) {
            ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
            builder.setMessage(getResources().getString(R.string.hint));
            builder.build().show();
            return;
        }
        // This check comes after validation, so a tap with empty fields still shows the hint while
        // a request is pending.
        if (mSending) {
            return;
        }
        mSending = true;
        showDialog();

        // getProfile may return null when earlier steps cached nothing; then no nickname, gender
        // or photo is sent.
        final ProfileDetail profile = getProfile();
        String photo = profile == null ? null : profile.photo;
        // Only a non-empty path naming an existing local file is uploaded. For example, a path to
        // a stored image goes up first, while a value starting with http goes straight to update.
        if (!TextUtils.isEmpty(photo) && new File(photo).isFile()) {
            new UploadImageTask<Data<UploadImg>>(new ResultCallback<Data<UploadImg>>() {
                @Override
                public void onResult(Data<UploadImg> result) {
                    // The upload can finish after the fragment has left its activity; then the
                    // result is dropped and nothing touches the views or resources.
                    if (!isAdded()) {
                        return;
                    }
                    // An upload counts only with code 1 and at least one URL, and only the first
                    // URL becomes the photo. Anything else clears mSending, so the user can retry,
                    // and reports the failed head image.
                    if (result != null && result.getCode() == 1 && result.getData() != null
                            && result.getData().getUrls() != null && !result.getData().getUrls().isEmpty()) {
                        update(profile, result.getData().getUrls().get(0), height, weight, birth);
                    } else {
                        mSending = false;
                        dismissDialog();
                        loadupHeadImageFailed();
                    }
                }
            }, null).execute(photo);
        } else {
            // A photo that is neither a file here nor an uploaded link is not sent.
            update(profile, photo != null && photo.startsWith("http") ? photo : null, height, weight, birth);
        }
    }

    /**
     * Fields missing from the cached profile are left unset in the request, while height, weight
     * and birthday are always sent as typed.
     */
    private void update(final ProfileDetail profile, final String photoUrl, String height, String weight, String birth) {
        final UserUpdateRequest request = new UserUpdateRequest();
        if (profile != null && !TextUtils.isEmpty(profile.nickname)) {
            request.setNickname(profile.nickname);
        }
        if (profile != null && !TextUtils.isEmpty(profile.gender)) {
            request.setGender(profile.gender);
        }
        if (!TextUtils.isEmpty(photoUrl)) {
            request.setPhoto(photoUrl);
        }
        request.setHeight(height);
        request.setWeight(weight);
        request.setBirthday(birth);

        mCommonService.excute(request, new TypeToken<Data<ProcessResp>>() {
        }, new UICallbackListener<Data<ProcessResp>>(this) {

            @Override
            public void handleSuccess(Data<ProcessResp> result) {
                mSending = false;
                dismissDialog();
                // Marks this registration step done in the saved login info before the main page
                // opens.
                new UserLogInfoPref(mWeakActivity.get().getApplicationContext()).setProcess2(1);
                // Only a photo that was actually sent is copied to the session and the cached
                // profile; with no photo the existing values stay.
                if (!TextUtils.isEmpty(photoUrl)) {
                    UserSession.getInstance().setPhoto(photoUrl);
                    ProfileDetail detail = new ProfileDetail();
                    detail.photo = photoUrl;
                    saveProfile(detail);
                }
                gotoMainPage();
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                // Clearing the flag here re-enables the next button after a failed update.
                mSending = false;
                dismissDialog();
                defaultHandleError(errorCode, request.getErrorRes());
            }
        });
    }
}
