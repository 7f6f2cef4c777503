/*
 * Supplies the shared helpers that log a bike owner in and act on the home screen's top fragment,
 * and checks the user centre's navigation with them. home builds the account in the test backend,
 * binds a bike and logs in through the start screen; top and click then act on whatever fragment
 * the home screen's body container shows. SettingTest reuses all three helpers.
 */
package com.valrario.globalapp.ui.user;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.ui.device.DeviceManageFragment;
import com.valrario.globalapp.ui.launcher.LauncherFlow;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;
import com.valrario.globalapp.ui.main.MainActivity;
import com.valrario.globalapp.ui.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.DeviceApi;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre, reached from the home screen's avatar. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {

    /** A registered user with a bike, logged in through the start screen; returns the home screen. */
    public static MainActivity home(String phone, String nickname) {
        State.User user = LauncherFlow.user(phone, "secret1");
        user.nickname = nickname;
        // Marking both later process steps as done lets the login go straight to the home screen.
        user.process1 = 1;
        user.process2 = 1;
        // The bike is bound under the country code followed by the phone number.
        DeviceApi.bind(TestSupport.backend().state(), user, "86" + phone);
        LoginActivity login = LauncherFlow.login(phone, "secret1");
        // The login screen's next started intent is the one for the home screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    public static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_body);
    }

    public static void click(MainActivity main, int id) {
        // The looper is idled after the click so the fragment change it triggers has committed
        // before top is read again.
        top(main).getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theAvatarOpensTheUserCentreWhoseEntriesOpenSettingsAndDevices() {
        MainActivity main = home("13600000001", "Rider One");

        click(main, R.id.usercenter_lyt);
        assertTrue(top(main) instanceof UserInfoFragment);
        assertEquals("Rider One", ((TextView) top(main).getView().findViewById(R.id.user_name)).getText().toString());

        click(main, R.id.setting_fragment);
        assertTrue(top(main) instanceof SettingFragment);
        // Back pops the settings screen and returns to the user centre.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof UserInfoFragment);

        click(main, R.id.devman_textview);
        assertTrue(top(main) instanceof DeviceManageFragment);
        // The bike name view is waited for rather than read at once, since it only exists once the
        // device list has been filled in.
        TestSupport.waitFor(() -> top(main).getView().findViewById(R.id.bike_name) != null);
        assertEquals("Bike 0001", ((TextView) top(main).getView().findViewById(R.id.bike_name)).getText().toString());
    }
}
