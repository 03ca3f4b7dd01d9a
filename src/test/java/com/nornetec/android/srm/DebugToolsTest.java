/*
 * Drives the debug screens under Robolectric against the local AppBackendServer. The address
 * screens save base URLs and a module version through QTools and restart at BootActivity. The
 * debug console shows page logs in floating windows and can reload the WebView. The back-office
 * login leads through a hotel search and an account list to a WebActivity that logs in as that
 * account. next and follow from WebTestSupport take the intent an activity started and build the
 * screen it names, so each step runs on the screen the previous one opened.
 */
package com.nornetec.android.srm;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;
import com.nornetec.standin.AppBackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static com.nornetec.android.srm.WebTestSupport.await;
import static com.nornetec.android.srm.WebTestSupport.backend;
import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.follow;
import static com.nornetec.android.srm.WebTestSupport.idle;
import static com.nornetec.android.srm.WebTestSupport.lastReply;
import static com.nornetec.android.srm.WebTestSupport.next;
import static com.nornetec.android.srm.WebTestSupport.open;
import static com.nornetec.android.srm.WebTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug console and ServerUrlSetActivity (started by intent), and the back-office login it leads to. */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {
    /**
     * The application context: QTools, SharepreferenceManager and the window manager are all read
     * from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void addressScreensPointTheAppAtTheStandInAndRestartIt() throws Exception {
        // start returns the local backend's base URL, which both screens point the app at.
        String base = AppBackendServer.start();
        ServerUrlSetActivity server = Robolectric.buildActivity(ServerUrlSetActivity.class).setup().get();
        ((EditText) server.findViewById(R.id.url_edit_text)).setText(base + "/");
        server.findViewById(R.id.setBtn).performClick();
        // The address was typed with a trailing slash but is read back without it, so the screen
        // strips the slash before saving.
        assertEquals(base, QTools.getBaseUrl(app));
        // Saving restarts the app: the next screen started is BootActivity.
        assertEquals(BootActivity.class.getName(), next(server).getComponent().getClassName());

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        ((EditText) debug.findViewById(R.id.advert_edit_text)).setText(base);
        ((EditText) debug.findViewById(R.id.boss_text)).setText(base);
        ((EditText) debug.findViewById(R.id.etVersionCode)).setText("1.0.1");
        // One tap saves the advert URL, the boss URL and the module version; all three are read
        // back below.
        debug.findViewById(R.id.setBtn).performClick();
        assertEquals(base, QTools.getAdvertBaseUrl(app));
        assertEquals(base, QTools.getBossBaseUrl(app));
        assertEquals("1.0.1", QTools.getModuleVersion());
        assertEquals(BootActivity.class.getName(), next(debug).getComponent().getClassName());
    }

    @Test
    public void consoleShowsThePagesLogsAndItsButtonReloadsThePage() throws Exception {
        WebActivity web = open(backend() + "/srm_hy/html/main.html");
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // tvLeft switches the debug screen to its console part; idle runs the queued main-thread
        // work before the switches are set.
        debug.findViewById(R.id.tvLeft).performClick();
        idle();
        ((Switch) debug.findViewById(R.id.swOpenFloat)).setChecked(true);
        ((Switch) debug.findViewById(R.id.swOpenConsole)).setChecked(true);
        ((Switch) debug.findViewById(R.id.swOpenFresh)).setChecked(true);

        // A log line from the page must appear in the floating console's text view, behind the
        // label prefix the console adds.
        bridge(web).printLogs("{\"logs\":\"orders loaded\"}", "");
        idle();
        assertTrue(((TextView) overlay(R.id.tvJSDebugDis)).getText().toString().contains("H5日志 : orders loaded"));

        // The fvFresh overlay button must reload the page's WebView exactly once.
        overlay(R.id.fvFresh).performClick();
        assertEquals(1, shadowOf(webView(web)).getReloadInvocations());
    }

    @Test
    public void backOfficeUserOpensTheAppAsAHotelMember() throws Exception {
        // The returned URL is not used here; the call comes before any user, hotel or account is
        // added to AppBackendServer.
        backend();
        // Boss login boss/secret, hotel H1 that the search text "Lake" matches, and account g-1
        // with loginNo lake01 in that hotel.
        AppBackendServer.addBossUser("u-9", "boss", "secret", "Wang", "W", "Boss Wang", "");
        AppBackendServer.addHotel("H1", "Lakeside Inn", false);
        AppBackendServer.addHotelAccount("H1", "g-1", "lake01", "Li Na", "Nana");
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // tvRight switches to the back-office login form.
        debug.findViewById(R.id.tvRight).performClick();
        idle();
        ((EditText) debug.findViewById(R.id.etName)).setText("boss");
        ((EditText) debug.findViewById(R.id.etPassword)).setText("secret");
        debug.findViewById(R.id.btnLogin).performClick();

        // The hotel list searches for the typed text; pick waits for its one result row.
        BossHotelListActivity hotels = follow(next(debug));
        ((EditText) hotels.findViewById(R.id.etHotel)).setText("Lake");
        HotelMemberActivity members = follow(pick(hotels, R.id.lvHotelResult));
        // Picking the hotel account opens a WebActivity whose intent carries isBoss true.
        Intent bossPage = pick(members, R.id.lvHotelAccount);
        assertTrue(bossPage.getBooleanExtra("isBoss", false));

        WebActivity web = follow(bossPage);
        assertTrue(WebTestSupport.page(web).contains("<html"));
        // Robolectric's WebView loads nothing, so the client's onPageFinished is called by hand;
        // that is when the activity sends bossLogin data to the page.
        shadowOf(webView(web)).getWebViewClient().onPageFinished(webView(web), web.getUrl());
        String reply = lastReply(web);
        // Pulls the token value out of the reply: …"token":"abc"… becomes abc. With no token the
        // whole reply remains, and tokenUser then fails the check.
        String token = reply.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        assertTrue(reply, reply.contains("\"bossLogin\"") && reply.contains("\"loginNo\":\"lake01\""));
        // The token must belong to the account g-1, not to the boss user u-9.
        assertEquals("g-1", AppBackendServer.tokenUser(token));
        // The boss path leaves the stored userInfo empty, unlike a normal login.
        assertTrue(SharepreferenceManager.getString(app, "userInfo").isEmpty());
    }

    /** Waits for the list the screen fetched, taps its first row and returns the screen that opens. */
    private static Intent pick(android.app.Activity screen, int listId) throws Exception {
        ListView list = (ListView) screen.findViewById(listId);
        // Exactly one row is expected, so a search that matched more rows would time out here.
        await("rows", () -> list.getAdapter().getCount() == 1);
        // A null view at position 0 is enough for the list's item click listener.
        list.performItemClick(null, 0, 0);
        return next(screen);
    }

    /** A view of the app's floating debug windows. */
    private View overlay(int id) {
        // The floating windows are added through the WindowManager and not to an activity, so its
        // shadow's list of root views is searched.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        // The resource entry name makes the failure say which view was missing.
        throw new AssertionError("no overlay holds " + app.getResources().getResourceEntryName(id));
    }
}
