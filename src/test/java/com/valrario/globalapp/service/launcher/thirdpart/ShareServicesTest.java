/*
 * Calls the share methods of WeChatService and QQService and reads back what reached the SDK
 * classes: WXAPIFactory.sentReqs, QzoneShare.shares and QQShare.shares are static lists each test
 * clears first and then reads by index. Delivery can come after a share call returns, so sent and
 * shared wait through TestSupport.waitFor until the indexed entry is there, and for QQ also the
 * listener's toast. The WeChat test also records the IShareListener calls, and the last test
 * checks that no thread is still running QQService code once both shares are answered.
 */
package com.valrario.globalapp.service.launcher.thirdpart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.service.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The share calls of WeChatService and QQService, through the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareServicesTest {

    /**
     * Encodes a blank square bitmap of the given side as PNG; the side only changes the size, 200
     * for the thumbnail and 400 for the picture file.
     */
    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Waits for request number index, checks its scene and returns its message; below, a true flag
     * pairs with WXSceneSession and false with WXSceneTimeline.
     */
    private static WXMediaMessage sent(int index, int scene) {
        TestSupport.waitFor(() -> WXAPIFactory.sentReqs.size() > index);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(index);
        assertEquals(scene, req.scene);
        return req.message;
    }

    @Test
    public void weChatSharesDeliverTheirContentAndTheListenerHearsEachEnd() throws Exception {
        // The app counts as installed, and sentReqs is emptied so this test's requests start at
        // index 0.
        WXAPIFactory.wxAppInstalled = true;
        WXAPIFactory.sentReqs.clear();
        WeChatService wx = ServiceManager.getInstance().getService(WeChatService.class);
        List<String> heard = new ArrayList<String>();
        // The listener logs each call in order; the list checked after the six shares holds one
        // start and one end per sent request.
        wx.setListener(new IShareListener() {
            public void onStart(int resultCode) {
                heard.add("start " + resultCode);
            }

            public void onFinished(int resultCode) {
                heard.add("end " + resultCode);
            }
        });
        wx.setShareTypeToFriend();
        wx.checkSupport();

        // the thumbnail comes from the backend stand-in
        TestSupport.backend().state().addUpload("thumb1.png", "image/png", png(200));
        // The thumbnail URL points at thumb1.png under the backend's upload path, so a non-empty
        // thumbData shows the image was fetched from there.
        wx.shareWebpage("https://ride.example/r/1", "My ride", "12 km", TestSupport.backend().baseUrl() + "/upload/files/thumb1.png", true);
        WXMediaMessage page = sent(0, SendMessageToWX.Req.WXSceneSession);
        assertEquals("https://ride.example/r/1", ((WXWebpageObject) page.mediaObject).webpageUrl);
        assertEquals("My ride", page.title);
        assertEquals("12 km", page.description);
        assertTrue(page.thumbData.length > 0);

        wx.shareText("Hi", false);
        WXMediaMessage text = sent(1, SendMessageToWX.Req.WXSceneTimeline);
        assertEquals("Hi", ((WXTextObject) text.mediaObject).text);
        // The text object keeps just "Hi", while the description gets the copy_text string
        // appended.
        assertEquals("Hi" + RuntimeEnvironment.getApplication().getString(R.string.copy_text), text.description);

        // A real temp file gives the path share something to find; the same path plus ".gone"
        // later makes the missing-file case.
        File picture = File.createTempFile("ride", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(png(400));
        out.close();
        wx.shareImg(picture.getPath(), true);
        WXMediaMessage img = sent(2, SendMessageToWX.Req.WXSceneSession);
        // A path share carries the path, not bytes, and gets copy_share_title as its title.
        assertEquals(picture.getPath(), ((WXImageObject) img.mediaObject).imagePath);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.copy_share_title), img.title);

        // A bitmap share sends imageData bytes instead of a path.
        wx.shareImg(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), false);
        WXMediaMessage bmp = sent(3, SendMessageToWX.Req.WXSceneTimeline);
        assertTrue(((WXImageObject) bmp.mediaObject).imageData.length > 0);

        // without a thumbnail the default icon goes, on every share
        for (int i = 4; i < 6; i++) {
            // An empty thumbnail URL, twice: each share must still get thumbData from the default
            // icon, and the check after the loop proves the icon_share_default bitmap was not
            // recycled along the way.
            wx.shareWebpage("https://ride.example/r/2", "My ride", "12 km", "", false);
            assertTrue(sent(i, SendMessageToWX.Req.WXSceneTimeline).thumbData.length > 0);
        }
        assertFalse(((BitmapDrawable) RuntimeEnvironment.getApplication().getResources()
                .getDrawable(R.drawable.icon_share_default)).getBitmap().isRecycled());

        // Seven entries: one "start 2", then one "end 0" for each of the six sent requests.
        assertEquals(Arrays.asList("start 2", "end 0", "end 0", "end 0", "end 0", "end 0", "end 0"), heard);

        // a picture that is not there: the code's own toast, nothing sent, no end heard
        wx.shareImg(picture.getPath() + ".gone", true);
        // The missing file ends in the service's own toast; sentReqs stays at 6 and heard at 7, so
        // nothing was sent and no end was heard.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未检测到文件，分享图片失败。", ShadowToast.getTextOfLatestToast());
        assertEquals(6, WXAPIFactory.sentReqs.size());
        assertEquals(7, heard.size());
    }

    /** The QQ listener answers on the share's own looper thread with a toast. */
    private static Bundle shared(List<Bundle> shares, int index) {
        // The toast count is of all toasts so far in the test; once the bundle is there, the
        // latest toast must be the onComplete reply with ret 0.
        TestSupport.waitFor(() -> shares.size() > index && ShadowToast.shownToastCount() > index);
        assertEquals("onComplete: {\"ret\":0}", ShadowToast.getTextOfLatestToast());
        return shares.get(index);
    }

    @Test
    public void qqAndQzoneSharesDeliverTheirContentAndTheListenerHearsTheResult() throws Exception {
        // Both static lists are emptied so the indexes below start at 0.
        QzoneShare.shares.clear();
        QQShare.shares.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QQService qq = ServiceManager.getInstance().getService(QQService.class);

        qq.shareImgToQZone(activity, "https://img.example/ride.jpg", "12 km today");
        Bundle image = shared(QzoneShare.shares, 0);
        // An image share gets the qzone_share_title string, the given summary and a one-element
        // image URL list.
        assertEquals(activity.getString(R.string.qzone_share_title), image.getString(QzoneShare.SHARE_TO_QQ_TITLE));
        assertEquals("12 km today", image.getString(QzoneShare.SHARE_TO_QQ_SUMMARY));
        assertEquals(Arrays.asList("https://img.example/ride.jpg"), image.getStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL));

        File picture = File.createTempFile("ride", ".jpg");
        qq.shareWebpageToQZone(activity, "https://ride.example/r/1", "My ride", "12 km", "https://ride.example/r/1", "file://" + picture.getPath());
        Bundle page = shared(QzoneShare.shares, 1);
        // A webpage share goes as SHARE_TO_QZONE_TYPE_IMAGE_TEXT.
        assertEquals(QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT, page.getInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE));
        assertEquals("My ride", page.getString(QzoneShare.SHARE_TO_QQ_TITLE));
        assertTrue(new File(page.getStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL).get(0)).isFile());

        // The app share puts the apk link into copy_summary and uses copy_title as its title.
        qq.doShareAppByqq(activity, "https://apk.example/app.apk");
        Bundle app = shared(QQShare.shares, 0);
        assertEquals(activity.getString(R.string.copy_summary, "https://apk.example/app.apk"), app.getString(QQShare.SHARE_TO_QQ_SUMMARY));
        assertEquals(activity.getString(R.string.copy_title), app.getString(QQShare.SHARE_TO_QQ_TITLE));

        // a webpage share without a title is refused with the code's own toast
        qq.shareWebpageToQZone(activity, "https://ride.example/r/1", null, "12 km", "https://ride.example/r/1", "");
        // One idle of the main looper is enough for the share_failed toast, and QzoneShare.shares
        // stays at 2, so the refused share sent nothing.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, QzoneShare.shares.size());
    }

    @Test
    public void theThreadOfEachQqAndQzoneShareEndsOnceAnswered() {
        QzoneShare.shares.clear();
        QQShare.shares.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QQService qq = ServiceManager.getInstance().getService(QQService.class);
        // One share of each kind; after both appear, the second wait runs until no live thread has
        // a QQService frame on its stack, that is until each share's thread has ended.
        qq.shareImgToQZone(activity, "https://img.example/ride.jpg", "12 km today");
        qq.doShareAppByqq(activity, "https://apk.example/app.apk");
        TestSupport.waitFor(() -> QzoneShare.shares.size() == 1 && QQShare.shares.size() == 1);
        // startsWith on the class name also matches QQService's nested and anonymous classes.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getClassName().startsWith(QQService.class.getName()))));
    }
}
