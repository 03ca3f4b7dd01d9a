/*
 * Boots the app from BootActivity under Robolectric and checks two things: the app hands over to
 * WebActivity with the login page of the bundled module, and that page has been unpacked from the
 * assets into the app's files directory.
 */
package com.nornetec.android.srm;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesWebActivityShowingTheBundledModule() throws Exception {
        Activity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        // Waits up to 15000 ms, as its second argument gives, for the next activity the boot
        // screen starts.
        Intent next = StartApp.waitForNextStarted(boot, 15000);

        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("/srm_hy/html/login.html"));
        // The URL's path must match a real file under filesDir/srm, so a page exists for the
        // WebActivity to load.
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "srm/srm_hy/html/login.html");
        assertTrue("module unpacked from assets/hy.zip", page.isFile());
    }
}
