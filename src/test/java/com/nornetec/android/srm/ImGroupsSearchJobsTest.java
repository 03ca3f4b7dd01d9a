/*
 * Robolectric tests that drive the IM kit's group, search, member and contact screens through
 * their views and check both what the screens show and what the IM server returned by
 * ImStandIn.start() records. Before each test, startApp seeds the server with three agents and two
 * groups, then opens the web activity and logs in; after it, destroy tears down every activity
 * made through build and logs out. Tests reach each screen by taking the next started intent from
 * a shadow, building that activity with build, and polling with waitFor until fragments, texts or
 * server state appear. The static helpers withText, all and shown walk view trees depth-first to
 * find views by text or id, because several fragments can hold views with the same id.
 */
package com.nornetec.android.srm;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.BaseChatHolder;
import com.ctrip.implus.kit.extend.ChatExtendHolderFactory;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.WorkTimeModel;
import com.ctrip.implus.kit.presenter.GroupChatPresenter;
import com.ctrip.implus.kit.view.activity.InviteMemberActivity;
import com.ctrip.implus.kit.view.activity.SearchActivity;
import com.ctrip.implus.kit.view.activity.SearchDetailActivity;
import com.ctrip.implus.kit.view.activity.SearchSpecificActivity;
import com.ctrip.implus.kit.view.fragment.ConTabFragment;
import com.ctrip.implus.kit.view.fragment.DeleteMemberFragment;
import com.ctrip.implus.kit.view.fragment.GroupChatFragment;
import com.ctrip.implus.kit.view.fragment.GroupConListFragment;
import com.ctrip.implus.kit.view.fragment.GroupConSettingFragment;
import com.ctrip.implus.kit.view.fragment.NameEditFragment;
import com.ctrip.implus.kit.view.fragment.ShareListFragment;
import com.ctrip.implus.kit.view.fragment.SingleConSettingFragment;
import com.ctrip.implus.kit.view.fragment.TransferOwnerFragment;
import com.ctrip.implus.kit.view.widget.ImkitSwitch;
import com.ctrip.implus.kit.view.widget.dialog.WorkScheduleShowDialog;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.vendor.IMPlusVendor;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;
import com.ctrip.implus.vendor.view.activity.VendorConActivity;
import com.ctrip.standin.ImStandIn;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.db.entity.UserInfo;
import ctrip.android.imlib.sdk.group.IMGroupService;
import ctrip.android.imlib.sdk.model.IMGroupMember;
import ctrip.android.imlib.sdk.user.IMUserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.nornetec.android.srm.ImJobsTest.find;
import static com.nornetec.android.srm.ImJobsTest.item;
import static com.nornetec.android.srm.ImJobsTest.tapConversation;
import static com.nornetec.android.srm.ImJobsTest.texts;
import static com.nornetec.android.srm.ImJobsTest.waitFor;
import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group settings, members, invites, remarks, search and the kit's public start calls from the
 * app's start (bridge initArouseSessionViewIM), against the IM stand-in: agent1 is driven through
 * the app; agent2 shares its group; agent3 sits in a skill group the invite page lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ImGroupsSearchJobsTest {
    /** A fresh user per test: the IM SDK keeps its first context (and database name) for the JVM. */
    private static int runs;
    /**
     * Built from the static runs counter in startApp, so the first test in the JVM logs in as
     * agent1g1 and the next as agent1g2; runs lives on the class, so it keeps counting across the
     * fresh instance JUnit makes for each test.
     */
    private String me;
    /**
     * Queried by the tests for what reached the server: stars, owners, members, remarks, notes,
     * message bodies and senders, and groups by type.
     */
    private ImStandIn im;
    /**
     * The page opened at start; openHome and the public start calls read the next started intent
     * from its shadow.
     */
    private WebActivity web;
    /**
     * Id of "Order 1001", where me is listed first; the tests expect me to be able to transfer,
     * invite and remove here.
     */
    private String group;
    /**
     * Id of "Order 2002", where agent2 is listed first; the owner-rule test and the forward test
     * use it.
     */
    private String other;
    /**
     * Every controller made by build, in the order built, so destroy can tear each one down.
     */
    private final java.util.List<ActivityController<?>> built = new java.util.ArrayList<>();

    /**
     * The server's agents, groups and messages are set up before the page opens and logs in, so
     * both groups are already there when a test opens the IM home.
     */
    @Before
    public void startApp() throws Exception {
        // Run with -Dim.log=true to send Robolectric's log output to standard out.
        if (Boolean.getBoolean("im.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        im = ImStandIn.start();
        me = "agent1g" + (++runs);
        // agent3 is the only agent in a skill group ("Front Desk"); agent2 is in none, which the
        // invite search relies on when it finds agent2 only by name.
        im.addAgent(me, "t1", "Agent One").addAgent("agent2", "t2", "Agent Two").addAgent("agent3", "t3", "Agent Three")
                .inSkillGroup("agent3", 7, "Front Desk");
        // Two members, me and agent2, which is why the settings tests expect a member count of 2.
        group = im.addGroup("Order 1001", 1, "B2C", me, "agent2");
        im.addMessage(group, "agent2", 0, "is the room ready?");
        other = im.addGroup("Order 2002", 1, "B2C", "agent2", me); // agent2 owns it
        im.addMessage(other, "agent2", 0, "second order");

        // Host setup, then the page, then the login: imLogin needs the opened web activity.
        WebTestSupport.imHost();
        web = open("http://srm.service.example/srm_hy/html/main.html");
        WebTestSupport.imLogin(web, me, "t1");
    }

    /**
     * Tears down in build order, then logs out, so no activity from one test is still alive when
     * the next test logs in as a new user.
     */
    @After
    public void destroy() throws Exception {
        // pause().stop() throws for an activity that already finished itself; the catch lets
        // destroy() still run for it and for every later controller.
        for (ActivityController<?> controller : built) {
            try {
                controller.pause().stop();
            } catch (RuntimeException finished) {
                // an activity that finished itself is past these steps
            }
            controller.destroy();
        }
        WebTestSupport.imLogout(web, im, me);
    }

    /** The chat's members option opens the settings: star, member count, transfer owner, exit. */
    @Test
    public void groupSettingsStarTransferAndExit() throws Exception {
        FragmentActivity chat = openGroupChat();
        GroupConSettingFragment settings = openSettings(chat);
        View view = settings.getView();
        // The template may use %d or %s for the count, so both are replaced with 2; either form
        // then yields the same expected line.
        assertTrue("the member count", waitFor(() -> texts(view).contains(i18n(R.string.key_implus_total_members).replace("%d", "2")
                .replace("%s", "2"))));

        // The click alone is not enough: the test waits for the server to record the star, then
        // checks that the switch shows it.
        view.findViewById(R.id.switch_open_star).performClick();
        assertTrue("starred on the server", waitFor(() -> im.starred(me, group)));
        assertTrue(((ImkitSwitch) view.findViewById(R.id.switch_open_star)).isChecked());

        // Transfer is offered because me owns this group; the owner-rule test checks the same tap
        // from a non-owner.
        view.findViewById(R.id.rl_transfer_owner).performClick();
        TransferOwnerFragment transfer = waitForFragment(chat, TransferOwnerFragment.class);
        assertTrue("agent2 is offered", waitFor(() -> item(transfer.getView(), "Agent Two") != null));
        item(transfer.getView(), "Agent Two").findViewById(R.id.rl_item_view).performClick();
        transfer.getView().findViewById(R.id.tv_confirm).performClick();
        // The new owner is read back from the server, not from the screen.
        assertTrue("the server hands the group to agent2", waitFor(() -> "agent2".equals(im.owner(group))));
        assertTrue("the transfer screen closes", waitFor(() -> !transfer.isAdded()));

        // Exit asks first; clickDialogButton finds the confirm button by its translated label
        // inside a DialogFragment.
        view.findViewById(R.id.tv_exit_group).performClick();
        clickDialogButton(chat, i18n(R.string.key_implus_exit));
        // Waits for the group's status on the server to become 4 after the exit.
        assertTrue("the conversation is finished on the server", waitFor(() -> im.status(group) == 4));
        assertTrue("the settings close", waitFor(() -> !settings.isAdded()));
        // Looked up once; the lambda below then polls the same view's visibility until it turns
        // GONE.
        View menu = chat.getWindow().getDecorView().findViewById(R.id.ll_menu_content);
        assertTrue("the chat shows it finished: its options go", waitFor(() -> menu.getVisibility() == View.GONE));
    }

    /**
     * The star switch also follows a slow sideways drag: a drag towards the state it already
     * has changes nothing, a drag to the other side stars the chat on the server.
     */
    @Test
    public void groupSettingsStarByDragging() throws Exception {
        FragmentActivity chat = openGroupChat();
        GroupConSettingFragment settings = openSettings(chat);
        View view = settings.getView();
        assertTrue(waitFor(() -> texts(view).contains(i18n(R.string.key_implus_total_members).replace("%d", "2")
                .replace("%s", "2"))));
        ImkitSwitch star = (ImkitSwitch) view.findViewById(R.id.switch_open_star);
        // The switch starts off, so dragging left should change nothing and dragging right should
        // star.
        assertFalse(star.isChecked());

        // With the coordinates in drag, 40 to 10 moves left through 25 to 10.
        drag(star, 40, 10); // to the left, where it already is
        // The condition never holds, so this just waits out the given limit, leaving time for any
        // late server call before the test asserts that nothing happened.
        waitFor(() -> false, 1000);
        assertFalse("no star from a drag to the off side", im.starred(me, group));
        assertFalse(star.isChecked());

        // 10 to 40 moves right through 25 to 40, towards the checked side.
        drag(star, 10, 40);
        assertTrue("starred on the server", waitFor(() -> im.starred(me, group)));
        assertTrue(waitFor(() -> star.isChecked()));
    }

    /** A slow drag: the finger rests before it lifts, so the lift is no fling. */
    private static void drag(View v, float fromX, float toX) {
        // All four events share down time t; their event times are t, t+50, t+100 and t+2000, so
        // the lift comes 1900 ms after the last move and carries almost no speed.
        long t = android.os.SystemClock.uptimeMillis();
        // Any y inside the switch will do; only x changes.
        float y = 5;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, y, 0));
        // The middle move goes to the midpoint, e.g. 25 for a drag from 40 to 10, so the switch
        // sees a gradual slide rather than a jump.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, toX, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * The invite tile lists agents by skill group; a candidate's work status shows its
     * schedule (getAgentWorkingSchedule); the pick is invited. The delete tile removes a member.
     */
    @Test
    public void inviteBySkillGroupAndRemoveAMember() throws Exception {
        // A LinkedHashMap keeps keys in insertion order for the server's schedule; mon gets two
        // ranges and sat gets one, and the dialog text asserted below follows from these values.
        java.util.Map<String, Object> week = new java.util.LinkedHashMap<>();
        week.put("timeZone", "UTC+08:00");
        week.put("mon", java.util.Arrays.asList("09:00-12:00", "13:00-18:00"));
        week.put("sat", java.util.Arrays.asList("10:00-16:00"));
        week.put("workdays", java.util.Arrays.asList("2027-01-03"));
        week.put("offdays", java.util.Arrays.asList("2027-01-01", "2027-01-04"));
        // Set before the chat opens, so the schedule is on the server when the invite page asks
        // for agent3's work status.
        im.schedule("agent3", week);
        FragmentActivity chat = openGroupChat();
        GroupConSettingFragment settings = openSettings(chat);
        RecyclerView grid = (RecyclerView) settings.getView().findViewById(R.id.gv_members);
        assertTrue(waitFor(() -> item(grid, i18n(R.string.key_implus_invite)) != null));
        // One-element arrays let the callback lambdas set a flag or result the test then polls.
        boolean[] fetched = new boolean[1];
        // Fetches the active members first so the SDK's local member list is filled in before the
        // two reads below.
        IMSDK.getService(IMGroupService.class).fetchGroupActiveMembers(group, 10, (code, members, e) -> fetched[0] = true);
        assertTrue(waitFor(() -> fetched[0]));
        // With false the current account is left out, leaving only agent2; with true me is in the
        // list.
        assertEquals("the SDK's local members, without the current account when asked so", Arrays.asList("agent2"),
                memberIds(IMSDK.getService(IMGroupService.class).allMembersInGroup(group, false)));
        assertTrue(memberIds(IMSDK.getService(IMGroupService.class).allMembersInGroup(group, true)).contains(me));
        // The invite tile starts an activity rather than a fragment, so its intent is read from
        // the chat's shadow.
        item(grid, i18n(R.string.key_implus_invite)).findViewById(R.id.rl_item_view).performClick();

        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(InviteMemberActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity invite = build(InviteMemberActivity.class, next);
        View root = invite.getWindow().getDecorView();
        assertTrue("the skill groups are listed", waitFor(() -> texts(root).contains("Front Desk")));
        // Tapping the skill group row lists its agents; the wait also checks that agent3's row is
        // shown, not just present in the tree.
        item(root, "Front Desk").performClick();
        assertTrue("the group's agents are listed", waitFor(() -> item(root, "Agent Three") != null && item(root, "Agent Three").isShown()));
        // shown() is used because several fragments on this page can hold a view with this id.
        shown(item(root, "Agent Three"), R.id.ll_work_status_container).performClick();
        assertTrue("agent3's schedule opens", waitFor(() -> ShadowDialog.getLatestDialog() instanceof WorkScheduleShowDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        android.app.Dialog schedule = ShadowDialog.getLatestDialog();
        assertEquals("Agent Three" + i18n(R.string.key_implus_working_time), shownText(schedule, R.id.tv_agent_name));
        // WEEK_NAME index 0 labels mon and index 5 labels sat. Each day line is the label, then
        // its ranges, then the time zone, all three spaces apart; days are separated by a blank
        // line.
        assertEquals(WorkTimeModel.WEEK_NAME.get(0) + "   09:00-12:00   13:00-18:00   UTC+08:00\n\n"
                + WorkTimeModel.WEEK_NAME.get(5) + "   10:00-16:00   UTC+08:00", shownText(schedule, R.id.tv_work_time_show));
        // Dates are grouped by year: the year, a full-width colon, then each month-day three
        // spaces apart, so both off days of the one year share a single line.
        assertEquals("2027 ：   01-03", shownText(schedule, R.id.tv_work_date_show));
        assertEquals("2027 ：   01-01   01-04", shownText(schedule, R.id.tv_off_date_show));
        // Back closes the schedule dialog before the search is used.
        schedule.onBackPressed();
        assertTrue(waitFor(() -> !schedule.isShowing()));
        shown(root, R.id.iv_invite_search).performClick();
        ((TextView) shown(root, R.id.et_search)).setText("Two");
        assertTrue("the search finds agent2 (in no skill group)", waitFor(() -> item(root, "Agent Two") != null && item(root, "Agent Two").isShown()));
        ((TextView) shown(root, R.id.et_search)).setText("");
        assertTrue("back to the group's agents", waitFor(() -> item(root, "Agent Three") != null && item(root, "Agent Three").isShown()
                && item(root, "Agent Two") == null));
        // Selects agent3, then confirms; the server must list agent3 as a member before the page
        // closes.
        item(root, "Agent Three").findViewById(R.id.rl_item_view).performClick();
        shown(root, R.id.tv_selected_confirm).performClick();
        assertTrue("agent3 joins on the server", waitFor(() -> im.members(group).contains("agent3")));
        // A method reference works as the poll condition because isFinishing takes no arguments
        // and returns a boolean.
        assertTrue("the invite page closes", waitFor(invite::isFinishing));

        // The settings grid, still held from before the invite, refreshes to show the new member.
        assertTrue("the grid shows agent3", waitFor(() -> item(grid, "Agent Three") != null));
        // The delete tile opens a fragment in the chat, unlike the invite tile.
        item(grid, i18n(R.string.key_implus_delete)).findViewById(R.id.rl_item_view).performClick();
        DeleteMemberFragment delete = waitForFragment(chat, DeleteMemberFragment.class);
        assertTrue(waitFor(() -> item(delete.getView(), "Agent Two") != null));
        item(delete.getView(), "Agent Two").findViewById(R.id.rl_item_view).performClick();
        delete.getView().findViewById(R.id.tv_confirm).performClick();
        assertTrue("agent2 leaves on the server", waitFor(() -> !im.members(group).contains("agent2")));
        assertTrue("and the grid", waitFor(() -> item(grid, "Agent Two") == null));
        // Removing agent2 leaves the member just invited in place.
        assertTrue(im.members(group).contains("agent3"));
    }


    /**
     * Maps members to their user ids in list order; an empty list gives an empty list.
     */
    private static List<String> memberIds(List<IMGroupMember> members) {
        List<String> ids = new ArrayList<>();
        for (IMGroupMember member : members) {
            ids.add(member.getUserId());
        }
        return ids;
    }

    /**
     * The group list's search finds a chat by its text, lists all hits, and opens the message
     * in its history, though newer messages follow it.
     */
    @Test
    public void searchByChatTextDownToTheMessage() throws Exception {
        // Added after "is the room ready?", so the history opened from the search hit must show
        // the hit together with a newer message.
        im.addMessage(group, "agent2", 0, "taxi at nine");
        FragmentActivity search = openSearch();
        View root = search.getWindow().getDecorView();
        TextView box = (TextView) root.findViewById(R.id.et_search_box);
        box.setText("room");
        // setText alone does not search; the search action is sent as if the keyboard's search key
        // were pressed.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView chats = (RecyclerView) root.findViewById(R.id.rv_chat_list);
        assertTrue("the chat hit is listed with its message", waitFor(() -> texts(chats).contains("is the room ready?")));

        // Opens the full list of chat hits, which the search page starts through the application
        // context, so startNext reads from the application's shadow.
        root.findViewById(R.id.ll_chat_all).performClick();
        FragmentActivity specific = startNext(SearchSpecificActivity.class);
        View list = specific.getWindow().getDecorView().findViewById(R.id.crv_search_result);
        assertTrue("all chat hits " + texts(list), waitFor(() -> item(list, "is the room ready?") != null));
        item(list, "is the room ready?").performClick();
        FragmentActivity detail = startNext(SearchDetailActivity.class);
        View history = detail.getWindow().getDecorView().findViewById(R.id.rv_chat);
        assertTrue("the message in its history", waitFor(() -> texts(history).contains("is the room ready?")
                && texts(history).contains("taxi at nine")));
    }

    /** A second search without hits leaves only the no-result message, not the first one's rows. */
    @Test
    public void searchWithoutHitsAfterASearchWithHits() throws Exception {
        // Uses the same first search as the test above, so that its rows are showing before the
        // second search.
        FragmentActivity search = openSearch();
        View root = search.getWindow().getDecorView();
        TextView box = (TextView) root.findViewById(R.id.et_search_box);
        box.setText("room");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView chats = (RecyclerView) root.findViewById(R.id.rv_chat_list);
        assertTrue(waitFor(() -> texts(chats).contains("is the room ready?") && chats.isShown()));

        box.setText("no such words");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String none = i18n(R.string.key_implus_search_no_result);
        // The no-result text is found by its translated string and must be on screen.
        assertTrue("the no-result message", waitFor(() -> withText(root, none) != null && withText(root, none).isShown()));
        // The chat list from the first search must be hidden, not just left with stale rows.
        assertFalse("the first search's hits are gone", chats.isShown());
    }

    /**
     * A member's avatar opens the member card; the remark set there reaches the server and
     * names the sender in the chat. startChat (as a caller of the kit makes it, with the id in
     * upper case) opens the single chat, whose settings show the remark.
     */
    @Test
    public void memberCardRemarkAndSingleChatSettings() throws Exception {
        FragmentActivity chat = openGroupChat();
        RecyclerView messages = (RecyclerView) chat.getWindow().getDecorView().findViewById(R.id.rv_chat);
        assertTrue(waitFor(() -> item(messages, "is the room ready?") != null && texts(messages).contains("Agent Two")));
        // Taps the avatar in the row that holds agent2's message, which opens the member card
        // dialog.
        item(messages, "is the room ready?").findViewById(R.id.chat_image).performClick();
        assertTrue("the member card", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        android.app.Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(texts(card.getWindow().getDecorView()).contains("Agent Two"));
        // The card's set-remark row opens the name editor as a fragment in the chat.
        card.findViewById(R.id.lv_set_remark).performClick();
        NameEditFragment edit = waitForFragment(chat, NameEditFragment.class);
        ((TextView) edit.getView().findViewById(R.id.nick_name_input)).setText("Li at the desk");
        // The right menu item saves; the test waits for the server to store the remark, then for
        // the chat to show it as the sender's name.
        edit.getView().findViewById(R.id.tv_menu_right).performClick();
        assertTrue("the remark reaches the server", waitFor(() -> "Li at the desk".equals(im.remark(me, "agent2"))));
        assertTrue("the sender is shown by the remark", waitFor(() -> texts(messages).contains("Li at the desk")));

        // The id is passed in upper case, as a caller might send it; the single chat's settings
        // must still show the remark saved for agent2.
        IMPlusVendor.getInstance().startChat(chat, "AGENT2");
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(VendorChatActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity single = build(VendorChatActivity.class, next);
        ViewGroup menu = (ViewGroup) single.getWindow().getDecorView().findViewById(R.id.ll_menu_content);
        assertTrue(waitFor(() -> menu.getChildCount() > 0));
        // As in openSettings, the last option icon opens the chat's settings, here
        // SingleConSettingFragment.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        SingleConSettingFragment settings = waitForFragment(single, SingleConSettingFragment.class);
        assertTrue("the single chat's settings show the remark", waitFor(() ->
                "Li at the desk".equals(String.valueOf(((TextView) settings.getView().findViewById(R.id.tv_user_name)).getText()))));
    }


    /**
     * The kit's public calls as its caller makes them. registerCustomMsg: a custom message
     * with the registered action is shown by the caller's holder. startGroupChat opens a known group;
     * startGroupChatB2C/B2O/B2B start conversations on the server (startChatB2C, createChatB2O,
     * createChatB2B) and open them ready to chat.
     */
    @Test
    public void publicStartCallsAndARegisteredCustomMessage() throws Exception {
        // The factory returns a RoomCardHolder only for CustomMessage and null for any other type;
        // the message action is CBZ99.
        IMPlusVendor.getInstance().registerCustomMsg("CBZ99", CustomMessage.class, (ChatExtendHolderFactory<CustomMessage>) (type, isMe) -> type == CustomMessage.class ? new RoomCardHolder() : null);
        // Waits until the server sees me online before making the start calls.
        assertTrue(waitFor(() -> im.online(me)));

        // Every public start call is made from web, so startNextFrom reads the next intent from
        // web's shadow.
        IMPlusVendor.getInstance().startGroupChat(web, group);
        FragmentActivity chat = startNextFrom(web, VendorChatActivity.class);
        RecyclerView messages = (RecyclerView) chat.getWindow().getDecorView().findViewById(R.id.rv_chat);
        assertTrue("startGroupChat shows the group's history", waitFor(() -> texts(messages).contains("is the room ready?")));
        // The body is JSON with action CBZ99 and title "Room 12", so RoomCardHolder shows "room
        // card: Room 12".
        im.send("agent2", group, 7, "{\"action\":\"CBZ99\",\"title\":\"Room 12\"}");
        assertTrue("the registered holder shows the custom message", waitFor(() -> texts(messages).contains("room card: Room 12")));

        // guest1 must exist on the server before the B2C start call names it.
        im.addAgent("guest1", "tg", "Guest One");
        IMPlusVendor.getInstance().startGroupChatB2C(web, "v1", "guest1", "s-guest1", "1", "th1", null, "hello", null);
        FragmentActivity b2c = startNextFrom(web, VendorChatActivity.class);
        // guestGroup returns null until the server has a B2C group of me that contains guest1.
        assertTrue("startChatB2C made a group with the guest", waitFor(() -> guestGroup() != null));
        assertEquals("the caller's session id reaches the server", "s-guest1", im.sessionId(guestGroup()));
        View root = b2c.getWindow().getDecorView();
        ViewGroup menu = (ViewGroup) root.findViewById(R.id.ll_menu_content);
        // An options menu with children is taken as the sign that the chat is ready for input.
        assertTrue("the B2C chat is ready", waitFor(() -> menu.getChildCount() > 0));
        ((TextView) root.findViewById(R.id.chat_input)).setText("welcome, guest");
        // Sends through the chat's own input and button, then checks the body on the server.
        root.findViewById(R.id.ifv_send_message).performClick();
        assertTrue("text reaches the new group", waitFor(() -> im.bodies(guestGroup()).contains("welcome, guest")));

        IMPlusVendor.getInstance().startGroupChatB2O(web, me, "1", "th2", "ORD77", "Refund 77", "p1", null);
        FragmentActivity b2o = startNextFrom(web, VendorChatActivity.class);
        // Exactly one B2O group, since none existed before this call; the same holds for B2B
        // below.
        assertTrue("createChatB2O", waitFor(() -> im.groupsOf(me, "B2O").size() == 1));
        assertEquals("Refund 77", im.title(im.groupsOf(me, "B2O").get(0)));
        ViewGroup b2oMenu = (ViewGroup) b2o.getWindow().getDecorView().findViewById(R.id.ll_menu_content);
        assertTrue("the B2O chat is ready", waitFor(() -> b2oMenu.getChildCount() > 0));

        IMPlusVendor.getInstance().startGroupChatB2B(web, me, "1", "th3", "1", "Supplier 5", "p1", null);
        FragmentActivity b2b = startNextFrom(web, VendorChatActivity.class);
        assertTrue("createChatB2B", waitFor(() -> im.groupsOf(me, "B2B").size() == 1));
        assertEquals("Supplier 5", im.title(im.groupsOf(me, "B2B").get(0)));
        ViewGroup b2bMenu = (ViewGroup) b2b.getWindow().getDecorView().findViewById(R.id.ll_menu_content);
        assertTrue("the B2B chat is ready", waitFor(() -> b2bMenu.getChildCount() > 0));
    }

    /**
     * Returns the first of me's B2C groups that has guest1 as a member, or null when none does
     * yet, so waitFor can poll it.
     */
    private String guestGroup() {
        for (String g : im.groupsOf(me, "B2C")) {
            if (im.members(g).contains("guest1")) {
                return g;
            }
        }
        return null;
    }

    /** A caller's holder for its custom message (action CBZ99): it shows the card's title. */
    static final class RoomCardHolder extends BaseChatHolder<CustomMessage> {
        /**
         * The itemView is a bare TextView made from the application context; setData writes the
         * card text into it.
         */
        RoomCardHolder() {
            super(new TextView(RuntimeEnvironment.getApplication()));
        }

        /**
         * Reads the title from the message content parsed as JSON; optString gives an empty title
         * when the key is missing, and content that fails to parse as JSON shows "room card?".
         */
        @Override
        public void setData(com.ctrip.implus.lib.model.message.Message message, CustomMessage content,
                            com.ctrip.implus.lib.model.Conversation conversation, java.util.List<com.ctrip.implus.lib.model.GroupMember> members) {
            try {
                ((TextView) itemView).setText("room card: " + new org.json.JSONObject(content.getContent()).optString("title"));
            } catch (org.json.JSONException e) {
                ((TextView) itemView).setText("room card?");
            }
        }
    }


    /** A message's long-press menu forwards it; the share list picks another conversation, where it is sent. */
    @Test
    public void forwardAMessageToAnotherConversation() throws Exception {
        FragmentActivity chat = openGroupChat();
        RecyclerView messages = (RecyclerView) chat.getWindow().getDecorView().findViewById(R.id.rv_chat);
        assertTrue(waitFor(() -> withText(messages, "is the room ready?") != null));
        // The long-press menu is a PopupWindow, found as the latest popup through the
        // application's shadow.
        withText(messages, "is the room ready?").performLongClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the message menu", menu);
        // The forward item is found by its translated label in the popup's content.
        withText(menu.getContentView(), i18n(R.string.key_implus_forward)).performClick();

        ShareListFragment share = waitForFragment(chat, ShareListFragment.class);
        assertTrue("the other conversation is offered", waitFor(() -> item(share.getView(), "Order 2002") != null));
        // Picking the conversation asks for confirmation; the send button is in a DialogFragment.
        item(share.getView(), "Order 2002").performClick();
        clickDialogButton(chat, i18n(R.string.key_implus_send));
        assertTrue("sent to the other conversation", waitFor(() -> im.bodies(other).contains("is the room ready?")));
        // The last sender in the other conversation must be me, so the message was resent by me,
        // not copied with agent2 as sender.
        assertEquals(me, im.senders(other).get(im.senders(other).size() - 1));
    }


    /** The group chat's presenter invites a platform agent (startChatC2O), as its caller would; the chat tells so. */
    @Test
    public void inviteAPlatformAgent() throws Exception {
        FragmentActivity chat = openGroupChat();
        RecyclerView messages = (RecyclerView) chat.getWindow().getDecorView().findViewById(R.id.rv_chat);
        assertTrue(waitFor(() -> texts(messages).contains("is the room ready?")));
        GroupChatFragment fragment = find(chat.getSupportFragmentManager(), GroupChatFragment.class);
        // getDeclaredField with setAccessible reads the presenter and the conversation straight
        // from the fragment's base classes, whatever their access.
        java.lang.reflect.Field presenterField = com.ctrip.implus.kit.view.fragment.MVPBaseFragment.class.getDeclaredField("mPresenter");
        presenterField.setAccessible(true);
        java.lang.reflect.Field conversationField = com.ctrip.implus.kit.view.fragment.BaseChatFragment.class.getDeclaredField("conversation");
        conversationField.setAccessible(true);
        com.ctrip.implus.lib.model.Conversation conversation = (com.ctrip.implus.lib.model.Conversation) conversationField.get(fragment);
        // The request carries the conversation's own biz type, session and thread ids, with me as
        // the customer and VENDOR as initiator.
        StartChatC2ORequestParam param = new StartChatC2ORequestParam();
        param.setCustomerUid(me);
        param.setServiceType(conversation.getBizType());
        param.setSessionId(conversation.getSessionId());
        param.setThreadId(conversation.getThreadId());
        param.setInitiator(StartChatC2ORequestParam.Initiator.VENDOR);
        ((GroupChatPresenter) presenterField.get(fragment)).inviteOperatorServer(param);

        // The server lists the same group among me's C2O groups afterwards.
        assertTrue("the server turns the conversation to C2O", waitFor(() -> im.groupsOf(me, "C2O").contains(group)));
        assertTrue("the user is told", waitFor(() -> i18n(R.string.key_implus_invite_ctrip_customer_service).equals(ShadowToast.getTextOfLatestToast())));
    }


    /** The IM SDK's contact calls (updateContacts, viewContacts) as the code makes them: a memo set is read back. */
    @Test
    public void contactMemoIsSavedAndReadBack() throws Exception {
        IMUserService users = IMSDK.getService(IMUserService.class);
        // The callbacks store the result code and the read info in these arrays for polling.
        final Object[] saved = new Object[1];
        // Sets a memo name and a note for agent2; the server is checked for both before reading
        // them back through the SDK.
        users.updateContactsInfo("agent2", "Li", "front desk, day shift", (code, data, e) -> saved[0] = code);
        assertTrue(waitFor(() -> saved[0] == IMResultCallBack.ErrorCode.SUCCESS));
        assertEquals("Li", im.remark(me, "agent2"));
        assertEquals("front desk, day shift", im.note(me, "agent2"));

        final UserInfo[] read = new UserInfo[1];
        users.fetchContactsInfo("agent2", (code, info, e) -> read[0] = info);
        assertTrue(waitFor(() -> read[0] != null));
        // The nick name comes from the agent set up in startApp, while memo name and note come
        // from the update above.
        assertEquals("Agent Two", read[0].getContactInfo().getNickName());
        assertEquals("Li", read[0].getContactInfo().getMemoName());
        assertEquals("front desk, day shift", read[0].getContactInfo().getMemoNote());
    }


    /** Only the owner (the member whose role is the master agent) may transfer, invite or remove. */
    @Test
    public void onlyTheOwnerTransfersInvitesOrRemoves() throws Exception {
        // agent2 owns this group, so each restricted action must only show a toast.
        FragmentActivity chat = openGroupChat("Order 2002");
        GroupConSettingFragment settings = openSettings(chat);
        RecyclerView grid = (RecyclerView) settings.getView().findViewById(R.id.gv_members);
        assertTrue("the members are known", waitFor(() -> item(grid, "Agent Two") != null));

        settings.getView().findViewById(R.id.rl_transfer_owner).performClick();
        // Each tap is checked right after it, since every one replaces the latest toast.
        assertEquals(i18n(R.string.key_implus_only_main_customer_can_transfer), ShadowToast.getTextOfLatestToast());
        item(grid, i18n(R.string.key_implus_invite)).findViewById(R.id.rl_item_view).performClick();
        assertEquals(i18n(R.string.key_implus_only_main_customer_can_invite), ShadowToast.getTextOfLatestToast());
        item(grid, i18n(R.string.key_implus_delete)).findViewById(R.id.rl_item_view).performClick();
        assertEquals(i18n(R.string.key_implus_only_main_customer_can_remove), ShadowToast.getTextOfLatestToast());
        // A short pause before checking that none of the taps opened a fragment or started an
        // activity.
        waitFor(() -> false, 300);
        assertEquals(null, find(chat.getSupportFragmentManager(), TransferOwnerFragment.class));
        assertEquals(null, find(chat.getSupportFragmentManager(), DeleteMemberFragment.class));
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
        // The server still has agent2 as owner and both members.
        assertEquals("agent2", im.owner(other));
        assertEquals(2, im.members(other).size());
    }

    // ---- shared steps ----

    private FragmentActivity openHome() throws Exception {
        // getNextStartedActivity removes the intent it returns, so a test can open the home from
        // web only once.
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(VendorConActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity home = build(VendorConActivity.class, next);
        // The home counts as ready once ConTabFragment is attached.
        assertTrue(waitFor(() -> find(home.getSupportFragmentManager(), ConTabFragment.class) != null));
        return home;
    }

    /** Opens the IM home and the group list header's search (not the hidden no-star tip's). */
    private FragmentActivity openSearch() throws Exception {
        FragmentActivity home = openHome();
        GroupConListFragment groups = find(home.getSupportFragmentManager(), GroupConListFragment.class);
        assertTrue(waitFor(() -> texts(groups.getView()).contains("Order 1001")));
        // Clicks every visible tv_search instead of stopping at the first, and skips the hidden
        // one with the same id.
        for (View v : all(groups.getView(), R.id.tv_search)) {
            if (v.isShown()) {
                v.performClick();
            }
        }
        return startNext(SearchActivity.class);
    }

    /** Builds the activity the app asked to start last (from any context), checking its class. */
    private FragmentActivity startNext(Class<? extends FragmentActivity> type) throws Exception {
        // Read from the application's shadow, for activities started through the application
        // context rather than through an activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " is started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return build(type, next);
    }

    /** Builds and shows an activity; the test destroys it at its end (its subscribers go with it). */
    private FragmentActivity build(Class<? extends FragmentActivity> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are laid out before the test reads them.
        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded so destroy tears it down at the test's end.
        built.add(controller);
        return controller.get();
    }

    private FragmentActivity startNextFrom(android.app.Activity from, Class<? extends FragmentActivity> type) throws Exception {
        // Like startNext, but reads the intent that the given activity started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " is started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return build(type, next);
    }

    private FragmentActivity openGroupChat() throws Exception {
        return openGroupChat("Order 1001");
    }

    /**
     * The chat's class is taken from the intent the list started, so the test follows whichever
     * chat activity the list opens.
     */
    private FragmentActivity openGroupChat(String title) throws Exception {
        FragmentActivity home = openHome();
        GroupConListFragment groups = find(home.getSupportFragmentManager(), GroupConListFragment.class);
        assertTrue(waitFor(() -> texts(groups.getView()).contains(title)));
        // tapConversation taps the row with this title in the group list.
        tapConversation(groups.getView(), title);
        Intent chatIntent = shadowOf(home).getNextStartedActivity();
        return build(Class.forName(chatIntent.getComponent().getClassName()).asSubclass(FragmentActivity.class), chatIntent);
    }

    /** Taps the chat's last option icon (members), which opens the group settings. */
    private GroupConSettingFragment openSettings(FragmentActivity chat) throws Exception {
        ViewGroup menu = (ViewGroup) chat.getWindow().getDecorView().findViewById(R.id.ll_menu_content);
        assertTrue(waitFor(() -> menu.getChildCount() > 0));
        // The last option icon is the members one, which opens the group settings fragment.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        return waitForFragment(chat, GroupConSettingFragment.class);
    }

    private static <T extends android.support.v4.app.Fragment> T waitForFragment(FragmentActivity a, Class<T> type) throws Exception {
        // Waits until the fragment is attached and has created its view, since callers use
        // getView() right away.
        assertTrue(type.getSimpleName() + " shows", waitFor(() -> find(a.getSupportFragmentManager(), type) != null
                && find(a.getSupportFragmentManager(), type).getView() != null));
        return find(a.getSupportFragmentManager(), type);
    }

    private static void clickDialogButton(FragmentActivity a, String text) throws Exception {
        // Fails with the label in the message when no dialog offers it in time.
        assertTrue("a dialog offers " + text, waitFor(() -> button(a, text) != null));
        button(a, text).performClick();
    }

    private static View button(FragmentActivity a, String text) {
        // Searches only DialogFragments whose view exists, in the fragment manager's order, and
        // returns the first match.
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && f.getView() != null) {
                View found = withText(f.getView(), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first, parent before children; text is compared exactly as a String, and the first
     * match wins.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        // Children are searched in index order, and the first hit returns at once.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with this id that is on screen (several fragments may hold one). */
    static View shown(View root, int id) {
        // Returns the first shown view in the order all() gives; with none shown, the error names
        // the id's resource entry.
        for (View v : all(root, id)) {
            if (v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no shown view " + root.getResources().getResourceEntryName(id));
    }

    /**
     * Collects every view with the id, the root first, then each child's subtree in index order;
     * the list is empty when none match.
     */
    static java.util.List<View> all(View v, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The text of a dialog's view, which must be on screen. */
    private static String shownText(android.app.Dialog dialog, int id) {
        // Goes through shown(), so a view with this id that exists but is hidden does not count.
        return String.valueOf(((TextView) shown(dialog.getWindow().getDecorView(), id)).getText());
    }

    private static String i18n(int id) {
        // Expected screen texts come from this lookup rather than literals, so the assertions
        // match whatever string the manager supplies for the id.
        return SharkI18NManager.getInstance().getI18NString(RuntimeEnvironment.getApplication(), id);
    }
}
