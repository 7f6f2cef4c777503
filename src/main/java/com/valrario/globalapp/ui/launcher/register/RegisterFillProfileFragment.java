/*
 * Collects a nickname and a cropped head photo during registration. Tapping the head opens a
 * bottom popup that starts either the camera (request 101) or the gallery (request 102).
 * onActivityResult sends either image to cropping, and on the crop result it stores the cropped
 * path and shows it. Tapping confirm checks the nickname locally and then on the server, caches
 * the nickname and photo path, and moves to the gender page. A second path, checkEnvrienment,
 * uploads the photo with UploadImageTask and then sends gender, nickname and the returned photo
 * URL in a UserUpdateRequest; mConfirmLock is shared by both paths.
 */
package com.valrario.globalapp.ui.launcher.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.task.ResultCallback;
import com.valrario.globalapp.component.task.UploadImageTask;
import com.valrario.globalapp.component.view.edittext.ClearableEditText;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetail;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.launcher.login.NicknameCheckReq;
import com.valrario.globalapp.transport.http.model.request.user.info.UserUpdateRequest;
import com.valrario.globalapp.transport.http.model.response.base.UploadImg;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.transport.http.model.response.launcher.login.ProcessResp;
import com.valrario.globalapp.ui.launcher.base.BaseLoginFragment;

import java.io.File;

public class RegisterFillProfileFragment extends BaseLoginFragment implements View.OnClickListener {

    private ImageView mProfileHead;
    private ClearableEditText mProfileNick;
    private PopupWindow mHeadSelector;
    /**
     * Gender sent in the UserUpdateRequest: "M" until femaleStatus sets "F", and maleStatus sets
     * it back.
     */
    private String mGender = "M";
    private ImageView mMale, mFemale;
    /**
     * Local file path of the chosen head photo, where null means none is chosen. It is set before
     * the camera starts, set provisionally from a gallery pick, and finally set to the crop
     * output. checkProfileHead, cacheProfile, setUserHead and the upload all read it.
     */
    private String imagePathString;
    /**
     * Set once a crop is accepted. A cancelled camera, pick or crop goes back to that photo.
     */
    private boolean mHeadCropped;
    /**
     * Image the next crop works on: the camera output file, the picked gallery URI, or, after a
     * crop, the cropped file.
     */
    private Uri mHeadUri;
    private ImageView mConfirm;
    /**
     * Result of the last photo upload, read by confirm. It starts as an empty Data, so confirm
     * gets a non-null value even before any upload. The upload callback replaces it with whatever
     * the task returns.
     */
    private Data<UploadImg> mResult = new Data<UploadImg>();
    /**
     * In the nickname path, true means the server accepted the current nickname. In the upload
     * path, true means a profile update is under way. Any edit of the nickname clears it.
     */
    private boolean mConfirmLock = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so no layout parameters from the container are applied to the
        // root view.
        mRootView = inflater.inflate(R.layout.launcher_fillprofile_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mProfileHead = (ImageView) mRootView.findViewById(R.id.launcher_profile_head);
        mProfileNick = (ClearableEditText) mRootView.findViewById(R.id.launcher_profile_nick);
        mConfirm = (ImageView) mRootView.findViewById(R.id.confirm);
        mProfileHead.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        initBackListen();
    }

    @Override
    protected void initData() {
        // Shows a photo already chosen by this fragment instance; while imagePathString is still
        // null it does nothing.
        setUserHead();
        // Keeps the nickname within a weighted length of 20 and clears the acceptance flag on
        // every edit.
        mProfileNick.addTextChangedListener(new TextWatcher() {
            private int selectionStart, selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An edited nickname is checked on the server again.
                unlock();
                // The cursor is read before any trimming so it can be put back after setText,
                // which resets the selection.
                selectionStart = mProfileNick.getSelectionStart();
                selectionEnd = mProfileNick.getSelectionEnd();

                // ASCII letters and digits count as 1, every other character as 2
                int len = 0;
                int length = s.length();
                for (int i = 0; i < length; i++) {

                    char ch = s.charAt(i);
                    if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z'
                            || ch >= '0' && ch <= '9') {
                        len += 1;
                    } else {
                        len += 2;
                    }
                }

                // Example: 8 letters and 6 other characters weigh 8 + 12 = 20 and are kept; a
                // seventh other character makes 22, so text is cut. Changing s and calling setText
                // both run this watcher again, so trimming repeats until the weight is 20 or less.
                if (len > 20) {
                    // Removes the whole code point before the cursor, so a surrogate pair is never
                    // split, along with any selected text up to selectionEnd.
                    s.delete(selectionStart - Character.charCount(Character.codePointBefore(s, selectionStart)), selectionEnd);
                    int tempSelection = selectionStart;
                    mProfileNick.setText(s);
                    mProfileNick.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 comes from the camera intent and 102 from the gallery pick, both started in
        // updateUserHead. Both lead into cropping, and REQUEST_CROP is handled as the crop result.
        if (resultCode != Activity.RESULT_OK) {
            // Without an accepted crop, the path is reset to null, which drops a camera path or
            // gallery path set earlier. The image already shown is left as it was.
            imagePathString = mHeadCropped ? LocaleUtils.getCroppedImagePath() : null;
        } else if (requestCode == 101) {
            // The camera wrote its photo to mHeadUri, the file chosen in updateUserHead, so that
            // file is what gets cropped.
            LocaleUtils.cropImage(this, mHeadUri, 1);
        } else if (requestCode == 102) {
            if (data != null) {
                // The picked image's content URI becomes the crop source.
                mHeadUri = data.getData();

                // This is a provisional path. The crop result under REQUEST_CROP replaces it.
                imagePathString = data.getData().getPath();
                LocaleUtils.cropImage(this, mHeadUri, 1);
            }
        } else if (requestCode == LocaleUtils.REQUEST_CROP) {
            imagePathString = LocaleUtils.getCroppedImagePath();
            mHeadUri = Uri.fromFile(new File(imagePathString));
            mHeadCropped = true;

            // Shows the cropped image right away.
            setUserHead();
        }
    }

    /**
     * Shows the male option as selected and the female one as unchecked. femaleStatus does the
     * reverse and sets "F".
     */
    private void maleStatus() {
        mMale.setImageDrawable(getResources().getDrawable(R.drawable.set_selected));
        mFemale.setImageDrawable(getResources().getDrawable(R.drawable.set_unchecked));
        mGender = "M";
    }

    private void femaleStatus() {
        mMale.setImageDrawable(getResources().getDrawable(R.drawable.set_unchecked));
        mFemale.setImageDrawable(getResources().getDrawable(R.drawable.set_selected));
        mGender = "F";
    }

    private void setUserHead() {
        if (imagePathString != null) {
            setImage("file:///" + imagePathString, mProfileHead, mHeadOption);
        }
    }

    /**
     * Entry point of the upload path. The order matters: a running request is reported first, then
     * the nickname and photo are validated. Only when both pass is the lock set, and it is set
     * before the upload starts, so a second tap during the upload shows the loading alert instead
     * of uploading again.
     */
    private void checkEnvrienment() {
        toVanishKeyboard();

        if (isLock()) {
            loadingHeadImgAlert();
        } else if (!checkNick(mProfileNick.getText().toString())) {
            // A validation failed, so the lock is released and the user can try again.
            lockOff();
        } else if (!checkProfileHead(imagePathString)) {
            lockOff();
        } else {
            lockUp();
            upload();
        }
    }

    /**
     * Uploads the file at imagePathString on a background task. UpLoadImageImpl receives the
     * result and hands it to confirm.
     */
    private void upload() {
        UploadImageTask<Data<UploadImg>> uploadImage = new UploadImageTask<Data<UploadImg>>(UpLoadImageImpl, null);
        uploadImage.execute(imagePathString);
    }

    private boolean isLock() {
        return mConfirmLock;
    }

    private void lockUp() {
        mConfirmLock = true;
    }

    private void lockOff() {
        mConfirmLock = false;
    }

    /**
     * Saves the nickname and the local photo path, not the uploaded URL, through the base
     * fragment's saveProfile. A null or empty path is stored as an empty string.
     */
    private void cacheProfile() {
        ProfileDetail profileDetail = new ProfileDetail();
        profileDetail.nickname = mProfileNick.getText().toString();
        profileDetail.photo = TextUtils.isEmpty(imagePathString) ? "" : imagePathString;

        saveProfile(profileDetail);
    }

    /**
     * Sends the profile update once the upload has finished. A result code of zero or less counts
     * as a failed upload unless checkProfileHead accepts "-1"; otherwise the first returned URL
     * must pass checkProfileHead. Each failure shows the upload error and releases the lock so the
     * user can retry.
     */
    private void confirm() {
        try {
            if (mResult != null) {
                if (mResult.getCode() <= 0 && !checkProfileHead("-1")) {
                    loadupHeadImageFailed();
                    lockOff();
                } else if (!checkProfileHead(mResult.getData().getUrls().get(0))) {
                    loadupHeadImageFailed();
                    lockOff();
                } else {
                    final UserUpdateRequest request = new UserUpdateRequest();
                    request.setGender(mGender);
                    request.setNickname(mProfileNick.getText().toString());
                    // The server-side URL from the upload, not the local path, is sent as the
                    // photo.
                    request.setPhoto(mResult.getData().getUrls().get(0));

                    // The loading dialog is dismissed in both callbacks below, and each of them
                    // also releases the lock.
                    showDialog();
                    ServiceManager.getInstance().getService(HttpCommonService.class).excute(request, new com.google.gson.reflect.TypeToken<Data<ProcessResp>>() {
                    }, new UICallbackListener(this) {

                        @Override
                        public void handleSuccess(Object obj) {
                            handleProcessResult((Data<ProcessResp>) obj);
                        }

                        private void handleProcessResult(Data<ProcessResp> result) {
                            lockOff();
                            dismissDialog();

                            // Only code 1 counts as success; any other code just closes the dialog
                            // and stays on this page.
                            if (result.getCode() == 1) {
                                UserLogInfoPref sharePre = new UserLogInfoPref(getActivity().getApplicationContext());
                                // Both progress flags returned by the server are saved in
                                // UserLogInfoPref before navigating.
                                sharePre.setProcess1(result.getData().getProcess1());
                                sharePre.setProcess2(result.getData().getProcess2());
                                cacheProfile();

                                // When process2 is 1, the fill-data page is skipped and the user
                                // goes straight to the main page; any other value goes on to the
                                // fill-data page.
                                if (result.getData().getProcess2() == 1) {
                                    gotoMainPage();
                                } else {
                                    next();
                                }
                            }
                        }

                        @Override
                        public void handleError(ErrorCode errorCode) {
                            lockOff();
                            dismissDialog();

                            // Passes the error code to the base handler together with the
                            // request's own error resource.
                            defaultHandleError(errorCode, request.getErrorRes());
                        }
                    });
                }
            } else {
                loadupHeadImageFailed();
                lockOff();
            }
        } catch (Exception e) {
            // Any exception while building or sending the request, for example from a result with
            // no data or no URLs, is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Callback for UploadImageTask. It stores the result in mResult before calling confirm,
     * because confirm reads the field rather than taking a parameter.
     */
    ResultCallback<Data<UploadImg>> UpLoadImageImpl = new ResultCallback<Data<UploadImg>>() {

        @Override
        public void onResult(Data<UploadImg> result) {
            handleUploadResult(result);
        }

        private void handleUploadResult(Data<UploadImg> result) {
            mResult = result;
            confirm();
        }
    };

    /**
     * Reached after a successful profile update whose process2 is not 1.
     */
    private void next() {
        gotoFillDataPage();
    }

    /**
     * Once the nickname has been accepted, a later tap goes straight to the gender page without
     * another server check, until the nickname is edited.
     */
    private void checkAndSave() {
        if (mConfirmLock) {
            gotoSelectSexPage();
        } else {
            checkNickName();
        }
    }

    private void unlock() {
        mConfirmLock = false;
    }

    private void checkNickName() {
        // A failed local check clears acceptance and sends nothing to the server.
        if (!checkNick(mProfileNick.getText().toString())) {
            unlock();
        } else {
            showDialog();
            final NicknameCheckReq request = new NicknameCheckReq();
            request.setNickname(mProfileNick.getText().toString());

            // mCommonService and mWeakActivity come from the base fragment; the callback is bound
            // to the activity held by that weak reference.
            mCommonService.excute(request, new com.google.gson.reflect.TypeToken<SimpleData>() {
            }, new UICallbackListener(mWeakActivity.get()) {

                @Override
                public void handleSuccess(Object obj) {
                    handleNickCheck((SimpleData) obj);
                }

                // Any success reply accepts the nickname, since the content of data is not read.
                // Setting the lock makes the next confirm tap skip this request and go straight to
                // the gender page.
                private void handleNickCheck(SimpleData data) {
                    dismissDialog();
                    mConfirmLock = true;
                    cacheProfile();
                    gotoSelectSexPage();
                }

                @Override
                public void handleError(ErrorCode errorCode) {
                    // The lock is not touched on error. It is still false here, because
                    // checkAndSave calls this only when the lock is false.
                    dismissDialog();

                    defaultHandleError(errorCode, request.getErrorRes());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                checkAndSave();
                break;
            case R.id.launcher_profile_head:
                // Hides the keyboard so it does not cover the bottom popup.
                toVanishKeyboard();

                updateUserHead();
                break;
        }
    }

    /**
     * Builds a fresh popup on every tap. It fills the screen over a semi-transparent black
     * backdrop, and tapping the backdrop area or cancel closes it.
     */
    private void updateUserHead() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom, null);
        popupView.findViewById(R.id.lytPop).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mHeadSelector.isShowing()) {
                    mHeadSelector.dismiss();
                }
            }
        });

        mHeadSelector = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mHeadSelector.setFocusable(true);
        mHeadSelector.setOutsideTouchable(true);

        ColorDrawable colorDrawable = new ColorDrawable(0x88000000);
        mHeadSelector.setBackgroundDrawable(colorDrawable);

        ((Button) popupView.findViewById(R.id.publish_discard)).setText(mWeakActivity.get().getResources().getString(R.string.camera));
        ((Button) popupView.findViewById(R.id.publish_discard)).setTextColor(Color.parseColor("#333333"));
        ((Button) popupView.findViewById(R.id.publish_album)).setText(mWeakActivity.get().getResources().getString(R.string.album));

        ((Button) popupView.findViewById(R.id.publish_album)).setVisibility(View.VISIBLE);
        popupView.findViewById(R.id.publish_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHeadSelector.dismiss();
            }
        });

        // The publish_discard button of the shared dialog layout serves as the camera button,
        // relabeled above.
        popupView.findViewById(R.id.publish_discard).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHeadSelector.dismiss();

                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The path is set before the camera runs because ACTION_IMAGE_CAPTURE writes the
                // photo to the EXTRA_OUTPUT URI and returns no path. If the shot is cancelled,
                // onActivityResult clears the path or restores the last cropped one.
                imagePathString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario/" + "head.jpg";
                mHeadUri = Uri.fromFile(new File(imagePathString));

                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mHeadUri);
                startActivityForResult(photoIntent, 101);
            }
        });

        popupView.findViewById(R.id.publish_album).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHeadSelector.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 102);
            }
        });

        if (!mHeadSelector.isShowing()) {
            mHeadSelector.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }
}
