package com.valrario.globalapp.ui.main;

import android.content.Intent;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;
import com.valrario.globalapp.ui.launcher.register.NewRegisterFillingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.State;

import static com.valrario.globalapp.ui.launcher.LauncherFlow.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L8: a session ended by a login on another device leads through the notice back to login. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoginActivityTest {

    @Test
    public void anEndedSessionShowsTheNoticeThenTheLoginScreen() {
        State.User u = user("13900000501", "secret1");
        u.nickname = "Ann";
        u.process0 = u.process1 = 1;
        LoginActivity activity = login("13900000501", "secret1");
        assertTrue(top(activity) instanceof NewRegisterFillingFragment);
        TestSupport.backend().state().login(u);

        type(activity, R.id.height, "175");
        type(activity, R.id.weight, "70");
        type(activity, R.id.birth, "1990");
        click(activity, R.id.next_button);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent notice = started(activity, RemoteLoginActivity.class);
        assertTrue(u.height.isEmpty());

        RemoteLoginActivity remote = Robolectric.buildActivity(RemoteLoginActivity.class, notice).setup().get();
        assertTrue(((TextView) remote.findViewById(R.id.login_tips)).getText().toString().contains("another device"));
        remote.findViewById(R.id.sure_textview).performClick();
        assertTrue(remote.isFinishing());
        started(remote, LoginActivity.class);
    }
}
