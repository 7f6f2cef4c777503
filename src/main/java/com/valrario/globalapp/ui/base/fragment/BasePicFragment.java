/*
 * Lets a fragment take a picture from the camera or the album, show it, and upload it.
 * showImgSelectView opens a reusable bottom dialog whose options start the camera or gallery.
 * onActivityResult then sends the picture to cropping when mIsBackGround is false, or shows it
 * straight in mUserBg. A finished crop leads to uploadFile and then echoImg. Uploads run on a
 * worker thread guarded by mUploading, store the returned URL in mPhotoUrl, may update the user's
 * profile photo, and end in onUploadSuccess on the main thread or a failure toast; setImage and
 * blur handle loaded bitmaps, with blurred results posted to mHandler.
 */
package com.valrario.globalapp.ui.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.AppSettings;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.BitmapUtil;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.dialog.builder.DialogBuilder;
import com.valrario.globalapp.component.view.dialog.builder.DialogBuilderType;
import com.valrario.globalapp.component.view.dialog.view.ActionDialog;
import com.valrario.globalapp.component.view.dialog.view.DialogFactory;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.user.info.UserUpdateRequest;
import com.valrario.globalapp.transport.http.model.response.base.UploadImg;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePicFragment extends BaseHttpFragment {

    /**
     * Both option sets are built in onAttach; setImage compares the options reference with
     * mHeadOption to decide whether the loaded bitmap is drawn as a circle.
     */
    protected DisplayImageOptions mBgOprion;
    protected DisplayImageOptions mHeadOption;
    /**
     * 上传后的图片地址
     */
    protected String mPhotoUrl;

    private ImageLoader mImgLoader;
    /**
     * When true, a picked picture skips cropping and is shown directly in mUserBg; when false it
     * goes through the crop step first.
     */
    protected boolean mIsBackGround;
    /**
     * Local file of the current picture: set before the camera starts, then replaced by the album
     * path or the cropped file, and read by upload when a worker is created.
     */
    protected String mImgPath;
    /**
     * When true, a successful upload also becomes UserSession.photo and, with immediate upload on,
     * is sent as the profile photo.
     */
    protected boolean mUploadHead = true;

    private AtomicBoolean mUploading;

    /**
     * Built on the first showImgSelectView call and shown again on later calls.
     */
    private ActionDialog mDialogV;
    /**
     * Request codes that onActivityResult switches on.
     */
    private static final int REQUEST_CAMERA_CODE = 101;
    private static final int REQUEST_ALBUM_CODE = 102;
    private static final int REQUEST_CAMERA_CUT_CODE = 103;

    /**
     * Last upload response, written by the worker thread.
     */
    private Data<UploadImg> result = null;
    protected ImageView mUserBg;
    protected ImageView mHead;
    /**
     * 是否立即上传图片，默认立即上传
     */
    protected boolean mImediatelyUpLoad = true;

    /**
     * Runs before the view exists, so the upload flag and image options are ready for any later
     * setImage or upload call.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // True while an upload is running; upload() ignores calls until the run clears it.
        mUploading = new AtomicBoolean();

        // 异步加载器
        mImgLoader = ImageLoader.getInstance();
        // Background option: an empty or failed URI shows share_bg_default, and results are cached
        // in memory and on disk. The custom displayer clears the view instead of drawing, so the
        // bitmap only appears once setImage's completion listener sets it.
        mBgOprion = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.share_bg_default)
                .showImageOnFail(R.drawable.share_bg_default).displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        // 图片由加载完成回调设置
                        imageAware.setImageBitmap(null);
                    }
                }).cacheInMemory(true).cacheOnDisk(true).build();
        // Same as the background option but falls back to the me_head picture; setImage draws
        // these results as circles.
        mHeadOption = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.me_head)
                .showImageOnFail(R.drawable.me_head).displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        // 图片由加载完成回调设置
                        imageAware.setImageBitmap(null);
                    }
                }).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * The dialog lists camera, album and cancel, with the album item as default index 1; only
     * camera and album get listeners here. Both first check that external storage is available and
     * otherwise only show a toast.
     */
    protected void showImgSelectView() {
        if (mDialogV == null) {
            DialogBuilder builder = (DialogBuilder) DialogFactory.create(DialogBuilderType.DialogType.DIALOGBUILDER, mWeakActivity.get());
            builder.setItems(new String[]{getResources().getString(R.string.camera),
                    getResources().getString(R.string.album), getResources().getString(R.string.cancel)})
                    .setItemResIds(new int[]{R.string.camera, R.string.album, R.string.cancel}).setDefaultIndex(1)
                    .setGravity(Gravity.BOTTOM);
            builder.setTextColors(R.color.dialog_option_color, R.color.dialog_option_color, R.color.dialog_option_color);
            builder.setBackgrounds(R.drawable.dialog_top_selector, R.drawable.dialog_center_selector, R.drawable.dialog_bottom_selector);
            builder.setButtonListener(R.string.camera, new DialogBuilder.DialogButtonListener() {
                @Override
                public void onClick() {
                    if (!LocaleUtils.isSdCardAvailable()) {
                        Toast.makeText(mWeakActivity.get(), mWeakActivity.get().getResources().getString(R.string.sdcard_unavailable_str), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // The millisecond timestamp gives each capture its own file name under the
                        // valrario folder.
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        // The valrario folder under external storage is created if missing so the
                        // camera has a place to write the photo.
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario/");
                        if (!file.exists()) {
                            file.mkdirs();// 创建文件夹
                        }
                        // The path is stored before the camera starts because, with EXTRA_OUTPUT
                        // set, the photo is written to this file and onActivityResult reads the
                        // path from the field rather than from the returned intent.
                        mImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario/" + timestamp + ".jpg";
                        // 指定调用相机拍照后照片的储存路径
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mImgPath)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivityForResult(intent, REQUEST_CAMERA_CODE);
                    }
                }
            });
            builder.setButtonListener(R.string.album, new DialogBuilder.DialogButtonListener() {
                @Override
                public void onClick() {
                    if (!LocaleUtils.isSdCardAvailable()) {
                        Toast.makeText(mWeakActivity.get(), mWeakActivity.get().getResources().getString(R.string.sdcard_unavailable_str), Toast.LENGTH_SHORT).show();
                    } else {
                        // Opens the gallery on the external images table; the chosen picture comes
                        // back as a content URI in the result intent.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivityForResult(intent, REQUEST_ALBUM_CODE);
                    }
                }
            });
            mDialogV = builder.build();
        }
        mDialogV.show();
    }

    /**
     * Any result other than RESULT_OK leaves mImgPath and the views as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ALBUM_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // If the URI cannot be resolved the path is null, and setImage in the
                    // background branch then shows the empty-URI placeholder; the crop branch uses
                    // the original content URI instead.
                    mImgPath = getImagePath(requestCode, data);
                    if (!mIsBackGround) {
                        Uri uri = data.getData();
                        LocaleUtils.cropImage(this, uri, 1);
                    } else {
                        setImage(mImgPath, mUserBg, mBgOprion);
                        uploadFile();
                    }
                }
                break;
            case REQUEST_CAMERA_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (!mIsBackGround) {
                        // The camera already wrote the photo to mImgPath, so the crop starts from
                        // that file.
                        LocaleUtils.cropImage(this, Uri.fromFile(new File(mImgPath)), 1);
                    } else {
                        setImage(mImgPath, mUserBg, mBgOprion);
                        uploadFile();
                    }
                }
                break;
            case REQUEST_CAMERA_CUT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped file replaces the picked one, so the upload sends the cropped
                    // picture; echoImg runs right after the upload is started.
                    mImgPath = LocaleUtils.getCroppedImagePath();
                    uploadFile();
                    echoImg();
                }
                break;
        }

    }

    /**
     * 是否确定上传所选图片<br>
     */
    private void uploadFile() {
        // Uploads only for non-background pictures and only when immediate upload is on; otherwise
        // the call does nothing and the picture stays local in mImgPath.
        if (!mIsBackGround && mImediatelyUpLoad) {
            upload();
        }
    }

    /**
     * Looks up the MediaStore DATA column for the picked URI. The result is null for a non-album
     * request, a null intent, a null cursor, an empty cursor or a missing column; an opened cursor
     * is always closed.
     */
    private String getImagePath(int requestCode, Intent data) {
        String result = null;
        if (requestCode == REQUEST_ALBUM_CODE && data != null) {
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = mWeakActivity.get().getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getColumnIndex(proj[0]) >= 0) {
                    result = cursor.getString(cursor.getColumnIndex(proj[0]));
                }

                cursor.close();
            }
        }
        return result;
    }

    /**
     * 设置图片
     */
    protected void setImage(String url, final ImageView imageView, final DisplayImageOptions options) {

        // Loaded bitmaps are drawn here, since the display options leave the view empty. Head
        // options get a circle crop; other options draw the bitmap as is, and a view tagged "main"
        // also gets a full-screen blur made from it. If loading completes without a bitmap, a
        // "main" view is blurred from the home_bg resource instead.
        mImgLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener() {

            // Failures and cancels are only logged; the view keeps whatever the options show for
            // those cases.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.e("ImageLoader", "onLoadingFailed reason is " + failReason.getType());
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.e("ImageLoader", "onLoadingCancelled");
                super.onLoadingCancelled(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    if (options == mHeadOption) {
                        imageView.setImageBitmap(BitmapUtil.circleBitmap(loadedImage));
                    } else {
                        imageView.setImageBitmap(loadedImage);
                        if ("main".equals((String) imageView.getTag())) {
                            blur(AppSettings.getScreenWidth(), AppSettings.getScreenHeight(), loadedImage, true);
                        }
                    }
                } else {
                    if ("main".equals((String) imageView.getTag())) {
                        blur(AppSettings.getScreenWidth(), AppSettings.getScreenHeight(), BitmapFactory.decodeResource(mWeakActivity.get().getResources(), R.drawable.home_bg), true);
                    }
                }
            }
        });
    }

    /**
     * Empty here; called after each successful crop, right after uploadFile.
     */
    protected void echoImg() {

    }

    /**
     * 上传后，所做的自定义操作
     */
    protected void onUploadSuccess() {

    }

    /**
     * The flag lets only one worker run at a time; a call while one is running is dropped, not
     * queued. The path is captured when the worker is created, so later changes to mImgPath do not
     * affect it.
     */
    private void upload() {

        if (!mUploading.get()) {
            mUploading.set(true);

            new Thread(new UploadRunnable(mImgPath)).start();
        }
    }

    private class UploadRunnable implements Runnable {
        private String imgPath;

        public UploadRunnable(String imgPath) {
            this.imgPath = imgPath;
        }

        @Override
        public void run() {
            // The Gson type token tells the service how to parse the response into
            // Data<UploadImg>.
            TypeToken<Data<UploadImg>> typeToken = new TypeToken<Data<UploadImg>>() {
            };
            HttpCommonService service = ServiceManager.getInstance().getService(HttpCommonService.class);

            try {
                result = service.uploadImg(null, "image", imgPath, null, typeToken, null);
                // Only the first returned URL is used. A missing body or empty list throws and
                // ends up in the generic catch, which reports the failure.
                mPhotoUrl = result.getData().getUrls().get(0);

                // Only when mUploadHead is set does the new URL replace the session photo.
                if (mUploadHead) {
                    UserSession.photo = mPhotoUrl;
                }

                // The flag is cleared as soon as the file is stored, before any profile update
                // below.
                mUploading.set(false);
                // Without the profile update below, the upload alone is the success; it is handed to
                // the UI thread.
                if (!mImediatelyUpLoad || !mUploadHead) {
                    // A Handler on the main looper moves the hook onto the UI thread, and it only
                    // runs when checkUIThread returns true.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (checkUIThread()) {
                                onUploadSuccess();
                            }
                        }
                    });
                }

                // 是否立即上传更新请求
                if (mImediatelyUpLoad && mUploadHead) {
                    // Sends a user update carrying only the new photo URL; its success path clears
                    // the flag again and calls onUploadSuccess, while errors go to
                    // defaultHandleError without the failure toast.
                    UserUpdateRequest model = new UserUpdateRequest();
                    model.setPhoto(mPhotoUrl);
                    mCommonService.excute(model, mSimpleTypeToken,
                            new UICallbackListener(mWeakFragment.get()) {
                                @Override
                        public void handleSuccess(Object response) {
                                    finishUploadUi((SimpleData) response);
                                }

                                public void finishUploadUi(SimpleData data) {
                                    mUploading.set(false);
                                    // onUploadSuccess runs on the UI thread, once the profile
                                    // update has succeeded too.
                                    if (checkUIThread()) {
                                        onUploadSuccess();
                                    }
                                }

                                @Override
                                public void handleError(ErrorCode errorCode) {
                                    defaultHandleError(errorCode);
                                }
                            });
                }

            } catch (IOException e) {
                e.printStackTrace();
                uploadFailed();
            } catch (Exception e) {
                e.printStackTrace();
                uploadFailed();
            }
        }

        /**
         * A failed upload or an answer without URLs frees the next upload and tells the user.
         */
        private void uploadFailed() {
            // Clearing the flag first lets the user retry at once; the toast is posted to the main
            // looper because this runs on the worker thread.
            mUploading.set(false);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (checkUIThread()) {
                        Toast.makeText(mWeakActivity.get(), R.string.failed_upload_img, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Blurs off the main thread and hands the result to mHandler in msg.obj. The clip rectangle
     * spans the screen width by the screen height minus the status bar, e.g. a 1080 by 1920 screen
     * with a 60 status bar gives Rect(0, 0, 1080, 1860); width, height and the rectangle all go to
     * LocaleUtils.blurBitmap.
     */
    protected void blur(final int width, final int height, final Bitmap original, final boolean background) {
        final Rect rect = new Rect(0, 0, AppSettings.getScreenWidth(), AppSettings.getScreenHeight() - AppSettings.getStatusBarHeight());
        Thread blurThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.obj = LocaleUtils.blurBitmap(width, height, original, rect);
                if (background) {
                    msg.what = 0;
                }
                mHandler.sendMessage(msg);
            }
        });
        blurThread.start();
    }

}
