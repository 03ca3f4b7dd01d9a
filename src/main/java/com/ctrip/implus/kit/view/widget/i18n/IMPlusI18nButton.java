/*
 * Button that treats any text starting with "key." as a string key and displays the resolved text
 * instead, while other text passes through unchanged. When the setting manager says i18n is
 * needed, the whole key goes to the shark manager; otherwise the key is turned into a local
 * resource name and read from app resources.
 */
package com.ctrip.implus.kit.view.widget.i18n;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;

public class IMPlusI18nButton extends AppCompatButton {

    public IMPlusI18nButton(Context context) {
        super(context);
    }

    public IMPlusI18nButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMPlusI18nButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null or empty text is stored as "" so toString below never runs on null.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text)) {
            super.setText("", type);
        } else {
            String strKey = text.toString();

            if (strKey.startsWith("key.")) {


                if (IMPlusSettingManager.getInstance().isNeedI18N()) {
                    strKey = SharkI18NManager.getInstance().getI18NString(strKey);
                    super.setText(strKey, type);
                } else {
                    // Example: "key.im.send" becomes "im_send", and getStrResId must map that name
                    // to a valid string id, since getString throws if it does not.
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
