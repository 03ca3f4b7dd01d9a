// Stand-in for the JPush SDK (cn.jpush.android.api), which is not served: a local push service that
// keeps the device's alias, tags and stopped state in its own preferences file. No push server is
// reached, so no message ever arrives through it.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static final String PREFS = "jpush_standin";
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        prefs(context);
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).apply();
        report(callback, alias, null);
    }

    public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback) {
        prefs(context).edit().putStringSet("tags", tags == null ? new HashSet<String>() : new HashSet<>(tags)).apply();
        report(callback, null, tags);
    }

    private static void report(final TagAliasCallback callback, final String alias, final Set<String> tags) {
        if (callback == null) {
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
