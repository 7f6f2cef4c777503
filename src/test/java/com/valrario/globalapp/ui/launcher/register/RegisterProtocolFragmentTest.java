/*
 * Opens the user agreement in two ways: from the sign-up screen's link and as the standalone
 * ProtocolActivity. It checks that both load the same English page in their web view and that the
 * title bar's left button leaves each one.
 */
package com.valrario.globalapp.ui.launcher.register;

import android.webkit.WebView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valrario.globalapp.ui.launcher.LauncherFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user agreement, from sign-up and on its own screen (from About). */
@RunWith(RobolectricTestRunner.class)
public class RegisterProtocolFragmentTest {

    /**
     * The page both screens are expected to load; it is compared against the last URL the shadowed
     * WebView was asked to load.
     */
    private static final String EN = "https://app.vendor.example/globalapp/protocol_en.html";

    @Test
    public void theAgreementOpensFromSignUpAndFromItsOwnScreen() {
        LoginActivity activity = start();
        click(activity, R.id.register);
        click(activity, R.id.textView1);
        assertTrue(top(activity) instanceof RegisterProtocolFragment);
        assertEquals(EN, shadowOf((WebView) view(activity, R.id.pro_webview)).getLastLoadedUrl());
        // The title bar's left button pops the agreement fragment and returns to sign-up.
        click(activity, R.id.top_title_left_layout);
        assertTrue(top(activity) instanceof RegisterFragment);

        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        assertEquals(EN, shadowOf((WebView) protocol.findViewById(R.id.pro_webview)).getLastLoadedUrl());
        protocol.findViewById(R.id.top_title_left_layout).performClick();
        // In the standalone activity the same button finishes the activity instead of popping a
        // fragment.
        assertTrue(protocol.isFinishing());
    }
}
