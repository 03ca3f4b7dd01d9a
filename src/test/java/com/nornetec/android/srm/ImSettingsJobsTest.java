/*
 * Runs the IM settings jobs end to end: startApp seeds im with two agents, per-agent and
 * per-business-type options and a group, opens the web page, clears any IM client left in the JVM
 * and logs in. Tests then reach the kit's screens through the IM home, a conversation or the
 * settings icon, act by taps, touch sequences and activity results, and check what im stored and
 * what the screens show. Robolectric records but does not launch activities, so each screen is
 * built from its recorded intent; the touch helpers advance the paused main looper so timed
 * gestures fire.
 */
package com.nornetec.android.srm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.media.AudioManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.activity.PersonalActivity;
import com.ctrip.implus.kit.view.activity.TranslateGuidanceActivity;
import com.ctrip.implus.kit.view.fragment.AvatarEditFragment;
import com.ctrip.implus.kit.view.fragment.ConversationFragment;
import com.ctrip.implus.kit.view.fragment.FastReplyEditFragment;
import com.ctrip.implus.kit.view.fragment.FastReplyFragment;
import com.ctrip.implus.kit.view.fragment.FastReplyGroupFragment;
import com.ctrip.implus.kit.view.fragment.GroupConListFragment;
import com.ctrip.implus.kit.view.fragment.NameEditFragment;
import com.ctrip.implus.kit.view.fragment.PersonalFragment;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.model.WorkTimeModel;
import com.ctrip.implus.lib.manager.IMPlusPlayerManager;
import com.ctrip.implus.kit.view.fragment.WorkTimeSettingFragment;
import com.ctrip.implus.kit.view.widget.calendar.CalendarSelectActivity;
import com.ctrip.implus.kit.view.widget.calendar.WeekViewBase;
import com.ctrip.implus.kit.view.widget.dialog.FastReplyGroupSelectDialog;
import com.ctrip.implus.kit.view.widget.dialog.FastReplySelectDialog;
import com.ctrip.implus.kit.view.widget.dialog.TimeZoneSelectDialog;
import com.ctrip.implus.kit.view.widget.photopicker.view.PhotoPickerActivity;
import com.ctrip.implus.kit.view.widget.swipe.SwipeLayout;
import com.ctrip.implus.vendor.view.activity.VendorConActivity;
import com.ctrip.standin.ImStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.nornetec.android.srm.ImJobsTest.find;
import static com.nornetec.android.srm.ImJobsTest.texts;
import static com.nornetec.android.srm.ImJobsTest.waitFor;
import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM settings jobs from the app's start (bridge initArouseSessionViewIM → IM home), against
 * the IM stand-in: fast and quick replies, the fast-reply library, personal settings, the work
 * schedule, options per business type and voice routing.
 */
@RunWith(RobolectricTestRunner.class)
public class ImSettingsJobsTest {
    /**
     * Each test gets its own agent id from this counter: agent1s1, then agent1s2 and so on.
     */
    private static int runs;
    private String me;
    private ImStandIn im;
    private WebActivity web;
    private String group;

    @Before
    public void startApp() throws Exception {
        im = ImStandIn.start();
        me = "agent1s" + (++runs);
        im.addAgent(me, "t1", "Agent One").addAgent("agent2", "t2", "Agent Two");
        // These per-agent options let this agent edit its nickname, avatar and work time; being
        // keyed by the fresh id, they must be set in every run.
        im.option("VAGENT", me, "update_agent_nickname", "Y").option("VAGENT", me, "update_agent_avatar", "Y")
                .option("VAGENT", me, "update_work_time", "Y");
        // business type 1 offers translation and no voice messages
        im.option("SERVICETYPE", "1", "translate_message", "Y").option("SERVICETYPE", "1", "send_voice_message", "N");
        // The group is of business type 1, so the type's options above apply in its chat.
        group = im.addGroup("Order 1001", 1, "B2C", me, "agent2");
        im.addMessage(group, "agent2", 0, "is the room ready?");

        WebTestSupport.imHost();
        web = open("http://srm.service.example/srm_hy/html/main.html");
        // a client another test class left running would keep its own context and agent
        bridge(web).destoryIMPlus("{}", "");
        // Login starts the IM home, whose recorded intent openHome later takes from the web
        // activity.
        WebTestSupport.imLogin(web, me, "t1");
    }

    @After
    public void destroy() throws Exception {
        // Ends this agent's IM session through the web bridge and im before the next test logs in
        // a new agent.
        WebTestSupport.imLogout(web, im, me);
    }

    /**
     * Business type 1 turns translation on (its guidance opens) and voice messages off (no
     * voice button); the fast-reply dialog (getCategories) fills the input, which is sent, and
     * typing offers the matching fast replies (getCustomerScripts).
     */
    @Test
    public void fastRepliesInTheChatAndOptionsOfTheBusinessType() throws Exception {
        // One group with two replies: the dialog lists them, and typing is matched against them.
        im.addFastReplyGroup(me, "Greetings", "Good morning", "Welcome aboard");
        FragmentActivity chat = openChat(openHome());
        View root = chat.getWindow().getDecorView();
        // Voice off for type 1 hides the voice button; the wait allows for the options to arrive
        // after the chat opens.
        assertTrue("send_voice_message N: no voice button", waitFor(() -> root.findViewById(R.id.ifv_voice).getVisibility() == View.GONE));
        assertTrue("translate_message Y: the translation guidance opens", waitFor(() -> {
            // peek leaves the recorded intent in place, so the check does not consume it; the wait
            // allows 5000 ms.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && TranslateGuidanceActivity.class.getName().equals(next.getComponent().getClassName());
        }, 5000));

        root.findViewById(R.id.iv_fast_reply).performClick();
        Dialog replies = waitForDialog(FastReplySelectDialog.class);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) replies.findViewById(R.id.expand_list);
        // The first tap expands the Greetings group, the second chooses a reply inside it.
        tapListItem(list, "Greetings");
        tapListItem(list, "Welcome aboard");
        TextView input = (TextView) root.findViewById(R.id.chat_input);
        // Choosing a reply only fills the input; nothing is sent yet.
        assertEquals("Welcome aboard", input.getText().toString());
        root.findViewById(R.id.ifv_send_message).performClick();
        // The send button posts the input text, and im records it among the group's bodies.
        assertTrue("sent", waitFor(() -> im.bodies(group).contains("Welcome aboard")));

        // Of the seeded replies only Good morning contains morning, so it is the single one
        // expected to be offered.
        input.setText("morning");
        assertTrue("typing offers the matching fast reply", waitFor(() -> textView(root, "Good morning") != null));
        // Tapping the suggestion replaces the typed word with the whole reply.
        clickText(root, "Good morning");
        assertEquals("Good morning", input.getText().toString());
    }

    /** The settings page changes the nickname, the welcome words and the avatar (picked, uploaded). */
    @Test
    public void personalSettingsChangeNameWordsAndAvatar() throws Exception {
        FragmentActivity personal = openPersonal();
        View root = personal.getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(root).contains("Agent One")));
        // The fragment is kept so its views can be read again after each editor returns.
        PersonalFragment page = find(personal.getSupportFragmentManager(), PersonalFragment.class);
        page.getView().findViewById(R.id.riv_avatar).performClick();
        AvatarEditFragment avatar = shown(personal, AvatarEditFragment.class);
        // The avatar page's right menu button opens the photo picker for a result.
        avatar.getView().findViewById(R.id.tv_menu_right).performClick();
        Intent pick = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        // A real 64x64 PNG is written to the cache dir so the picked path points at a readable
        // image for the upload.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is shaped like the picker's: a list of paths under EXTRA_RESULT_PATHS, here
        // with one entry.
        Intent picked = new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT_PATHS, new ArrayList<>(Arrays.asList(photo.getPath())));
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, picked);
        // Upload then update must leave im with an avatar URL on the image host.
        assertTrue("ImUploadImage then updateVenAgent", waitFor(() -> im.avatar(me).startsWith("http://image.fat.example/d/")));

        // The rl_agent row opens the nickname editor.
        root.findViewById(R.id.rl_agent).performClick();
        NameEditFragment name = shown(personal, NameEditFragment.class);
        ((TextView) name.getView().findViewById(R.id.nick_name_input)).setText("AgentUno");
        name.getView().findViewById(R.id.tv_menu_right).performClick();
        // Saving is checked first on im's nickname, then on the page's own name label.
        assertTrue("updateVenAgent", waitFor(() -> "AgentUno".equals(im.nickname(me))));
        assertTrue(waitFor(() -> "AgentUno".equals(((TextView) page.getView().findViewById(R.id.tv_name)).getText().toString())));

        // Only a change of the tip is checked, so the test does not depend on the localized
        // wording of either state.
        String tipBefore = ((TextView) page.getView().findViewById(R.id.tv_welcome_setting_tip)).getText().toString();
        root.findViewById(R.id.rl_welcome_tip).performClick();
        FastReplyEditFragment welcome = shown(personal, FastReplyEditFragment.class);
        ((TextView) welcome.getView().findViewById(R.id.fast_reply_input)).setText("Welcome to Sunny Hotel");
        welcome.getView().findViewById(R.id.tv_menu_right).performClick();
        // words returns an array whose first entry holds the welcome words.
        assertTrue("saveWordsAboves", waitFor(() -> "Welcome to Sunny Hotel".equals(im.words(me)[0])));
        assertTrue("the tip turns to 'set'", waitFor(() -> !tipBefore.equals(((TextView) page.getView().findViewById(R.id.tv_welcome_setting_tip)).getText().toString())));

    }

    /** The fast-reply library: add a group, add an item, move it to another group, delete a group. */
    @Test
    public void fastReplyLibrary() throws Exception {
        im.addFastReplyGroup(me, "Greetings", "Hello", "Good morning");
        FragmentActivity personal = openPersonal();
        View root = personal.getWindow().getDecorView();
        root.findViewById(R.id.rl_fast_reply_tip).performClick();
        FastReplyGroupFragment groups = shown(personal, FastReplyGroupFragment.class);
        // getCategories has answered once the seeded group's name shows in the groups page.
        assertTrue("getCategories", waitFor(() -> texts(groups.getView()).contains("Greetings")));

        groups.getView().findViewById(R.id.btn_add_group).performClick();
        FastReplyEditFragment newGroup = shown(personal, FastReplyEditFragment.class);
        ((TextView) newGroup.getView().findViewById(R.id.fast_reply_input)).setText("Closing");
        newGroup.getView().findViewById(R.id.tv_menu_right).performClick();
        // im.fastReplies lists each group as "Name: item, item"; a new empty group reads
        // "Closing:".
        assertTrue("createRootCategory", waitFor(() -> im.fastReplies(me).contains("Closing:")));
        assertTrue(waitFor(() -> texts(groups.getView()).contains("Closing")));

        clickText(groups.getView(), "Greetings");
        FastReplyFragment items = shown(personal, FastReplyFragment.class);
        assertTrue("getCustomerScripts", waitFor(() -> texts(items.getView()).contains("Good morning")));
        items.getView().findViewById(R.id.btn_add_fast_reply).performClick();
        FastReplyEditFragment newItem = shown(personal, FastReplyEditFragment.class);
        ((TextView) newItem.getView().findViewById(R.id.fast_reply_input)).setText("See you soon");
        newItem.getView().findViewById(R.id.tv_menu_right).performClick();
        // The new item is appended after the two seeded ones in Greetings.
        assertTrue("addCustomerScript", waitFor(() -> im.fastReplies(me).contains("Greetings: Hello, Good morning, See you soon")));
        assertTrue(waitFor(() -> texts(items.getView()).contains("See you soon")));

        View seeYou = ImJobsTest.item(items.getView(), "See you soon");
        // Each row carries its own move control, which opens the group picker dialog.
        seeYou.findViewById(R.id.ll_reply_move).performClick();
        Dialog move = waitForDialog(FastReplyGroupSelectDialog.class);
        clickText(move.getWindow().getDecorView(), "Closing");
        waitFor(() -> false, 300); // the list rebinds with the choice
        move.getWindow().getDecorView().findViewById(R.id.tv_confirm).performClick();
        // Confirming moves the item out of Greetings into Closing; the whole list, order included,
        // must match.
        assertTrue("updateCustomerScript moves it", waitFor(() -> im.fastReplies(me).equals(Arrays.asList("Greetings: Hello, Good morning", "Closing: See you soon"))));

        // This deletes the group whose page is open, Greetings, once the confirm dialog is
        // accepted.
        items.getView().findViewById(R.id.iv_delete_current_group).performClick();
        confirmDialog(personal);
        assertTrue("deleteCategory", waitFor(() -> im.fastReplies(me).equals(Arrays.asList("Closing: See you soon"))));
        // items no longer being added means its page closed and the groups page is back; rows are
        // read in screen order.
        assertTrue("back on the groups, only the other one is listed", waitFor(() -> !items.isAdded()
                && rows(groupList(groups), R.id.tv_fast_reply_group_name).equals(Arrays.asList("Closing"))));
    }

    /** The groups sort by a long-press drag (updateCategorySortNo); a group's page renames it (updateCategory). */
    @Test
    public void fastReplyGroupsSortedAndRenamed() throws Exception {
        im.addFastReplyGroup(me, "Greetings", "Hello");
        im.addFastReplyGroup(me, "Payment", "Paid at the desk");
        im.addFastReplyGroup(me, "Closing", "See you soon");
        FragmentActivity personal = openPersonal();
        personal.getWindow().getDecorView().findViewById(R.id.rl_fast_reply_tip).performClick();
        FastReplyGroupFragment groups = shown(personal, FastReplyGroupFragment.class);
        RecyclerView list = groupList(groups);
        // Groups come back in the order they were seeded.
        assertTrue("getCategories", waitFor(() -> rows(list, R.id.tv_fast_reply_group_name).equals(Arrays.asList("Greetings", "Payment", "Closing"))));

        // Dragging Greetings down past the bottom of Closing moves it to the end of the list.
        drag(list, ImJobsTest.item(list, "Greetings"), ImJobsTest.item(list, "Closing"));
        assertTrue("updateCategorySortNo", waitFor(() -> im.fastReplies(me).equals(Arrays.asList(
                "Payment: Paid at the desk", "Closing: See you soon", "Greetings: Hello"))));
        assertTrue("the list comes back in the new order", waitFor(() ->
                rows(list, R.id.tv_fast_reply_group_name).equals(Arrays.asList("Payment", "Closing", "Greetings"))));

        clickText(list, "Payment");
        FastReplyFragment items = shown(personal, FastReplyFragment.class);
        TextView title = (TextView) items.getView().findViewById(R.id.tv_title);
        assertEquals("Payment", title.getText().toString());
        items.getView().findViewById(R.id.iv_update_group_name).performClick();
        FastReplyEditFragment rename = shown(personal, FastReplyEditFragment.class);
        TextView input = (TextView) rename.getView().findViewById(R.id.fast_reply_input);
        assertEquals("Payment", input.getText().toString());
        input.setText("Billing");
        rename.getView().findViewById(R.id.tv_menu_right).performClick();
        // get(0) is the renamed first group; its item is unchanged.
        assertTrue("updateCategory", waitFor(() -> im.fastReplies(me).get(0).equals("Billing: Paid at the desk")));
        // The editor being gone and the group page's own title changing shows the page updates in
        // place.
        assertTrue("the group's page takes the new name", waitFor(() -> !rename.isAdded() && "Billing".equals(title.getText().toString())));
        items.getView().findViewById(R.id.iv_back).performClick();
        // After going back, the groups list shows the new name in the sorted order.
        assertTrue("the groups list shows it renamed", waitFor(() -> !items.isAdded()
                && rows(list, R.id.tv_fast_reply_group_name).equals(Arrays.asList("Billing", "Closing", "Greetings"))));
    }

    /**
     * A group's items sort by a long-press drag (updateCustomerScriptSort); one swiped open is
     * deleted (deleteCustomerScript); another is moved into a group made from the move dialog
     * (createRootCategory, then updateCustomerScript with the new group chosen).
     */
    @Test
    public void fastReplyItemsSortedDeletedAndMovedToANewGroup() throws Exception {
        im.addFastReplyGroup(me, "Greetings", "Hello", "Good morning", "See you soon");
        FragmentActivity personal = openPersonal();
        personal.getWindow().getDecorView().findViewById(R.id.rl_fast_reply_tip).performClick();
        FastReplyGroupFragment groups = shown(personal, FastReplyGroupFragment.class);
        clickText(groups.getView(), "Greetings");
        FastReplyFragment items = shown(personal, FastReplyFragment.class);
        // The items list of the Greetings group, read by each row's content text.
        RecyclerView list = (RecyclerView) items.getView().findViewById(R.id.rv_fast_reply_list);
        assertTrue("getCustomerScripts", waitFor(() -> rows(list, R.id.tv_fast_reply_content_name).equals(Arrays.asList("Hello", "Good morning", "See you soon"))));

        // Hello dragged past the bottom of See you soon becomes the last item.
        drag(list, ImJobsTest.item(list, "Hello"), ImJobsTest.item(list, "See you soon"));
        assertTrue("updateCustomerScriptSort", waitFor(() -> im.fastReplies(me).equals(Arrays.asList("Greetings: Good morning, See you soon, Hello"))));
        assertTrue("the list comes back in the new order", waitFor(() ->
                rows(list, R.id.tv_fast_reply_content_name).equals(Arrays.asList("Good morning", "See you soon", "Hello"))));

        View hello = ImJobsTest.item(list, "Hello");
        // The row view is itself the SwipeLayout, so its open state is read directly.
        swipeLeft(list, hello);
        assertTrue("the swipe opens the row's actions", ((SwipeLayout) hello).isOpen());
        hello.findViewById(R.id.ll_reply_delete).performClick();
        confirmDialog(personal);
        assertTrue("deleteCustomerScript", waitFor(() -> im.fastReplies(me).equals(Arrays.asList("Greetings: Good morning, See you soon"))));
        assertTrue("the list drops it", waitFor(() ->
                rows(list, R.id.tv_fast_reply_content_name).equals(Arrays.asList("Good morning", "See you soon"))));

        // The row is looked up again because the list rebinds after the delete.
        View seeYou = ImJobsTest.item(list, "See you soon");
        swipeLeft(list, seeYou);
        seeYou.findViewById(R.id.ll_reply_move).performClick();
        Dialog move = waitForDialog(FastReplyGroupSelectDialog.class);
        // The add-group entry of the move dialog opens the group editor instead of choosing a
        // group.
        clickText(move.getWindow().getDecorView(), personal.getString(R.string.key_implus_add_group));
        FastReplyEditFragment newGroup = shown(personal, FastReplyEditFragment.class);
        ((TextView) newGroup.getView().findViewById(R.id.fast_reply_input)).setText("Farewells");
        newGroup.getView().findViewById(R.id.tv_menu_right).performClick();
        assertTrue("createRootCategory", waitFor(() -> im.fastReplies(me).contains("Farewells:")));
        // Once the group exists a new FastReplyGroupSelectDialog instance, not the first one, must
        // be showing.
        assertTrue("the move dialog comes back", waitFor(() -> ShadowDialog.getLatestDialog() != move
                && ShadowDialog.getLatestDialog() instanceof FastReplyGroupSelectDialog && ShadowDialog.getLatestDialog().isShowing()));
        // Confirming without a tap relies on the new group being chosen already.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue("updateCustomerScript: into the new group, chosen for the user", waitFor(() ->
                im.fastReplies(me).equals(Arrays.asList("Greetings: Good morning", "Farewells: See you soon"))));
        assertTrue("the list drops it", waitFor(() ->
                rows(list, R.id.tv_fast_reply_content_name).equals(Arrays.asList("Good morning"))));
    }

    /** Time zone from getTimeZoneList, a Monday shift and a work date picked in the calendar, saved. */
    @Test
    public void workScheduleWithTimeZoneAndCalendar() throws Exception {
        // Two zones are seeded so choosing the second shows a real change.
        im.addTimeZone("UTC+08:00", "Asia/Shanghai").addTimeZone("UTC+09:00", "Asia/Tokyo");
        FragmentActivity personal = openPersonal();
        personal.getWindow().getDecorView().findViewById(R.id.rl_working_time_tip).performClick();
        WorkTimeSettingFragment work = shown(personal, WorkTimeSettingFragment.class);
        View page = work.getView();

        page.findViewById(R.id.ll_timezone_select).performClick();
        Dialog zones = waitForDialog(TimeZoneSelectDialog.class);
        clickText(zones.getWindow().getDecorView(), "UTC+09:00");
        // The chosen zone's name appears in the page's time-zone label.
        assertTrue(waitFor(() -> "UTC+09:00".equals(((TextView) page.findViewById(R.id.tv_timezone)).getText().toString())));

        page.findViewById(R.id.ll_add_work_time).performClick();
        // The weekday picker is the same dialog class, so it must be a different instance from the
        // zone dialog.
        Dialog days = waitForDialog(TimeZoneSelectDialog.class);
        assertTrue(days != zones);
        // The first WEEK_NAME entry is used as Monday; the saved mon field is checked at the end.
        String monday = WorkTimeModel.WEEK_NAME.get(0);
        clickText(days.getWindow().getDecorView(), monday);
        waitFor(() -> false, 300);
        days.getWindow().getDecorView().findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(() -> texts(page).contains(monday)));

        page.findViewById(R.id.ll_add_work_date).performClick();
        ShadowActivity.IntentForResult open = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(CalendarSelectActivity.class.getName(), open.intent.getComponent().getClassName());
        // visible() attaches the window so the list lays out its rows and can take touches.
        Activity calendar = Robolectric.buildActivity(CalendarSelectActivity.class, open.intent).setup().visible().get();
        android.widget.ListView list = (android.widget.ListView) calendar.findViewById(R.id.calendar_list);
        // More than three children leaves room for a month title with two rows below it.
        assertTrue(waitFor(() -> list.getChildCount() > 3));
        WeekViewBase week = secondWeekOfAMonth(list);
        // Center of the fourth day cell: with an item width of 100 px, 3 * 100 + 50 = 350; y 10
        // lies inside the row.
        int x = week.getItemWidth() * 3 + week.getItemWidth() / 2;
        long t = android.os.SystemClock.uptimeMillis();
        // Down, then up 50 ms later at the same point, makes a tap that selects that day.
        week.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        week.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, 10, 0));
        calendar.findViewById(R.id.tv_complete_calendar).performClick();
        Intent dates = shadowOf(calendar).getResultIntent();
        assertNotNull(dates);
        ArrayList<String> picked = dates.getStringArrayListExtra(CalendarSelectActivity.KEY_SELECTED_DATE);
        // The tap must have picked exactly one date.
        assertEquals(1, picked.size());
        // The calendar's result code and dates go back to the settings activity as if the calendar
        // had closed.
        shadowOf(personal).receiveResult(open.intent, shadowOf(calendar).getResultCode(), dates);

        page.findViewById(R.id.tv_menu_right).performClick();
        // im.schedule stays null until modifyAgentWorkingSchedule reaches it.
        assertTrue("modifyAgentWorkingSchedule", waitFor(() -> im.schedule(me) != null));
        Map<String, Object> saved = im.schedule(me);
        assertEquals("UTC+09:00", saved.get("timeZone"));
        // The saved workdays must equal the calendar's picked list exactly.
        assertEquals(picked, saved.get("workdays"));
        assertTrue(String.valueOf(saved.get("mon")).contains("09:00"));
    }

    /** A voice message plays by the earpiece once chosen in its menu, and moves to the headset when one is plugged in. */
    @Test
    public void voicePlaybackRouting() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Every source reports a 60000 ms duration and no preparation delay, so playback starts at
        // once and is still running when checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The file body begins with the AMR magic line; im serves it as audio/amr.
        byte[] voice = "#!AMR\n voice of agent2".getBytes("UTF-8");
        String url = im.addFile("voice.fat.example", voice, "audio/amr");
        FragmentActivity chat = openChat(openHome());
        View root = chat.getWindow().getDecorView();
        assertTrue(waitFor(() -> im.online(me)));
        // agent2 sends a type 4 message whose audio field gives the URL, a 3 s duration and the
        // file's byte size.
        im.send("agent2", group, 4, "{\"title\":\"[voice]\",\"ext\":{},\"audio\":{\"url\":\"" + url + "\",\"duration\":3,\"size\":" + voice.length + ",\"filename\":\"v.amr\"}}");
        assertTrue("the voice bubble shows", waitFor(() -> root.findViewById(R.id.recorder_length) != null));
        View bubble = root.findViewById(R.id.recorder_length);

        // A long click opens the bubble's popup menu, read back as the latest popup window.
        bubble.performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        clickText(menu.getContentView(), ChatMessageManager.PopActions.EARPIECE.getActionName());
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Earpiece mode means speakerphone off and the audio mode set for a call or for
        // communication.
        assertTrue("earpiece: speaker off", !audio.isSpeakerphoneOn());
        assertTrue(audio.getMode() == AudioManager.MODE_IN_COMMUNICATION || audio.getMode() == AudioManager.MODE_IN_CALL);

        // A plain click downloads the voice and plays it.
        bubble.performClick();
        IMPlusPlayerManager player = IMPlusPlayerManager.getInstance(app);
        assertTrue("downloaded from the file server and playing", waitFor(player::isPlaying));
        assertEquals(IMPlusPlayerManager.MODE_EARPIECE, player.getCurrentMode());

        // A headset plug broadcast with state 1 means a headset was plugged in.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue("a headset takes the sound", waitFor(() -> player.getCurrentMode() == IMPlusPlayerManager.MODE_HEADSET));
        // With a headset the audio mode goes back to normal and the speakerphone stays off.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(!audio.isSpeakerphoneOn());
        bubble.performLongClick();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ChatMessageManager.PopActions.SPEAKER.getActionName());
        // Choosing the speaker while the headset is in leaves the mode at headset.
        assertEquals("the speaker is not taken while a headset is in", IMPlusPlayerManager.MODE_HEADSET, player.getCurrentMode());
        // The player comes from getInstance for the application, so it is stopped before the next
        // test.
        player.stop();
    }

    // ---- shared steps ----

    private FragmentActivity openHome() throws Exception {
        // Taking the recorded start here consumes it; it must be the IM home.
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(VendorConActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(VendorConActivity.class, next).setup().get();
        // The home counts as ready once its group conversation list fragment exists.
        assertTrue(waitFor(() -> find(home.getSupportFragmentManager(), GroupConListFragment.class) != null));
        return home;
    }

    private FragmentActivity openChat(FragmentActivity home) throws Exception {
        GroupConListFragment groups = find(home.getSupportFragmentManager(), GroupConListFragment.class);
        // Waits for the seeded group's title before tapping it.
        assertTrue(waitFor(() -> texts(groups.getView()).contains("Order 1001")));
        ImJobsTest.tapConversation(groups.getView(), "Order 1001");
        Intent chatIntent = shadowOf(home).getNextStartedActivity();
        return WebTestSupport.follow(chatIntent);
    }

    /** IM home → the settings icon → PersonalActivity. */
    private FragmentActivity openPersonal() throws Exception {
        FragmentActivity home = openHome();
        // The icon counts as ready only once it is shown and has a click listener.
        assertTrue("the settings icon shows once the agent is known", waitFor(() -> {
            ConversationFragment c = find(home.getSupportFragmentManager(), ConversationFragment.class);
            View icon = c == null || c.getView() == null ? null : c.getView().findViewById(R.id.iv_setting);
            return icon != null && icon.isShown() && icon.hasOnClickListeners();
        }));
        View setting = find(home.getSupportFragmentManager(), ConversationFragment.class).getView().findViewById(R.id.iv_setting);
        setting.performClick();
        // The started intent is read from the application's recorded starts.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the icon opens the settings", next);
        assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity personal = Robolectric.buildActivity(PersonalActivity.class, next).setup().get();
        assertTrue(waitFor(() -> find(personal.getSupportFragmentManager(), PersonalFragment.class) != null));
        return personal;
    }

    private static RecyclerView groupList(FastReplyGroupFragment groups) {
        return (RecyclerView) groups.getView().findViewById(R.id.rv_reply_group_list);
    }

    /** The texts of a list's rows (the view `textId` of each), top to bottom. */
    private static List<String> rows(RecyclerView list, int textId) {
        // Only children whose text view exists and is shown count.
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.isShown()) {
                shown.add(list.getChildAt(i));
            }
        }
        // Sorting by top gives screen order, which need not match child index order after rows
        // move.
        shown.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
        List<String> out = new ArrayList<>();
        for (View row : shown) {
            out.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** A finger on the list: a touch event at (x, y) of the list, then the main looper runs `ms` on. */
    private static void touch(RecyclerView list, long down, int action, float x, float y, long ms) {
        // down stays the gesture's start while the event time is now, so all events belong to one
        // gesture.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        // The event goes back to the pool once dispatched.
        e.recycle();
        // Advancing the paused main looper by ms runs posted and delayed work due in that span,
        // such as long-press detection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Long-presses a row and drags it down until its bottom passes another row's bottom, then lets
     * go (ItemTouchHelper). Downwards, so the row stays inside the list and no edge scroll starts.
     */
    private static void drag(RecyclerView list, View row, View over) throws Exception {
        // The finger lands on the row's center, in coordinates of the list.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The target puts the row's bottom 3 px past over's bottom: row top 0, height 100 and over
        // bottom 300 give y 50 and to 50 + 300 + 3 - 100 = 253.
        float to = y + over.getBottom() + 3 - row.getBottom();
        long down = SystemClock.uptimeMillis();
        // Holding past the long-press timeout lets the item touch helper pick up the row.
        touch(list, down, MotionEvent.ACTION_DOWN, x, y, ViewConfiguration.getLongPressTimeout() + 200);
        // Ten moves of 50 ms each, a tenth of the distance each time: 20.3 px in the example
        // above.
        for (int i = 1; i <= 10; i++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10, 50);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, to, 50);
        waitFor(() -> false, 500); // the row settles, then the new order is reported
    }

    /** Swipes a row to the left by most of its width. */
    private static void swipeLeft(RecyclerView list, View row) {
        // The finger starts near the right edge: a width of 1000 gives x 900.
        float x = row.getWidth() * 0.9f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y, 16);
        for (int i = 1; i <= 10; i++) {
            // In that example each of the ten steps moves 70 px left, 16 ms apart, ending at 200.
            touch(list, down, MotionEvent.ACTION_MOVE, x - row.getWidth() * 0.7f * i / 10, y, 16);
        }
        // The final 300 ms lets the row settle open.
        touch(list, down, MotionEvent.ACTION_UP, x - row.getWidth() * 0.7f, y, 300);
    }

    /** A week row of the calendar two rows below a month's title: all its days are in that month. */
    private static WeekViewBase secondWeekOfAMonth(android.widget.ListView list) {
        // i + 2 < count keeps the row two below inside the list.
        for (int i = 0; i + 2 < list.getChildCount(); i++) {
            // A child that is not a week row, followed two rows later by a week row; the row right
            // after it is skipped.
            if (!(list.getChildAt(i) instanceof WeekViewBase) && list.getChildAt(i + 2) instanceof WeekViewBase) {
                return (WeekViewBase) list.getChildAt(i + 2);
            }
        }
        // No such layout among the shown children fails the test.
        throw new AssertionError("no month shows");
    }

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) throws Exception {
        // Waits until the fragment is found and has a view, so callers can search its views at
        // once.
        assertTrue(type.getSimpleName() + " shows", waitFor(() -> {
            T f = find(activity.getSupportFragmentManager(), type);
            return f != null && f.getView() != null;
        }));
        return find(activity.getSupportFragmentManager(), type);
    }

    /** Taps what shows a text: the nearest view around it that listens for clicks. */
    static void clickText(View root, String text) throws Exception {
        assertTrue(text + " shows", waitFor(() -> textView(root, text) != null));
        View v = textView(root, text);
        // Climbs to the nearest ancestor with a click listener; if none has one, the top view is
        // clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static TextView textView(View v, String text) {
        // Matches only a shown TextView whose text equals the given text exactly.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            // Depth-first over children in order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of a list that shows a text (a group row expands, a child row is chosen). */
    private static void tapListItem(android.widget.AbsListView list, String text) throws Exception {
        assertTrue(text + " listed", waitFor(() -> textView(list, text) != null));
        View row = textView(list, text);
        // Climbs to the list's direct child, since the list knows positions only for its own rows.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        // performItemClick goes through the list's item click handling, with the adapter's id for
        // that position.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        waitFor(() -> false, 200);
    }

    private static Dialog waitForDialog(Class<? extends Dialog> type) throws Exception {
        // Only the latest dialog is checked; it must be of the type and showing.
        assertTrue(type.getSimpleName() + " shows", waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the positive button of the confirm dialog a fragment shows. */
    private static void confirmDialog(FragmentActivity activity) throws Exception {
        // The confirm dialog is found as a BaseDialogFragment among the activity's fragments.
        assertTrue(waitFor(() -> find(activity.getSupportFragmentManager(), com.ctrip.implus.kit.view.widget.dialog.BaseDialogFragment.class) != null));
        com.ctrip.implus.kit.view.widget.dialog.BaseDialogFragment d = find(activity.getSupportFragmentManager(), com.ctrip.implus.kit.view.widget.dialog.BaseDialogFragment.class);
        assertNotNull(d.getView());
        // right_btn is the button that confirms.
        d.getView().findViewById(R.id.right_btn).performClick();
    }
}
