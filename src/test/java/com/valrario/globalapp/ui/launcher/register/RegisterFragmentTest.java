/*
 * Drives the launcher's sign-up screen through LoginActivity and checks two things: the dialogs
 * the screen raises, and what the test backend's State records. The test reads that state directly
 * to fetch the SMS code the app requested and to see whether a user row was created.
 */
package com.valrario.globalapp.ui.launcher.register;

import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.State;

import static com.valrario.globalapp.ui.launcher.LauncherFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Signing up with a phone number, the SMS code and a password; an empty or taken phone gets no code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    @Test
    public void aNewPhoneSignsUpWithItsSmsCodeAndGoesToTheProfile() {
        State state = TestSupport.backend().state();
        // Registers this phone beforehand so that the second code request takes the
        // already-registered branch.
        state.addUser("86", "13900000202", State.md5("secret1"));
        LoginActivity activity = start();
        click(activity, R.id.register);
        // With the phone field still empty, the code button only raises the phone-number check
        // dialog.
        assertEquals(activity.getString(R.string.phonenum_check), clickForDialog(activity, R.id.register_get_verifycode));
        type(activity, R.id.register_username, "13900000202");
        assertEquals(activity.getString(R.string.phonenum_registed), clickForDialog(activity, R.id.register_get_verifycode));
        // Neither refusal reaches the backend, so no SMS code is stored for the taken phone.
        assertNull(state.smsCode("86", "13900000202"));

        type(activity, R.id.register_username, "13900000201");
        click(activity, R.id.register_get_verifycode);
        TestSupport.waitFor(() -> state.smsCode("86", "13900000201") != null);
        // Once a code is issued, the button turns into a countdown that starts at 60 seconds.
        assertEquals("60s", ((TextView) view(activity, R.id.register_get_verifycode)).getText().toString());

        String code = state.smsCode("86", "13900000201");
        // Picks a code that surely differs from the issued one: "1111" when the real code is
        // "0000", else "0000".
        type(activity, R.id.register_verifycode, code.equals("0000") ? "1111" : "0000");
        type(activity, R.id.register_pwd, "secret1");
        assertEquals(activity.getString(R.string.login_register_verifycode), clickForDialog(activity, R.id.register_next));
        // A wrong code is refused with a dialog, and no account is created for the phone.
        assertNull(state.userByPhone("86", "13900000201"));

        type(activity, R.id.register_verifycode, code);
        click(activity, R.id.register_next);
        TestSupport.waitFor(() -> top(activity) instanceof RegisterFillProfileFragment);
        State.User u = state.userByPhone("86", "13900000201");
        assertEquals(State.md5("secret1"), u.password);
        // Signing up also logs in, so the new user's id ends up in the login preferences.
        assertEquals(u.userId, new UserLogInfoPref(activity).getUserId());
    }
}
