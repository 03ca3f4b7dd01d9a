/*
 * Text view that resolves text starting with "key." into a localized string before showing it, and
 * leaves any other text as given. The branch is chosen per call from the setting manager's
 * isNeedI18N flag: true sends the full key to the shark manager, false reads a local string
 * resource named from the key.
 */
package com.ctrip.implus.kit.view.widget.i18n;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;

public class IMPlusI18nTextView extends AppCompatTextView {

    public IMPlusI18nTextView(Context context) {
        super(context);
    }

    public IMPlusI18nTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMPlusI18nTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null and empty both end up as "", which keeps the toString call below off null.
        if (TextUtils.isEmpty(text)) {
            super.setText("", type);
        } else {
            String strKey = text.toString();

            if (strKey.startsWith("key.")) {


                if (IMPlusSettingManager.getInstance().isNeedI18N()) {
                    strKey = SharkI18NManager.getInstance().getI18NString(strKey);
                    super.setText(strKey, type);
                } else {
                    // Example: "key.chat.title" loses its prefix and dots to give "chat_title"; an
                    // unknown name yields an id that getString rejects with an exception.
                    strKey = strKey.substring("key.".length()).replace(".", "_");
                    strKey = getResources().getString(SharkI18NManager.getInstance().getStrResId(strKey));
                    super.setText(strKey, type);
                }
            } else {
                super.setText(text, type);
            }
        }
    }

}
