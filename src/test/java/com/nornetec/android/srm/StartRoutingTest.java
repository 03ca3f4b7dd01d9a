package com.nornetec.android.srm;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;
import com.nornetec.standin.AppBackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

import static com.nornetec.android.srm.WebTestSupport.await;
import static com.nornetec.android.srm.WebTestSupport.backend;
import static com.nornetec.android.srm.WebTestSupport.boot;
import static com.nornetec.android.srm.WebTestSupport.follow;
import static com.nornetec.android.srm.WebTestSupport.next;
import static com.nornetec.android.srm.WebTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash and routing, the bundled module's tab config and the advert page: BootActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    @Test
    public void noUpdateOpensTheLoginPageAndKeepsTheModuleBackground() throws Exception {
        String base = backend();
        // Registers a module background for version 1.0.0. Once it is fetched, DataStore holds,
        // under the version string, the file's path relative to the app's store path.
        AppBackendServer.setBackground("1.0.0", 0x3366CC);

        // The intent's "url" extra is the page that WebActivity would load.
        Intent home = next(boot());

        assertEquals(base + "/srm_hy/html/login.html", home.getStringExtra("url"));
        assertTrue(AppBackendServer.requests().contains("POST /v2/m/api/version/info"));
        // The background is fetched off the main thread, so this polls until the version key has a
        // value. The next line appends that value to the store path to find the file.
        await("background saved", () -> !DataStore.getString("1.0.0").isEmpty());
        File image = new File(QTools.getStorePath(RuntimeEnvironment.getApplication()) + DataStore.getString("1.0.0"));
        assertTrue(image.getPath(), image.length() > 0);
    }

    @Test
    public void loggedInStartOpensTheTabPageThatTheModuleConfigNames() throws Exception {
        String base = backend();
        // With this flag set, routing skips the login page.
        SharepreferenceManager.setBoolean(RuntimeEnvironment.getApplication(), "is_logined", true);

        WebActivity web = follow(next(boot()));

        assertEquals("main", SharepreferenceManager.getString(web, "tab_config"));
        assertEquals(base + "/srm_hy/html/main.html", web.getUrl());
        // `page` runs the web view client's interceptor for the URL, so HTML here means
        // WebActivity served the page from the unpacked module.
        assertTrue(page(web).contains("<html"));
    }

    @Test
    public void advertIsShownInItsWindowAndItsPageReturnsToTheHomePage() throws Exception {
        String base = backend();
        long day = 24 * 3600 * 1000L;
        // The advert's window runs from one day (86,400,000 ms) before now to one day after, so it
        // is current when BootActivity checks it.
        AppBackendServer.addAdvert("SRMapp", 0x22AA44, base + "/srm_hy/html/offer.html",
                new Date(System.currentTimeMillis() - day), new Date(System.currentTimeMillis() + day));
        BootActivity boot = boot();
        ImageView advert = (ImageView) boot.findViewById(R.id.ivAdvert);
        // The advert comes from an HTTP call, so its view only becomes visible after the looper
        // has run the callback.
        await("advert shown", () -> advert.getVisibility() == View.VISIBLE);

        advert.performClick();
        Intent page = next(boot);
        assertEquals(AdvertWebActivity.class.getName(), page.getComponent().getClassName());
        AdvertWebActivity advertPage = follow(page);
        assertEquals(base + "/srm_hy/html/offer.html", shadowOf(WebTestSupport.webView(advertPage, R.id.xwvAdvert)).getLastLoadedUrl());
        advertPage.findViewById(R.id.tvNaviBack).performClick();
        assertTrue(advertPage.isFinishing());

        // Robolectric does not pass results between activities it built separately, so the advert
        // page's result code is handed to BootActivity by hand. BootActivity then goes on to
        // WebActivity.
        shadowOf(boot).receiveResult(page, shadowOf(advertPage).getResultCode(), null);
        assertEquals(WebActivity.class.getName(), next(boot).getComponent().getClassName());
    }
}
