/*
 * Builds the IM kit in a Robolectric application for tests, logged in as agent1 with no server
 * behind it, and can open its chat screen the way a conversation tap does. init must run before
 * openChat's startChat, because openChat calls it first.
 */
package com.ctrip.implus.kit;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ctrip.implus.kit.view.activity.ChatActivity;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.vendor.IMPlusVendor;
import com.nornetec.android.srm.WebTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The IM kit set up as WebActivity.initIMPlus sets it up, with no server behind it. */
public final class KitHost {
    private KitHost() {
    }

    public static Application init() {
        WebTestSupport.imHost();
        Application app = RuntimeEnvironment.getApplication();
        // agent1 is the account that MessageHoldersTest uses as the sender of SEND messages, so
        // "own side" checks depend on this login.
        IMPlusVendor.getInstance().init(app, new LoginInfo("agent1", "t1", AccountType.B),
                new ConfigInfo("srm", "device1", "1.0", IMPlusEnv.FAT, true, true, "v1"));
        return app;
    }

    /** The kit's chat screen on an open one-to-one conversation, as a conversation-list tap opens it. */
    public static ChatActivity openChat() {
        Conversation conversation = new Conversation();
        conversation.setPartnerId("customer1");
        conversation.setType(ConversationType.SINGLE);
        conversation.setStatus(ConversationStatus.OPEN);
        conversation.setBizType("1");
        Application app = init();
        ChatActivity.startChat(app, conversation);
        // Under Robolectric, startChat records the intent instead of launching the activity, and
        // the shadow hands that intent back here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup drives the activity through create, start and resume with the captured intent.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Running the tasks queued on the main looper lets work the screen posted during setup
        // finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }
}
