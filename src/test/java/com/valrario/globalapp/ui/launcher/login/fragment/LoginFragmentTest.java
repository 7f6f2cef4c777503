/*
 * Logs in from the start screen with a phone and password. It first makes three refused attempts,
 * then uses the right password to reach MainActivity, and checks what the login left in
 * UserLogInfoPref.
 */
package com.valrario.globalapp.ui.launcher.login.fragment;

import com.valrario.globalapp.R;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;
import com.valrario.globalapp.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.State;

import static com.valrario.globalapp.TestSupport.waitFor;
import static com.valrario.globalapp.ui.launcher.LauncherFlow.*;
import static org.junit.Assert.assertEquals;

/** Logging in with phone and password; an empty phone, a short or wrong password show their messages. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Test
    public void aRegisteredUserLogsInAndGoesHome() {
        State.User u = user("13900000101", "secret1");
        u.process0 = u.process1 = u.process2 = 1;
        LoginActivity activity = start();
        click(activity, R.id.login);
        type(activity, R.id.register_pwd, "secret1");
        // The phone is still empty, so the dialog must be phonenum_check.
        assertEquals(activity.getString(R.string.phonenum_check), clickForDialog(activity, R.id.register_next));
        type(activity, R.id.register_username, "13900000101");
        type(activity, R.id.register_pwd, "12345");
        // A five-character password gets pwd_wrong, while the seven-character wrong password below
        // gets login_failed, so the two cases are told apart.
        assertEquals(activity.getString(R.string.pwd_wrong), clickForDialog(activity, R.id.register_next));
        type(activity, R.id.register_pwd, "secret2");
        assertEquals(activity.getString(R.string.login_failed), clickForDialog(activity, R.id.register_next));

        type(activity, R.id.register_pwd, "secret1");
        click(activity, R.id.register_next);
        // Finishing together with a started MainActivity intent marks a good login.
        waitFor(activity::isFinishing);
        started(activity, MainActivity.class);
        UserLogInfoPref pref = new UserLogInfoPref(activity);
        assertEquals(u.userId, pref.getUserId());
        assertEquals(1, pref.getProcess2());
        // The country code is +86 without any pick, matching the 86 that user() stores.
        assertEquals("+86", pref.getCountryNo());
    }
}
