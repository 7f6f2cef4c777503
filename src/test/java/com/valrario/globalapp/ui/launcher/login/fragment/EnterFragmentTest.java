/*
 * Tests the enter screen shown by EnterActivity. Its QR image must decode to the expected text,
 * and the send button must show a 60s countdown and leave an SMS code in the backend. The email
 * button must open LoginActivity. A second test adds EnterFragment into LoginActivity's
 * login_layout.
 */
package com.valrario.globalapp.ui.launcher.login.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.ui.launcher.login.activity.EnterActivity;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import backend.State;

import static com.valrario.globalapp.ui.launcher.LauncherFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The enter screen: its QR image, the SMS button and the way to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class EnterFragmentTest {

    @Test
    public void theEnterScreenShowsItsCodeSendsAnSmsAndOpensLogin() throws Exception {
        State state = TestSupport.backend().state();
        EnterActivity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
        // Assumes the ImageView holds a BitmapDrawable; any other drawable fails the cast.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.zxing)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the pixels row by row with a stride equal to the width, which is the layout
        // RGBLuminanceSource takes.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // PURE_BARCODE tells ZXing the image holds only the unrotated code, so the decode does not
        // need to search for it.
        assertEquals("asdasda", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        click(activity, R.id.send);
        // The label changes to 60s right after the tap, with no idling.
        assertEquals("60s", ((TextView) activity.findViewById(R.id.send)).getText().toString());
        // No phone number is typed here, so the code must be recorded for the +86 number the
        // screen already holds.
        TestSupport.waitFor(() -> state.smsCode("86", "13000000000") != null);

        click(activity, R.id.btnEmail);
        started(activity, LoginActivity.class);
    }

    @Test
    public void theEnterPageCanBeAddedToAContainer() {
        TestSupport.backend();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // commitNow runs the transaction at once, so top() finds the page without idling the
        // looper.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.login_layout, new EnterFragment()).commitNow();
        assertTrue(top(activity) instanceof EnterFragment);
        // The page's root view must be a direct child of the container.
        assertEquals(activity.findViewById(R.id.login_layout), top(activity).getView().getParent());
    }
}
