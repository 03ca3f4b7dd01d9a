package com.nornetec.android.srm;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xwalk.core.XWalkView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Opens WebActivity as QTools does and plays the page's side of the bridge. */
final class WebTestSupport {
    private WebTestSupport() {
    }

    static WebActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    static XWalkView webView(WebActivity activity) {
        return (XWalkView) activity.findViewById(R.id.xwvWeb);
    }

    /** The object WebActivity registered as the page's JavaScript interface. */
    static HyBirdForActivity bridge(WebActivity activity) {
        return (HyBirdForActivity) shadowOf(webView(activity))
                .getJavascriptInterface(activity.getString(R.string.js_android));
    }

    /**
     * What the host gives the IM kit on a device and Robolectric leaves out: a native library
     * folder for Fresco's loader, and the binder of the IM SDK's bound service.
     */
    static void imHost() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, ctrip.android.imlib.sdk.IMService.class),
                Robolectric.setupService(ctrip.android.imlib.sdk.IMService.class).onBind(null));
    }

    /** The script that the last reply ran in the page. */
    static String lastReply(WebActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }
}
