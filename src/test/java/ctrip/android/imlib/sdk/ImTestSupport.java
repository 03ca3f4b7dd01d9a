package ctrip.android.imlib.sdk;

import android.app.Application;

import ctrip.android.imlib.sdk.db.store.CTChatDbStore;
import ctrip.android.imlib.sdk.login.IMLoginInfo;
import ctrip.android.imlib.sdk.manager.IMLoginManager;
import ctrip.android.imlib.sdk.utils.BaseContextUtil;

import org.robolectric.RuntimeEnvironment;

/** What IMSDK.init and a login leave behind, without their network calls. */
public final class ImTestSupport {
    private ImTestSupport() {
    }

    /** The application context the SDK keeps. */
    public static Application context() {
        Application app = RuntimeEnvironment.getApplication();
        BaseContextUtil.setAppContext(app);
        return app;
    }

    /** Logs uid in and opens that user's chat database (a fresh one per test). */
    public static Application openStore(String uid) {
        Application app = context();
        IMLoginManager.instance().updateLoginInfo(new IMLoginInfo(uid, "token-" + uid, "ticket"));
        CTChatDbStore.instance().initDbStore(app, uid);
        return app;
    }

    /** Logs out of the store again, so no later test finds this one's user or database. */
    public static void closeStore() {
        CTChatDbStore.instance().close();
        IMLoginManager.instance().updateLoginInfo(null);
    }
}
