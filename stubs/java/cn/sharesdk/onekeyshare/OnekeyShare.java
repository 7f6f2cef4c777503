// Stand-in for ShareSDK's OnekeyShare (the share sheet): not served by any registry here; written
// from BikeShareFragment.showShare. No sheet is shown and nothing is posted anywhere: show(context)
// records what was set (image path, the image file decoded as it is at that moment, dialog mode,
// platform) in OnekeyShare.shares, then answers the callback on the calling thread. The answer is
// onComplete by default; a test may set nextPlatform, or nextOutcome to OUTCOME_ERROR or
// OUTCOME_CANCEL (used once).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OnekeyShare {

    public static final int OUTCOME_COMPLETE = 0;
    public static final int OUTCOME_ERROR    = 1;
    public static final int OUTCOME_CANCEL   = 2;

    /** The platform the user "picks" in the sheet. */
    public static volatile String nextPlatform = "SinaWeibo";
    public static volatile int    nextOutcome  = OUTCOME_COMPLETE;

    /** One shown share sheet. */
    public static final class Share {
        public final String  platform;
        public final String  imagePath;
        /** The file at imagePath decoded at show time; null if it was missing or unreadable. */
        public final Bitmap  image;
        /** Length of that file at show time, or -1 if it was missing. */
        public final long    imageFileLength;
        public final boolean dialogMode;

        Share(String platform, String imagePath, Bitmap image, long imageFileLength, boolean dialogMode) {
            this.platform = platform;
            this.imagePath = imagePath;
            this.image = image;
            this.imageFileLength = imageFileLength;
            this.dialogMode = dialogMode;
        }
    }

    /** Every show, oldest first (tests read and clear it). */
    public static final List<Share> shares = new CopyOnWriteArrayList<Share>();

    private String                 imagePath;
    private boolean                dialogMode;
    private PlatformActionListener callback;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setDialogMode() {
        dialogMode = true;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Bitmap image = null;
        long length = -1;
        if (imagePath != null) {
            File file = new File(imagePath);
            if (file.isFile()) {
                length = file.length();
                image = BitmapFactory.decodeFile(imagePath);
            }
        }
        Platform platform = new Platform(nextPlatform);
        shares.add(new Share(platform.getName(), imagePath, image, length, dialogMode));

        int outcome = nextOutcome;
        nextOutcome = OUTCOME_COMPLETE;
        if (callback == null) {
            return;
        }
        if (outcome == OUTCOME_ERROR) {
            callback.onError(platform, Platform.ACTION_SHARE, new RuntimeException("share failed"));
        } else if (outcome == OUTCOME_CANCEL) {
            callback.onCancel(platform, Platform.ACTION_SHARE);
        } else {
            callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
