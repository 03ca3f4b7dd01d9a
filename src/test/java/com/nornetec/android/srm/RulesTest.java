/*
 * Checks rules that the update, notice and module jobs use. These cover getUpdateMode's choice
 * from update type, network and loading flags, and version comparison by number. They also cover
 * routing of a tapped notice while the app is in front, and module zip extraction over an existing
 * folder. UpdateHelper keeps its flags in static fields, which Robolectric keeps across tests. The
 * update test therefore resets them between cases and again at the end.
 */
package com.nornetec.android.srm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.nornetec.android.srm.notification.NoticeActionReceiver;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.CompressFile;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.nornetec.android.srm.WebTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: update-mode choice, version compare, notice routing, module unzip. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The Robolectric application, whose files and cache dirs hold the unzip test's folders.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void updateModeFollowsTypeNetworkAndWhatIsUnderWay() {
        // Clears the loading and ignore flags. Before Wi-Fi is turned on below, types 1 to 4 each
        // show the dialog and type 0 shows nothing.
        UpdateHelper.resetData();
        assertEquals("true dialog", choose(1, false));
        assertEquals("true dialog", choose(2, false));
        assertEquals("true dialog", choose(3, false));
        assertEquals("true dialog", choose(4, false));
        assertEquals("false nothing", choose(0, false));
        // An app download already under way suppresses a new prompt, even for type 1.
        UpdateHelper.hasAppLoading = true;
        assertEquals("false nothing", choose(1, false));
        UpdateHelper.resetData();
        // With ignoreUpdate set, type 4 is suppressed too.
        UpdateHelper.ignoreUpdate = true;
        assertEquals("false nothing", choose(4, false));
        UpdateHelper.resetData();

        WebTestSupport.wifi();
        // On Wi-Fi, type 2 opens UpdateActivity directly unless showDialog asks for the dialog.
        assertEquals("true UpdateActivity", choose(2, false));
        assertEquals("true dialog", choose(2, true));
        // On Wi-Fi, type 3 starts ModuleUpdateServer and returns false. A module load already
        // under way stops that as well.
        assertEquals("false ModuleUpdateServer", choose(3, false));
        UpdateHelper.hasModuleLoading = true;
        assertEquals("false nothing", choose(3, false));
        UpdateHelper.resetData();
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // Parts are compared as numbers, so 1.2.0 is older than 1.10.0. Equal versions are not
        // newer, and a non-numeric part such as v2 gives false.
        assertTrue(QTools.compareVersion("2.0.0", "1.9.9"));
        assertFalse(QTools.compareVersion("1.2.0", "1.10.0"));
        assertFalse(QTools.compareVersion("1.0.0", "1.0.0"));
        assertFalse(QTools.compareVersion("v2.0", "1.0"));
    }

    @Test
    public void aVersionWithAnExtraNonZeroPartIsNewer() {
        // A fourth part makes a version newer only when that part is non-zero.
        assertTrue(QTools.compareVersion("1.0.0.1", "1.0.0"));
        assertFalse(QTools.compareVersion("1.0.0.0", "1.0.0"));
    }

    @Test
    public void noticeTypeIsRoutedToItsPageWhileTheAppIsInFront() {
        // Only the order type is configured, so a refund notice has no page.
        SharepreferenceManager.setString(app, "config",
                "{\"noticeConfigList\":[{\"noticeType\":\"order\",\"url\":\"/srm_hy/html/order.html\"}]}");
        // With the app marked as in front, each routed tap is expected to produce a local switch
        // broadcast.
        SrmApplication.isAppGoBackGround = false;
        List<String> switched = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switched.add(intent.getStringExtra("json"));
            }
        }, new IntentFilter(NoticeActionReceiver.ACTION_SWITCH_MESSAGE));

        // The first tap carries a param, the second has none, and the third uses an unconfigured
        // type.
        tap("{\"messageType\":\"order\",\"param\":\"42\"}");
        tap("{\"messageType\":\"order\"}");
        tap("{\"messageType\":\"refund\"}");

        // The broadcast JSON holds the configured url, then param when one is given, then
        // messageType. The refund tap sends nothing, so exactly two broadcasts arrive.
        assertEquals("{\"url\":\"/srm_hy/html/order.html\",\"param\":\"42\",\"messageType\":\"order\"}", switched.get(0));
        assertEquals("{\"url\":\"/srm_hy/html/order.html\",\"messageType\":\"order\"}", switched.get(1));
        assertEquals(2, switched.size());
    }

    @Test
    public void unzipReplacesFilesOfTheSameNameAndKeepsTheOthers() throws Exception {
        File out = new File(app.getFilesDir(), "unzip");
        // Existing files: login.html, which the zip replaces, and keep.txt, which the zip does not
        // contain.
        new File(out, "srm_hy/html").mkdirs();
        Files.write(new File(out, "srm_hy/html/login.html").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(out, "srm_hy/keep.txt").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        File zip = new File(app.getCacheDir(), "hy.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry comes first, then a file in an existing folder, then one whose js
            // folder must be created.
            z.putNextEntry(new ZipEntry("srm_hy/"));
            z.putNextEntry(new ZipEntry("srm_hy/html/login.html"));
            z.write("new".getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("srm_hy/html/js/app.js"));
            z.write("app()".getBytes(StandardCharsets.UTF_8));
        }

        // The destination is passed with a trailing slash.
        CompressFile.unzip(zip.getPath(), out.getPath() + "/");

        assertEquals("new", read(new File(out, "srm_hy/html/login.html")));
        assertEquals("app()", read(new File(out, "srm_hy/html/js/app.js")));
        assertEquals("kept", read(new File(out, "srm_hy/keep.txt")));
    }

    /** What getUpdateMode returned and what it opened: a dialog, a screen, the download service, or nothing. */
    private String choose(int type, boolean showDialog) {
        // Builds a version result of the given type. setup() gives a live activity that can show
        // the dialog or start a screen or service.
        VersionDataResult data = new VersionDataResult();
        data.updateType = type;
        data.url = "http://127.0.0.1:9/module.zip";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean shown = UpdateHelper.getUpdateMode(data, activity, null, showDialog);
        // Runs posted work before the started screen, service and dialog are read.
        idle();
        Intent screen = shadowOf(activity).getNextStartedActivity();
        Intent service = shadowOf(activity).getNextStartedService();
        // The dialog is recognised by its update_dialog fragment tag. Screens and services are
        // named by their short class name with everything up to the last dot removed, so .a.B
        // becomes B.
        String what = activity.getFragmentManager().findFragmentByTag("update_dialog") != null ? "dialog"
                : screen != null ? screen.getComponent().getShortClassName().replaceAll(".*\\.", "")
                : service != null ? service.getComponent().getShortClassName().replaceAll(".*\\.", "") : "nothing";
        return shown + " " + what;
    }

    private void tap(String extra) {
        // Calls the receiver directly with the default message action and the extra under the push
        // library's key. It then runs the looper so any local broadcast is delivered.
        new NoticeActionReceiver().onReceive(app, new Intent(NoticeActionReceiver.ACTION_DEFAULT_MESSAGE)
                .putExtra("cn.jpush.android.EXTRA", extra));
        idle();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
