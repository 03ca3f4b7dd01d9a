package com.nornetec.android.srm;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nornetec.android.srm.update.ModuleUpdateServer;
import com.nornetec.android.srm.update.UpdateActivity;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.standin.AppBackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import static com.nornetec.android.srm.WebTestSupport.await;
import static com.nornetec.android.srm.WebTestSupport.backend;
import static com.nornetec.android.srm.WebTestSupport.boot;
import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.follow;
import static com.nornetec.android.srm.WebTestSupport.lastReply;
import static com.nornetec.android.srm.WebTestSupport.next;
import static com.nornetec.android.srm.WebTestSupport.open;
import static com.nornetec.android.srm.WebTestSupport.page;
import static com.nornetec.android.srm.WebTestSupport.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update types 1-4 as the version check answers them, and app and module upgrade (also through the bridge). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Module 2.0.0 replaces only login.html. A page containing "login of module 2.0.0" therefore
     * proves that the new module is the one being served.
     */
    private static final Map<String, byte[]> MODULE_2 = Collections.singletonMap("srm_hy/html/login.html",
            "<html><body>login of module 2.0.0</body></html>".getBytes(StandardCharsets.UTF_8));

    @Test
    public void forcedAppUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        backend();
        AppBackendServer.addAppVersion("9.0.0", true, null);
        BootActivity boot = boot();
        DialogFragment dialog = updateDialog(boot);
        // A forced app update shows a dialog that cannot be dismissed.
        assertFalse(dialog.isCancelable());

        button(dialog, "立即升级").performClick();
        // Tapping the labelled button downloads the APK and then starts the installer. `next`
        // waits for that intent.
        Intent install = next(boot);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data points at the downloaded file, which must be non-empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertTrue(AppBackendServer.requests().contains("GET /files/app/9.0.0.apk"));
    }

    @Test
    public void forcedModuleUpdateOnWifiReplacesThePages() throws Exception {
        backend();
        // The module paths below depend on the active network being Wi-Fi, named "WIFI" as the app
        // compares it.
        wifi();
        AppBackendServer.addModuleVersion("2.0.0", true, MODULE_2);

        UpdateActivity update = follow(next(boot()));
        View done = update.findViewById(R.id.doneBtn);
        // The done button appears only after the module has been downloaded and unpacked.
        await("module unpacked", () -> done.getVisibility() == View.VISIBLE);
        done.performClick();

        WebActivity web = follow(next(update));
        assertTrue(page(web).contains("login of module 2.0.0"));
        assertEquals("2.0.0", QTools.getModuleVersion());
    }

    @Test
    public void optionalModuleOnWifiIsFetchedInTheBackgroundAndUsedOnTheNextStart() throws Exception {
        backend();
        wifi();
        AppBackendServer.addModuleVersion("2.0.0", false, MODULE_2);
        BootActivity first = boot();
        // On Wi-Fi an optional module goes to a started service, not a screen. Robolectric does
        // not run started services, so the test takes the intent and runs ModuleUpdateServer
        // itself (flags 0, start id 1).
        await("download service started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ModuleUpdateServer.class, service).create().startCommand(0, 1);
        // A NEW_MODULE_FLAG of "1" marks a downloaded module that waits for the next start. The
        // version stays 1.0.0 until then.
        await("module waiting", () -> "1".equals(DataStore.getString(Constant.NEW_MODULE_FLAG)));
        assertEquals("1.0.0", QTools.getModuleVersion());
        // Lets the first start finish routing before the second BootActivity applies the waiting
        // module.
        next(first);

        WebActivity web = follow(next(boot()));
        assertTrue(page(web).contains("login of module 2.0.0"));
        assertEquals("2.0.0", QTools.getModuleVersion());
    }

    @Test
    public void optionalAppUpdateDeclinedGoesOnToTheHomePage() throws Exception {
        backend();
        AppBackendServer.addAppVersion("9.0.0", false, null);
        BootActivity boot = boot();

        button(updateDialog(boot), "暂不升级").performClick();

        assertEquals(WebActivity.class.getName(), next(boot).getComponent().getClassName());
        // Declining must not fetch the APK at all.
        assertFalse(AppBackendServer.requests().contains("GET /files/app/9.0.0.apk"));
    }

    @Test
    public void pageOffersAModuleThatIsDownloadedReportedAndApplied() throws Exception {
        String base = backend();
        AppBackendServer.addModuleVersion("2.0.0", false, MODULE_2);
        UpdateHelper.resetData();
        WebActivity web = open(base + "/srm_hy/html/main.html");

        bridge(web).update("{\"updateType\":\"3\",\"moduleVersion\":\"2.0.0\",\"updateTitle\":\"New pages\","
                + "\"updateContent\":\"Faster lists\",\"url\":\"" + base + "/files/module/2.0.0.zip\","
                + "\"updateSpecialTip\":\"\",\"updateSpecialColor\":\"\"}", "");
        button(updateDialog(web), "立即升级").performClick();
        await("module downloaded", () -> "1".equals(DataStore.getString(Constant.NEW_MODULE_FLAG)));

        // The reply is posted to the main looper and evaluated in the page as a script.
        // `lastReply` idles the looper before reading it.
        bridge(web).getModuleInfo("{}", "onModule");
        String reply = lastReply(web);
        assertTrue(reply, reply.contains("\"hasModule\":\"yes\"") && reply.contains("\"moduleVersion\":\"2.0.0\""));

        // Applying the waiting module sets the version to 2.0.0 and restarts the app from
        // BootActivity.
        bridge(web).updateModule("{}", "");
        Intent restart = next(web);
        assertEquals(BootActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("2.0.0", QTools.getModuleVersion());
        // The restarted BootActivity routes to a WebActivity, which must now serve the new login
        // page.
        WebActivity after = follow(next(follow(restart)));
        assertTrue(page(after).contains("login of module 2.0.0"));
    }

    @Test
    public void updateDialogIsShownAgainAfterTheScreenIsRecreated() throws Exception {
        backend();
        AppBackendServer.addAppVersion("9.0.0", false, null);
        // The controller is kept so that the same activity can be recreated.
        ActivityController<BootActivity> boot = Robolectric.buildActivity(BootActivity.class).setup();
        updateDialog(boot.get());

        // Recreating destroys and rebuilds the activity. The dialog must come back from the
        // fragment manager under the same tag.
        boot.recreate();

        assertNotNull(button((DialogFragment) boot.get().getFragmentManager().findFragmentByTag("update_dialog"), "立即升级"));
    }

    private static DialogFragment updateDialog(Activity activity) throws Exception {
        // The dialog is added after the version check answers, so the test waits for the tag
        // first.
        await("update dialog", () -> activity.getFragmentManager().findFragmentByTag("update_dialog") != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("update_dialog");
    }

    private static Button button(DialogFragment dialog, String text) {
        // The dialog's root view must be a ViewGroup.
        return find((ViewGroup) dialog.getView(), text);
    }

    /**
     * Searches depth-first and returns the first Button whose text equals the label, or null if
     * none matches. contentEquals compares the characters of any CharSequence, including styled
     * text.
     */
    private static Button find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) {
                return find((ViewGroup) child, text);
            }
        }
        return null;
    }
}
