/*
 * Tests the profile steps after sign-up. Users are seeded with only process0 = 1, so login stops
 * on RegisterFillProfileFragment. From there the flow goes through nickname and head photo, then
 * SelectSexFragment, then NewRegisterFillingFragment, then MainActivity. The tests check the
 * backend's State for what was saved. The photo path goes through a popup, a camera intent and a
 * crop intent, and the test writes the cropped file itself.
 */
package com.valrario.globalapp.ui.launcher.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;
import com.valrario.globalapp.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import backend.State;

import static com.valrario.globalapp.ui.launcher.LauncherFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nickname (a taken one is refused), head photo, gender and body data after sign-up, then home. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFillProfileFragmentTest {

    @Test
    public void theProfileStepsSaveEverythingOnTheServerAndGoHome() throws Exception {
        State.User u = user("13900000301", "secret1");
        // process0 alone leaves the profile unfinished, so login stops on the profile page.
        u.process0 = 1;
        LoginActivity activity = login("13900000301", "secret1");
        assertTrue(top(activity) instanceof RegisterFillProfileFragment);
        // Confirming with no nickname is refused with nick_isnull.
        assertEquals(activity.getString(R.string.nick_isnull), clickForDialog(activity, R.id.confirm));

        click(activity, R.id.launcher_profile_head);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // publish_discard in the popup must start the camera capture.
        popup.getContentView().findViewById(R.id.publish_discard).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A successful camera result with null data must still lead on to a crop request.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        Bitmap head = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        head.eraseColor(Color.RED);
        // Writes a 32 by 32 red JPEG at the cropped-image path before the crop result is
        // delivered, so the app finds a real file there.
        try (FileOutputStream out = new FileOutputStream(new File(LocaleUtils.getCroppedImagePath()))) {
            head.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        // A second user holding Taken makes that nickname unavailable.
        user("13900000302", "secret1").nickname = "Taken";
        type(activity, R.id.launcher_profile_nick, "Taken");
        assertEquals(activity.getString(R.string.user_nickname_check), clickForDialog(activity, R.id.confirm));
        assertTrue(top(activity) instanceof RegisterFillProfileFragment);
        type(activity, R.id.launcher_profile_nick, "Rider");
        click(activity, R.id.confirm);
        // Waits, because the nickname check goes to the backend.
        TestSupport.waitFor(() -> top(activity) instanceof SelectSexFragment);
        click(activity, R.id.female_button);
        click(activity, R.id.next_button);
        assertTrue(top(activity) instanceof NewRegisterFillingFragment);
        // Tapping next with no body data is refused with the hint message.
        assertEquals(activity.getString(R.string.hint), clickForDialog(activity, R.id.next_button));
        type(activity, R.id.height, "175");
        type(activity, R.id.weight, "70");
        type(activity, R.id.birth, "1990");
        click(activity, R.id.next_button);
        TestSupport.waitFor(activity::isFinishing);

        started(activity, MainActivity.class);
        assertEquals("Rider", u.nickname);
        assertEquals("F", u.gender);
        // Takes the file name after the photo URL's last slash; the backend must have stored that
        // upload as image/jpeg.
        assertEquals("image/jpeg", TestSupport.backend().state().uploadType(u.photo.substring(u.photo.lastIndexOf('/') + 1)));
        assertEquals("175", u.height);
        // Both the backend and the local prefs must record the profile steps as done.
        assertEquals(1, u.process());
        assertEquals(1, new UserLogInfoPref(activity).getProcess2());
    }

    @Test
    public void aCancelledCameraLeavesNoPhoto() throws Exception {
        user("13900000312", "secret1").process0 = 1;
        LoginActivity activity = login("13900000312", "secret1");
        click(activity, R.id.launcher_profile_head);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.publish_discard).performClick();
        // The camera returns RESULT_CANCELED, so no crop request may follow.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.launcher_profile_nick, "Rider31");
        click(activity, R.id.confirm);
        TestSupport.waitFor(() -> top(activity) instanceof SelectSexFragment);
        // Passing the nickname step without a photo saves the photo as an empty string.
        assertEquals("", ProfileDetailDao.getInstance(activity).getUserData().photo);
    }

    @Test
    public void anEditedNicknameIsCheckedAgain() {
        user("13900000313", "secret1").process0 = 1;
        LoginActivity activity = login("13900000313", "secret1");
        type(activity, R.id.launcher_profile_nick, "Rider44");
        click(activity, R.id.confirm);
        TestSupport.waitFor(() -> top(activity) instanceof SelectSexFragment);
        // Goes back from the gender page to the profile page.
        activity.onBackPressed();

        // Taken44 becomes taken only after Rider44 passed, so the earlier pass must not let the
        // new name skip its own check.
        user("13900000314", "secret1").nickname = "Taken44";
        type(activity, R.id.launcher_profile_nick, "Taken44");
        assertEquals(activity.getString(R.string.user_nickname_check), clickForDialog(activity, R.id.confirm));
        assertTrue(top(activity) instanceof RegisterFillProfileFragment);
    }

    /** An emoji typed at the end past the nickname's weighted cap is taken back whole, not half of it. */
    @Test
    public void anEmojiPastTheNicknameCapIsTakenBackWhole() {
        user("13900000315", "secret1").process0 = 1;
        LoginActivity activity = login("13900000315", "secret1");
        EditText nick = (EditText) view(activity, R.id.launcher_profile_nick);
        nick.setText("abcdefghijabcdefgh");
        // Places the cursor at the end, where the insert happens.
        nick.setSelection(18);
        // The emoji is a surrogate pair of two UTF-16 chars; the text must return to exactly the
        // 18 original characters, so neither half may remain.
        nick.getText().insert(18, "\uD83D\uDE00");
        assertEquals("abcdefghijabcdefgh", nick.getText().toString());
    }
}
