/*
 * Walks the country code picker end to end. From the login page it opens CountryNoActivity, jumps
 * the list with the letter index and filters by search. It then returns the picked code to
 * LoginActivity and logs in with it to MainActivity. The seeded user has code 44, so the login
 * succeeds only if the picked +44 is what gets sent.
 */
package com.valrario.globalapp.ui.launcher.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.component.spellsort.BladeView;
import com.valrario.globalapp.transport.http.model.response.launcher.login.Country;
import com.valrario.globalapp.ui.launcher.login.activity.CountryNoActivity;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;
import com.valrario.globalapp.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.State;

import static com.valrario.globalapp.ui.launcher.LauncherFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Picking a country calling code from the list, by index letter and by search. */
@RunWith(RobolectricTestRunner.class)
public class CountryNoFragmentTest {

    @Test
    public void thePickedCodeReturnsToLoginAndIsSent() {
        State.User u = TestSupport.backend().state().addUser("44", "7700900123", State.md5("secret1"));
        // All three process flags at 1, so a good login ends on MainActivity.
        u.process0 = u.process1 = u.process2 = 1;
        LoginActivity activity = start();
        click(activity, R.id.login);
        click(activity, R.id.country_no_textview);
        // started also returns the intent, which is needed later to deliver the picker's result as
        // the answer to this request.
        Intent pick = started(activity, CountryNoActivity.class);

        CountryNoActivity picker = Robolectric.buildActivity(CountryNoActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.mListView);
        BladeView blade = (BladeView) picker.findViewById(R.id.mLetterListView);
        // "U" is the 21st of 26 index letters
        blade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, blade.getHeight() * 20.5f / 26, 0));
        // The touch above lands at 20.5/26 of the blade's height, the middle of the 21st band
        // (20/26 to 21/26), well away from the borders with neighbouring letters; idling then lets
        // the list jump.
        ShadowLooper.idleMainLooper();
        assertEquals("Ukraine", ((Country) list.getAdapter().getItem(list.getFirstVisiblePosition())).getCountryName());

        ((TextView) picker.findViewById(R.id.search_edittext)).setText("United");
        // "United" leaves three entries, and the second one (position 1) must carry +44.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("+44", result.getStringExtra("distinct_no"));

        // Hands the picker's result intent back to LoginActivity as the answer to pick.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, result);
        assertEquals("+44", ((TextView) view(activity, R.id.country_no_textview)).getText().toString());
        type(activity, R.id.register_username, "7700900123");
        type(activity, R.id.register_pwd, "secret1");
        click(activity, R.id.register_next);
        // The login ran with the picked +44, which matches the seeded user, so finishing here
        // means it succeeded.
        TestSupport.waitFor(activity::isFinishing);
        started(activity, MainActivity.class);
    }
}
