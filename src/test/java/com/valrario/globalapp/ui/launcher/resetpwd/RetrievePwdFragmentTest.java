/*
 * Walks the forgotten-password path from the login screen: request an SMS code, pass the code
 * check, enter a new password twice, then log in with it. The backend State supplies the issued
 * code and, after the reset, shows the stored password hash.
 */
package com.valrario.globalapp.ui.launcher.resetpwd;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;
import com.valrario.globalapp.ui.launcher.login.fragment.LoginFragment;
import com.valrario.globalapp.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.State;

import static com.valrario.globalapp.ui.launcher.LauncherFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A forgotten password is reset with an SMS code, then the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePwdFragmentTest {

    @Test
    public void theSmsCodeBuysANewPasswordThatLogsIn() {
        State state = TestSupport.backend().state();
        // The statically imported helper returns the backend's own record, so later asserts read
        // the password hash straight from it.
        State.User u = user("13900000401", "secret1");
        u.process0 = u.process1 = u.process2 = 1;
        LoginActivity activity = start();
        click(activity, R.id.login);
        // The login screen's first text link opens the retrieve-password fragment.
        click(activity, R.id.first_textview);
        assertTrue(top(activity) instanceof RetrievePwdFragment);
        type(activity, R.id.register_username, "13900000401");
        click(activity, R.id.register_get_verifycode);
        TestSupport.waitFor(() -> state.smsCode("86", "13900000401") != null);

        String code = state.smsCode("86", "13900000401");
        // As in sign-up, a code guaranteed to differ from the issued one is typed first.
        type(activity, R.id.register_verifycode, code.equals("0000") ? "1111" : "0000");
        assertEquals(activity.getString(R.string.login_retrievepwd), clickForDialog(activity, R.id.register_next));
        type(activity, R.id.register_verifycode, code);
        click(activity, R.id.register_next);
        TestSupport.waitFor(() -> top(activity) instanceof RecoverPwdFragment);

        type(activity, R.id.pwd, "secret2");
        type(activity, R.id.register_pwd, "secret3");
        // A new password and confirmation that differ are refused with a dialog, and the screen
        // stays on the same fragment.
        assertEquals(activity.getString(R.string.pwds_notthesame), clickForDialog(activity, R.id.register_next));
        type(activity, R.id.register_pwd, "secret2");
        click(activity, R.id.register_next);
        // A successful reset returns to the login fragment, and the backend now holds the hash of
        // the new password.
        TestSupport.waitFor(() -> top(activity) instanceof LoginFragment);
        assertEquals(State.md5("secret2"), u.password);

        type(activity, R.id.register_username, "13900000401");
        type(activity, R.id.register_pwd, "secret2");
        click(activity, R.id.register_next);
        // Logging in with the new password finishes the launcher activity; the test waits for that
        // before checking that MainActivity was started.
        TestSupport.waitFor(activity::isFinishing);
        started(activity, MainActivity.class);
    }
}
