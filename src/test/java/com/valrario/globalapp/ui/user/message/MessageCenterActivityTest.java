/*
 * Tests MessageCenterActivity, which hosts one centre fragment with two child tabs, notices (tag
 * notifyf) and warnings (tag warn), opened on the tab named by the from extra. Messages are seeded
 * through MessageApi on the test backend, the boolean argument choosing a warning when true. The
 * tests check paging of ten rows at a time, the unread-notice badge, opening a link found in a
 * notice through WebviewActivity, marking notices read, switching tabs by hiding rather than
 * removing, and that a recreated activity keeps a single centre with its two tabs.
 */
package com.valrario.globalapp.ui.user.message;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.transport.http.model.response.bike.device.MessageCenterBean;
import com.valrario.globalapp.ui.base.WebviewActivity;
import com.valrario.globalapp.ui.data.RideSeed;
import com.valrario.globalapp.ui.user.message.fragment.MessageCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import backend.MessageApi;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre as a notice's notification opens it. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    /**
     * Keeps only MessageCenterBean items, skipping any other items the adapter holds, so index 0
     * is the first message.
     */
    private static List<MessageCenterBean> rows(Fragment tab) {
        ListAdapter adapter = ((ListView) tab.getView().findViewById(R.id.listview)).getAdapter();
        List<MessageCenterBean> rows = new ArrayList<MessageCenterBean>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MessageCenterBean) rows.add((MessageCenterBean) adapter.getItem(i));
        }
        return rows;
    }

    @Test
    public void noticesAndWarningsListWithTheUnreadBadgeAndALinkOpensIt() {
        String me = RideSeed.login();
        State state = TestSupport.backend().state();
        MessageApi.add(state, me, true, "Your bike was moved", null);
        // One warning and twelve notices; the notice holding a link is added last and must show
        // first, so the list runs newest first.
        for (int i = 0; i < 11; i++) MessageApi.add(state, me, false, "Notice " + i, null);
        MessageApi.add(state, me, false, "New firmware: https://www.vendor.example/fw notes", null);

        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent().putExtra("from", MessageCenterFragment.NOTIFY)).setup().get();
        Fragment centre = activity.getSupportFragmentManager().findFragmentById(R.id.layout_body);
        // Only the first page of ten of the twelve notices is expected before the footer is used.
        TestSupport.waitFor(() -> centre.getChildFragmentManager().findFragmentByTag("notifyf") != null
                && rows(centre.getChildFragmentManager().findFragmentByTag("notifyf")).size() == 10);
        Fragment notices = centre.getChildFragmentManager().findFragmentByTag("notifyf");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unread_notify_image).getVisibility());
        assertEquals("New firmware: https://www.vendor.example/fw notes", rows(notices).get(0).getContent());

        ListView list = (ListView) notices.getView().findViewById(R.id.listview);
        // The position is offset by the header count because ListView positions include header
        // views; clicking the first notice must start WebviewActivity loading only the link cut
        // from the text, which ends at the following space.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
        assertEquals("https://www.vendor.example/fw", shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());

        // The second page brings all 12 notices, after which the backend must hold no unread
        // notice.
        notices.getView().findViewById(R.id.xlistview_footer_content).performClick();
        TestSupport.waitFor(() -> rows(notices).size() == 12);
        assertEquals(0, MessageApi.messages(state, me, false).stream().filter(m -> !m.read).count());

        // Switching to warnings creates the warn tab on demand, lists its single message and
        // leaves the notices tab hidden, not removed.
        activity.findViewById(R.id.warn_lyt).performClick();
        ShadowLooper.idleMainLooper();
        TestSupport.waitFor(() -> centre.getChildFragmentManager().findFragmentByTag("warn") != null
                && rows(centre.getChildFragmentManager().findFragmentByTag("warn")).size() == 1);
        assertEquals("Your bike was moved", rows(centre.getChildFragmentManager().findFragmentByTag("warn")).get(0).getContent());
        assertEquals(true, notices.isHidden());
    }

    /** The low-battery notification opens the warnings first; the notices tab then switches over. */
    @Test
    public void openedOnWarningsTheNoticesTabSwitches() {
        String me = RideSeed.login();
        MessageApi.add(TestSupport.backend().state(), me, true, "Battery low", null);
        MessageApi.add(TestSupport.backend().state(), me, false, "Welcome", null);
        // Opened on WARN, only the warnings tab is expected at first; the notices tab is created
        // when its button is clicked.
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent().putExtra("from", MessageCenterFragment.WARN)).setup().get();
        Fragment centre = activity.getSupportFragmentManager().findFragmentById(R.id.layout_body);
        TestSupport.waitFor(() -> centre.getChildFragmentManager().findFragmentByTag("warn") != null
                && rows(centre.getChildFragmentManager().findFragmentByTag("warn")).size() == 1);
        activity.findViewById(R.id.notify_lyt).performClick();
        TestSupport.waitFor(() -> centre.getChildFragmentManager().findFragmentByTag("notifyf") != null
                && rows(centre.getChildFragmentManager().findFragmentByTag("notifyf")).size() == 1);
        assertEquals("Welcome", rows(centre.getChildFragmentManager().findFragmentByTag("notifyf")).get(0).getContent());
        // The badge is still visible after the notices tab has listed its single unread row.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unread_notify_image).getVisibility());
    }

    /** After a rotation the centre is shown once with its two tabs; the badge still updates and the tabs still switch. */
    @Test
    public void afterARotationTheCentreIsShownOnceAndItsTabsStillWork() {
        String me = RideSeed.login();
        MessageApi.add(TestSupport.backend().state(), me, false, "Welcome", null);
        ActivityController<MessageCenterActivity> controller = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent().putExtra("from", MessageCenterFragment.NOTIFY)).setup();
        Fragment before = controller.get().getSupportFragmentManager().findFragmentById(R.id.layout_body);
        TestSupport.waitFor(() -> rows(before.getChildFragmentManager().findFragmentByTag("notifyf")).size() == 1);
        // A second unread notice is added after the first load and the warnings tab is shown, so
        // the badge seen after recreation must come from a fresh read of the backend.
        MessageApi.add(TestSupport.backend().state(), me, false, "Second", null);
        controller.get().findViewById(R.id.warn_lyt).performClick();
        ShadowLooper.idleMainLooper();

        controller.recreate();
        MessageCenterActivity activity = controller.get();
        Fragment centre = activity.getSupportFragmentManager().findFragmentById(R.id.layout_body);
        // The activity body must hold one view and the centre's content two, so neither the centre
        // nor its tabs are added twice after recreate.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_body)).getChildCount());
        assertEquals(2, ((ViewGroup) centre.getView().findViewById(R.id.content_lyt)).getChildCount());
        TestSupport.waitFor(() -> activity.findViewById(R.id.unread_notify_image).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.notify_lyt).performClick();
        ShadowLooper.idleMainLooper();
        // The notices button must still switch tabs after recreation, showing notices and hiding
        // warnings.
        assertTrue(centre.getChildFragmentManager().findFragmentByTag("notifyf").isVisible()
                && centre.getChildFragmentManager().findFragmentByTag("warn").isHidden());
    }
}
