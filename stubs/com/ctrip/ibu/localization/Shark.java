// Stand-in for the IBU localization (Shark) string service, which is not served: looks a key up
// in the running app's string resources ("key.implus.load.failed" -> R.string.implus_load_failed,
// or the key's own resource name with dots as underscores) and falls back to the key itself.
package com.ctrip.ibu.localization;

import android.content.Context;

import java.util.Locale;

public class Shark {

    /**
     * appId is not used: all applications share the app's resources. args, when given, fill the
     * format placeholders of the found string.
     */
    public static String getStringWithAppid(String appId, String key, Object... args) {
        if (key == null) {
            return "";
        }
        String value = null;
        Context context = currentApplication();
        if (context != null) {
            String plain = key.startsWith("key.") ? key.substring(4) : key;
            String[] names = {plain.replace('.', '_'), key.replace('.', '_')};
            for (String name : names) {
                int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
                if (id != 0) {
                    value = context.getString(id);
                    break;
                }
            }
        }
        if (value == null) {
            value = key;
        }
        if (args != null && args.length > 0) {
            try {
                value = String.format(Locale.getDefault(), value, args);
            } catch (Exception ignored) {
                // A string without matching placeholders is returned as it is.
            }
        }
        return value;
    }

    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }
}
