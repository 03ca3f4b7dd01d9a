/*
 * Opens the IM kit's conversation list from the page bridge and checks that the screen it starts
 * shows a ConversationFragment. The IM host is prepared before each test and the IM session is
 * ended after it, so the next test can initialise again.
 */
package com.nornetec.android.srm;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ctrip.implus.kit.view.fragment.ConversationFragment;
import com.ctrip.implus.vendor.view.activity.VendorConActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImBridgeTest {

    @Before
    public void host() {
        // imHost runs before each test, ahead of any bridge call.
        WebTestSupport.imHost();
    }

    private WebActivity web;

    @After
    public void destroy() {
        // Ends the IM session after each test, through the same bridge the page uses.
        bridge(web).destoryIMPlus("{}", "");
    }

    @Test
    public void initArouseSessionViewOpensTheConversationList() throws Exception {
        web = open("http://srm.service.example/srm_hy/html/main.html");
        // The JSON carries the agent's id, environment type, vendor reference and ticket; the call
        // starts VendorConActivity.
        bridge(web).initArouseSessionViewIM("{\"userId\":\"agent1\",\"envType\":\"1\",\"vendorRefId\":\"v1\",\"bticket\":\"t1\"}", "onIM");

        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(VendorConActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is built into a real activity, so its fragments can be inspected.
        FragmentActivity conversations = (FragmentActivity) Robolectric.buildActivity(VendorConActivity.class, next).setup().get();
        boolean home = false;
        for (Fragment f : conversations.getSupportFragmentManager().getFragments()) {
            // Any ConversationFragment among the added fragments counts as the home being shown.
            home |= f instanceof ConversationFragment;
        }
        assertTrue("the IM home (conversation list) is shown", home);
    }
}
