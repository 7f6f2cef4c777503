/*
 * Base list adapter that loads network images into row ImageViews through the shared Universal
 * Image Loader instance, either as plain chat photos or as round user heads. Both image options
 * give the loader a displayer that only clears the view, so the bitmap reaches the screen through
 * the listener's onLoadingComplete instead. The URL kept in each view's tag marks a finished load,
 * which lets recycled rows skip reloading the same image. buildPhotoUrl turns a base photo URL
 * into a sized variant for a given dimension resource.
 */
package com.valrario.globalapp.ui.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.BitmapUtil;

public abstract class BaseListPicAdapter<T> extends DefaultAdapter<T> {

   
    /**
     * Head images show default_head_selector while loading, for an empty URI and on failure, and
     * are cached in memory and on disk. The custom displayer blanks the view, and setHeader's
     * listener later puts the circular bitmap in place, so the square download is never shown.
     */
    protected DisplayImageOptions mHeadOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_head_selector).showImageForEmptyUri(R.drawable.default_head_selector).showImageOnFail(R.drawable.default_head_selector)
        .displayer(new BitmapDisplayer() {

            @Override
            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                imageAware.setImageBitmap(null);
            }
        }).cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Same approach as mHeadOption, but with no placeholder images. The chat photo is emptied when
     * a load starts and stays empty until onLoadingComplete sets it.
     */
    protected DisplayImageOptions mBgOprion = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).displayer(new BitmapDisplayer() {

        @Override
        public void display(Bitmap bitmap, ImageAware iamgeAware, LoadedFrom lFrom) {
            iamgeAware.setImageBitmap(null);
        }
    }).cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Process-wide loader singleton; it must already be configured elsewhere before displayImage
     * is called.
     */
    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    public BaseListPicAdapter(Context context) {
        super(context);
    }

    protected void setChatPhoto(String url, final ImageView imgView) {
        // url must not be null. A view whose tag already equals the URL is skipped, so rebinding a
        // recycled row does not reload the image. A new load clears the tag until it completes.
        if (!url.equals(imgView.getTag())) {
            imgView.setTag(null);
            mImageLoader.displayImage(url.trim(), imgView, mBgOprion, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        imgView.setTag(imageUri);
                        imgView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        }
    }

    /**
     * Works like setChatPhoto, with the URL used untrimmed for both the tag check and the load.
     * Here the tag is set only after a non-null bitmap arrives, so a failed or cancelled load
     * leaves the tag null and the next bind tries again. The name and userId arguments are not
     * read in this method.
     */
    protected void setHeader(String url, final ImageView imgView, final String name, final String userId) {

        if (!url.equals(imgView.getTag())) {
            imgView.setTag(null);
            mImageLoader.displayImage(url, imgView, mHeadOption, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        // The view shows the round head from circleBitmap, not the downloaded bitmap.
                        Bitmap result = BitmapUtil.circleBitmap(bitmap);
                        imgView.setTag(imageUri);
                        imgView.setImageBitmap(result);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        imgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Appends "!c" and the dimension's pixel size twice, for example "a.jpg" with a 96px dimension
     * gives "a.jpg!c96x96". A null or empty cropPhoto returns "" rather than null.
     */
    protected String buildPhotoUrl(String cropPhoto, int dimenId) {
        String photo_formatted = "";
        if (!TextUtils.isEmpty(cropPhoto)) {
            StringBuilder sb = new StringBuilder(cropPhoto);
            sb.append("!c").append(mContext.getResources().getDimensionPixelSize(dimenId)).append("x").append(mContext.getResources().getDimensionPixelSize(dimenId));
            photo_formatted = sb.toString();
        }
        return photo_formatted;
    }

}
