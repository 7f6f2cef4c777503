/*
 * Exercises the customer-service chat end to end under Robolectric, plus the chat adapter's
 * picture binding. Two tests call a ComposeMessageAdapter subclass directly against pictures
 * registered on the test backend, checking what an ImageView holds while a newer load is pending.
 * The third walks from the home screen through settings and the FAQ page into the chat, sends a
 * message, and simulates a pushed reply by handing a type-715 JSON payload straight to
 * YunbaPushReceiver. It then leaves the chat so a second push raises the unread dot and a
 * notification, and reopens the app through that notification's intent. Helpers read the chat
 * list's adapter rows and the DAO's unread total, so assertions check both the screen and the
 * database.
 */
package com.valrario.globalapp.ui.user.chat.customer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.PersistenceManager;
import com.valrario.globalapp.persistence.db.chat.ChatMessage;
import com.valrario.globalapp.transport.yunba.YunbaPushReceiver;
import com.valrario.globalapp.ui.main.MainActivity;
import com.valrario.globalapp.ui.main.MainFragment;
import com.valrario.globalapp.ui.setting.fragment.ProblemFragment;
import com.valrario.globalapp.ui.user.UserInfoFragment;
import com.valrario.globalapp.ui.user.UserInfoFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import backend.ChatApi;
import io.yunba.android.manager.YunBaManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service chat, from the FAQ page, with replies pushed as type 715. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMessageFragmentTest {

    /**
     * The payload is built by string concatenation, so reply must not contain quotes or
     * backslashes or the JSON breaks; fromUid is fixed at 700 and toUid is the signed-in user,
     * while ptime is sent as a quoted string and ctime as a bare number, both the current time in
     * milliseconds.
     */
    private static void push(String me, String reply) {
        Intent intent = new Intent(YunBaManager.MESSAGE_RECEIVED_ACTION).putExtra(YunBaManager.MQTT_MSG,
                "{\"type\":\"715\",\"ptime\":\"" + System.currentTimeMillis() + "\",\"oneChat\":{\"fromUid\":\"700\",\"toUid\":\""
                        + me + "\",\"content\":\"" + reply + "\",\"ctime\":" + System.currentTimeMillis() + "}}");
        // Calling onReceive directly runs the receiver synchronously on the test thread; idling
        // the main looper afterwards lets anything it posted to the main thread run before the
        // caller inspects the screen.
        new YunbaPushReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Copies every adapter item of the message list in display order and casts each to
     * ChatMessage, so it relies on the list holding only ChatMessage items and on the fragment's
     * view already existing.
     */
    private static List<ChatMessage> rows(Fragment chat) {
        ListAdapter adapter = ((ListView) chat.getView().findViewById(R.id.message_list)).getAdapter();
        List<ChatMessage> rows = new ArrayList<ChatMessage>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add((ChatMessage) adapter.getItem(i));
        return rows;
    }

    private static int unread(String me) {
        // The user id is parsed as a Long for the DAO, so a non-numeric id throws
        // NumberFormatException here.
        return PersistenceManager.getInstance().getChatDao().getTotalUnreadCount(Long.valueOf(me));
    }

    /** Binds pictures to a row's view as the chat rows do. */
    static class Rows extends ComposeMessageAdapter {
        Rows() {
            // The second constructor argument is null, so the tests only call the two binders
            // below and never anything that would read it.
            super(RuntimeEnvironment.getApplication(), null);
        }

        void photo(String url, ImageView view) {
            setChatPhoto(url, view);
        }

        void head(String url, ImageView view) {
            setHeader(url, view, null, null);
        }
    }

    /**
     * Registers the decoded bytes as an image/png upload under name and returns the URL the
     * backend serves it at, so binding goes through the real image loader.
     */
    private static String picture(String name) throws Exception {
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        TestSupport.backend().state().addUpload(name, "image/png", png);
        return TestSupport.backend().baseUrl() + "/upload/files/" + name;
    }

    @Test
    public void aRecycledRowDropsThePreviousPhotoWhileTheNextLoads() throws Exception {
        Rows rows = new Rows();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        String a = picture("chatA.png");
        rows.photo(a, view);
        // The view's tag equal to the URL is taken as the sign that picture A finished loading.
        TestSupport.waitFor(() -> a.equals(view.getTag()));
        assertNotNull(view.getDrawable());

        // Rebinding the same view to a file that was never registered must clear the drawable and
        // the tag at once, before that load ends, so a recycled row never keeps showing the
        // previous photo.
        rows.photo(TestSupport.backend().baseUrl() + "/upload/files/none.png", view);
        assertNull(view.getDrawable());
        assertNull(view.getTag());
    }

    @Test
    public void aRowBoundBackToItsHeadBeforeAnotherLoadsKeepsItsOwn() throws Exception {
        Rows rows = new Rows();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        String a = picture("headA.png");
        String b = picture("headB.png");
        rows.head(a, view);
        TestSupport.waitFor(() -> a.equals(view.getTag()));

        // Binds B and then A again with no wait in between; the wait below ends once no load whose
        // URI starts with B is still pending for the view.
        rows.head(b, view);
        rows.head(a, view);
        TestSupport.waitFor(() -> {
            String loading = ImageLoader.getInstance().getLoadingUriForView(view);
            return loading == null || !loading.startsWith(b);
        });
        // The tag must still be A, so a superseded B load cannot overwrite the head the row was
        // last bound to.
        assertEquals(a, view.getTag());
    }

    @Test
    public void customerServiceFromTheFaqSendsAndReceivesAndFeedsTheUnreadDot() {
        MainActivity main = UserInfoFragmentTest.home("13600000003", "Rider Three");
        String me = UserSession.getInstance().getUserId();
        // The four clicks go user centre, settings, FAQ, then the title bar's right button, which
        // must open the chat.
        UserInfoFragmentTest.click(main, R.id.usercenter_lyt);
        UserInfoFragmentTest.click(main, R.id.setting_fragment);
        UserInfoFragmentTest.click(main, R.id.setting_problem_layout);
        assertTrue(UserInfoFragmentTest.top(main) instanceof ProblemFragment);
        UserInfoFragmentTest.click(main, R.id.top_title_right_layout);
        Fragment chat = UserInfoFragmentTest.top(main);
        assertTrue(chat instanceof ComposeMessageFragment);

        ((TextView) chat.getView().findViewById(R.id.compose_message)).setText("My bike won't lock");
        UserInfoFragmentTest.click(main, R.id.message_send);
        // Non-empty text must yield exactly one row that reaches STATUS_SENT and one backend
        // ticket with the same text.
        TestSupport.waitFor(() -> rows(chat).size() == 1 && rows(chat).get(0).getStatus() == ChatMessage.STATUS_SENT);
        assertEquals("[My bike won't lock]", ChatApi.tickets(TestSupport.backend().state(), me).toString());
        ((TextView) chat.getView().findViewById(R.id.compose_message)).setText("   ");
        UserInfoFragmentTest.click(main, R.id.message_send);
        assertEquals(1, rows(chat).size());
        assertEquals(1, ChatApi.tickets(TestSupport.backend().state(), me).size());

        push(me, "We will call you");
        TestSupport.waitFor(() -> rows(chat).size() == 2);
        assertEquals("We will call you", rows(chat).get(1).getContent());
        assertEquals(ChatMessage.TYPE_RECEIVED, rows(chat).get(1).getType());
        // With the chat open the pushed reply is appended as a received row and the unread total
        // stays 0.
        assertEquals(0, unread(me));

        // Four back presses unwind chat, FAQ, settings and user centre; idling after each lets the
        // fragment transactions complete.
        for (int i = 0; i < 4; i++) {
            main.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(UserInfoFragmentTest.top(main) instanceof MainFragment);
        push(me, "Are you there?");
        TestSupport.waitFor(() -> main.findViewById(R.id.unread_image).getVisibility() == View.VISIBLE);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the chat closed the same push must show the unread dot and post a notification with
        // id 715, the push type, whose intent carries only FLAG_ACTIVITY_REORDER_TO_FRONT.
        Notification note = shadowOf(nm).getNotification(715);
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, open.getFlags());

        // Starting MainActivity from that saved intent must rebuild the stack as main, user info,
        // chat, with the second reply as row index 2 after the sent message and the first reply.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup();
        MainActivity reopened = controller.get();
        ShadowLooper.idleMainLooper();
        List<Fragment> stack = reopened.getSupportFragmentManager().getFragments();
        assertTrue(stack.get(0) instanceof MainFragment && stack.get(1) instanceof UserInfoFragment);
        Fragment again = UserInfoFragmentTest.top(reopened);
        assertTrue(again instanceof ComposeMessageFragment);
        assertEquals("Are you there?", rows(again).get(2).getContent());
        // The reopened chat must bring the unread total to 0 and hide the dot; destroying the
        // activity must clear the session's chat-open flag.
        TestSupport.waitFor(() -> unread(me) == 0 && reopened.findViewById(R.id.unread_image).getVisibility() != View.VISIBLE);
        controller.pause().stop().destroy();
        assertTrue(!UserSession.isChatOpen);
    }
}
