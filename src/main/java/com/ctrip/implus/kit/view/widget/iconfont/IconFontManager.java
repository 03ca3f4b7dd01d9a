/*
 * Lazily loads Typeface objects from app assets and caches them by asset path behind a
 * double-checked singleton. A failed load is logged and returns null without being cached, so a
 * later call with the same name tries again.
 */
package com.ctrip.implus.kit.view.widget.iconfont;

import android.common.lib.logcat.L;
import android.graphics.Typeface;

import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class IconFontManager {
    /**
     * Created on the first lookup; reads and writes to it are not synchronized.
     */
    private Map<String, Typeface> typefaceMap;
    private static IconFontManager mInstance;

    public static IconFontManager getInstance() {
        if (mInstance == null) {
            synchronized (IconFontManager.class) {
                if (mInstance == null) {
                    mInstance = new IconFontManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * A null or empty name falls back to the SDK's bundled font path; a cached name returns the
     * stored instance without touching assets.
     */
    public Typeface getTypeFaceFramAsset(String fileName) {
        if (StringUtils.isEmpty(fileName))
            fileName = "iconfont/IMPlusSDK.ttf";
        if (typefaceMap == null)
            typefaceMap = new HashMap<>();
        Typeface typeface = null;
        if (typefaceMap.containsKey(fileName))
            typeface = typefaceMap.get(fileName);
        else {
            try {
                typeface = Typeface.createFromAsset(ContextHolder.getContext().getAssets(), fileName);
                // Stored only after createFromAsset succeeds.
                typefaceMap.put(fileName, typeface);
            } catch (Exception e) {
                L.exception(e);
            }
        }
        return typeface;
    }
}
