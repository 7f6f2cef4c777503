/*
 * Drives the bind-by-scan path of the launcher through Robolectric: after a login, a user with no
 * bike is sent to CaptureActivity, QR images are posted as camera frames, and the backend state is
 * checked for the bound device. The statically imported LauncherFlow helpers read the started
 * intents and the fragment on top, and TestSupport.waitFor pumps the main looper while the scan
 * result comes back. The second test opens the bind page directly and follows its two links.
 */
package com.valrario.globalapp.component.zxing.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.component.zxing.encoding.QrCodeEncoder;
import com.valrario.globalapp.ui.launcher.AppWebViewFragment;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;
import com.valrario.globalapp.ui.launcher.register.RegisterFillProfileFragment;
import com.valrario.globalapp.ui.launcher.register.RegisterTobindFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.DeviceApi;
import backend.State;
import camera.CameraFrames;

import static com.valrario.globalapp.ui.launcher.LauncherFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user without a bike scans the bike's QR code after logging in, then fills the profile. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void aScannedBikeIsBoundAndTheProfileStepFollows() throws Exception {
        // The user is made before the login so that user.userId can later look up the default
        // device.
        State.User user = user("13900000601", "secret1");
        LoginActivity activity = login("13900000601", "secret1");
        // started returns the intent the login screen launched; its type extra must be 200, the
        // same value the capture screen later reports as its result code.
        Intent scan = started(activity, CaptureActivity.class);
        assertEquals(200, scan.getIntExtra("type", 0));

        // The capture screen is built from that exact intent so that it sees the same type extra.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Text that is not a bike link binds nothing; the screen answers with a dialog showing
        // device_v1_bind_add, which waitForDialog polls for.
        CameraFrames.post(QrCodeEncoder.encode("no bike", 240));
        assertEquals(capture.getString(R.string.device_v1_bind_add), waitForDialog());
        // A link carrying an imei query value binds that imei, and the screen finishes once the
        // bind is done, so waiting on isFinishing puts the checks below after the bind.
        CameraFrames.post(QrCodeEncoder.encode("https://www.vendor.example/bike?imei=860000000601", 240));
        TestSupport.waitFor(capture::isFinishing);
        assertEquals(200, shadowOf(capture).getResultCode());
        assertEquals("860000000601", DeviceApi.defaultDevice(TestSupport.backend().state(), user.userId).imei);

        // The two activities were built separately, so the result is handed back by hand with the
        // same request intent and code 200; after one idle the login screen must show
        // RegisterFillProfileFragment.
        shadowOf(activity).receiveResult(scan, 200, shadowOf(capture).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(top(activity) instanceof RegisterFillProfileFragment);
    }

    @Test
    public void theBindPageOpensTheScanAndTheBikePage() {
        LoginActivity activity = start();
        // The bind fragment is added straight into login_layout, with no login first; commitNow
        // makes its views exist before the clicks below.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.login_layout, new RegisterTobindFragment(200)).commitNow();
        click(activity, R.id.register_next);
        assertEquals(200, started(activity, CaptureActivity.class).getIntExtra("type", 0));
        // first_textview replaces the scan with an AppWebViewFragment whose WebView must have
        // loaded the acknowledged_700bike_url string.
        click(activity, R.id.first_textview);
        assertTrue(top(activity) instanceof AppWebViewFragment);
        assertEquals(activity.getString(R.string.acknowledged_700bike_url),
                shadowOf((WebView) view(activity, R.id.synopsis_webview)).getLastLoadedUrl());
    }

    /**
     * waitFor returns nothing, so the dialog text is read again once it is non-null.
     */
    private static String waitForDialog() {
        TestSupport.waitFor(() -> dialogText() != null);
        return dialogText();
    }
}
