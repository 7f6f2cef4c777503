/*
 * Drives the theft alarm screens for a bike bound in BackendServer: the user logs in through
 * MainFragmentTest.login, the bike is bound with DeviceApi.bind and UserSession.imei is set to it.
 * Ignore finishes BikeWarnActivity; locate sets the device's follow to 1 and starts
 * BikeMapActivity; on the map, call starts ACTION_CALL, and ignore finishes the screen and brings
 * follow back to 0.
 */
package com.valrario.globalapp.ui.data;

import android.content.Intent;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.ui.main.MainFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.DeviceApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theft alarm screen as push 700 opens it: ignore, locate, and call from the map. */
@RunWith(RobolectricTestRunner.class)
public class BikeWarnActivityTest {

    @Test
    public void ignoreLocateAndCall() {
        BackendServer server = TestSupport.backend();
        DeviceApi.Device bike = DeviceApi.bind(server.state(), MainFragmentTest.login(server), "860001000000007");
        // Set before any alarm screen is built, so each one works on this bike.
        UserSession.imei = bike.imei;

        BikeWarnActivity ignored = Robolectric.buildActivity(BikeWarnActivity.class).setup().get();
        ignored.findViewById(R.id.bike_warn_ignore).performClick();
        assertTrue(ignored.isFinishing());

        // A second alarm screen is built because the first one is finishing.
        BikeWarnActivity alarm = Robolectric.buildActivity(BikeWarnActivity.class).setup().get();
        alarm.findViewById(R.id.bike_warn_location).performClick();
        Intent[] map = new Intent[1];
        // The map starts only after locate's request is answered, so the wait polls for it and
        // keeps it in the one-element array the lambda can write to.
        TestSupport.waitFor(() -> (map[0] = shadowOf(alarm).getNextStartedActivity()) != null);
        assertEquals(BikeMapActivity.class.getName(), map[0].getComponent().getClassName());
        assertEquals(1, bike.follow);

        BikeMapActivity shown = Robolectric.buildActivity(BikeMapActivity.class, map[0]).setup().get();
        shown.findViewById(R.id.bike_warn_call).performClick();
        Intent call = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes straight out as ACTION_CALL to tel:110.
        assertEquals("tel:110", call.getDataString());
        shown.findViewById(R.id.bike_warn_ignore).performClick();
        assertTrue(shown.isFinishing());
        // follow goes back to 0 only after the screen finishes, so it is polled.
        TestSupport.waitFor(() -> bike.follow == 0);
    }
}
