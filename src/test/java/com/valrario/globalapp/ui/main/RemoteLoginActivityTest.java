/*
 * Drives the app from a logged-in home screen to the remote-login notice and back to the splash,
 * checking each screen hand-off. Each screen is built by hand from the intent the previous one
 * started, so the test follows the real navigation order.
 */
package com.valrario.globalapp.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.State;

import static com.valrario.globalapp.ui.launcher.LauncherFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A session ended by a login on another device leads through the notice back to the splash, where
 * the user can log in again. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoginActivityTest {

    @Test
    public void anEndedSessionShowsTheNoticeThenLetsTheUserLogInAgain() {
        // All three process flags are set so the app has no earlier step to send this user to, and
        // the home screen is what opens.
        State.User u = user("13900000501", "secret1");
        u.process0 = u.process1 = u.process2 = 1;
        Intent home = started(login("13900000501", "secret1"), MainActivity.class);
        // A second backend login for the same user stands for the other device, after the app has
        // already logged in with its own session.
        TestSupport.backend().state().login(u);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // MainActivity only starts the notice after it hears back about the ended session, so the
        // test waits instead of reading the intent at once.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent notice = started(main, RemoteLoginActivity.class);

        RemoteLoginActivity remote = Robolectric.buildActivity(RemoteLoginActivity.class, notice).setup().get();
        assertTrue(((TextView) remote.findViewById(R.id.login_tips)).getText().toString().contains("another device"));
        remote.findViewById(R.id.sure_textview).performClick();
        assertTrue(remote.isFinishing());
        Intent again = started(remote, LoginActivity.class);

        LoginActivity splash = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        // Five seconds of main-looper time lets any splash delay run out; no activity started
        // afterwards means the splash stays and shows the login button.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.login).getVisibility());
        // A fresh login with the same credentials still finishes its screen, showing the account
        // can be used again.
        assertTrue(login("13900000501", "secret1").isFinishing());
    }
}
