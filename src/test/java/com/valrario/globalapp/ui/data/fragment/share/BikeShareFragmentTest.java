/*
 * Tests of the share screen, reached from a day's ride segment or from the week tab. Each test
 * opens BikeShareActivity from the intent its source screen started and drives it with touches and
 * activity results. It then waits for one recorded share and checks its bitmap for a colour: the
 * route's red when the map drew the ride, or the blue of a fake photo when a photo is the
 * background. GoogleMap.lastCreated exposes the polylines and markers the screen added to its map.
 */
package com.valrario.globalapp.ui.data.fragment.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.maps.GoogleMap;
import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.ui.data.BikeDataActivity;
import com.valrario.globalapp.ui.data.BikeShareActivity;
import com.valrario.globalapp.ui.data.RideSeed;
import com.valrario.globalapp.ui.data.fragment.info.BikeDataByWeekFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a ride segment with its route, and totals over a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BikeShareFragmentTest {

    /**
     * The route colour that the shared image must contain when the map drew the ride.
     */
    private static final int ROUTE = Color.rgb(215, 8, 5);

    private String mUser;

    @Before
    public void rides() {
        // The recorded share list is static, so it is cleared to keep each test's expected count
        // at one.
        OnekeyShare.shares.clear();
        mUser = RideSeed.login();
        RideSeed.ride(mUser, LocalDate.now().atTime(8, 0), 5);
    }

    @Test
    public void aSegmentSharesAsAnImageWithItsRoute() {
        BikeDataActivity data = Robolectric.buildActivity(BikeDataActivity.class).setup().get();
        // The wait ends once the day page's list has been filled; its first row after the headers
        // is today's ride segment.
        TestSupport.waitFor(() -> list(data) != null && list(data).getCount() > 3);
        ListView list = list(data);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Clicking a segment starts BikeShareActivity, and that intent is reused below to build
        // it.
        Intent intent = shadowOf(data).getNextStartedActivity();
        assertEquals(BikeShareActivity.class.getName(), intent.getComponent().getClassName());

        BikeShareActivity share = Robolectric.buildActivity(BikeShareActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> GoogleMap.lastCreated != null && GoogleMap.lastCreated.polylines.size() == 1);
        // One polyline holds all 5 uploaded points, and two markers are added.
        assertEquals(5, GoogleMap.lastCreated.polylines.get(0).getPoints().size());
        assertEquals(2, GoogleMap.lastCreated.markers.size());

        // touch sends only a press, and the share button acts on that press.
        touch(share.findViewById(R.id.weibo));
        TestSupport.waitFor(() -> OnekeyShare.shares.size() == 1);
        Bitmap image = OnekeyShare.shares.get(0).image;
        assertNotNull(image);
        // Finding ROUTE in the image shows the drawn route went into the shared picture.
        assertTrue(has(image, ROUTE));
    }

    @Test
    public void aSegmentWhoseRouteFailedStillSharesItsCard() {
        BikeDataActivity data = Robolectric.buildActivity(BikeDataActivity.class).setup().get();
        TestSupport.waitFor(() -> list(data) != null && list(data).getCount() > 3);
        ListView list = list(data);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Port 1 on localhost refuses connections, so requests made by the share screen, which is
        // built after this line, fail. The day data was already loaded before it.
        System.setProperty("backend.url", "http://localhost:1/bike");
        // Remembered so the wait below can tell when a new dialog is shown.
        Dialog shown = ShadowDialog.getLatestDialog();

        BikeShareActivity share = Robolectric.buildActivity(BikeShareActivity.class,
                shadowOf(data).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != shown);  // the route's failure
        touch(share.findViewById(R.id.weibo));
        TestSupport.waitFor(() -> OnekeyShare.shares.size() == 1);
        // A bitmap is still shared even though no route came back.
        assertNotNull(OnekeyShare.shares.get(0).image);
    }

    @Test
    public void weekTotalsShareOverAnAlbumPhoto() throws IOException {
        // Only today's ride exists, so the week chart has one bar.
        ListView chart = BikeDataByWeekFragmentTest.openTab(R.id.bike_data_tab_by_week, "WEEK", 1);
        FragmentActivity data = (FragmentActivity) chart.getContext();
        // The week fragment's top-right button starts the share screen for that week's totals.
        data.getSupportFragmentManager().findFragmentByTag("WEEK").getView()
                .findViewById(R.id.top_title_right_layout).performClick();
        BikeShareActivity share = Robolectric.buildActivity(BikeShareActivity.class,
                shadowOf(data).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = shadowOf(share);

        // The camera control opens a picker popup, whose album entry asks for a photo with
        // ACTION_PICK.
        touch(share.findViewById(R.id.camera_control));
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.publish_album).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file is a blue JPEG in the cache directory, returned as a file Uri.
        File photo = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked photo's Uri goes on to the crop screen. The crop result carries no data, so
        // the test writes the cropped file at LocaleUtils.getCroppedImagePath before returning it.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(photo), crop.getData());
        photo(new File(LocaleUtils.getCroppedImagePath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        touch(share.findViewById(R.id.weibo));
        TestSupport.waitFor(() -> OnekeyShare.shares.size() == 1);
        Bitmap image = OnekeyShare.shares.get(0).image;
        assertNotNull(image);
        // Blue in the shared image shows the photo was used as the background.
        assertTrue(has(image, Color.BLUE));
    }

    private static ListView list(BikeDataActivity activity) {
        View page = activity.findViewById(R.id.bike_data_pager);
        // Returns the first list found inside the pager, or null while the pager does not exist.
        return page == null ? null : (ListView) page.findViewById(R.id.listview);
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1, 1) in the view's coordinates is sent, and the event is
        // recycled once it has been dispatched.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    /** A blue JPEG, as the album or the crop screen would leave it. */
    private static File photo(File file) throws IOException {
        // Parent directories are created so the write works for the crop path as well as the
        // cache.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the colour near pure blue; JPEG still shifts it slightly, and the
            // tolerance in has absorbs that shift.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static boolean has(Bitmap image, int color) {
        // Samples every second pixel in both directions, a quarter of the image, and a pixel
        // matches when each channel is within 23. For example, (200, 20, 10) matches ROUTE (215,
        // 8, 5) with differences of 15, 12 and 5.
        for (int y = 0; y < image.getHeight(); y += 2) {
            for (int x = 0; x < image.getWidth(); x += 2) {
                int p = image.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) < 24 && Math.abs(Color.green(p) - Color.green(color)) < 24
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 24) {
                    return true;
                }
            }
        }
        return false;
    }
}
