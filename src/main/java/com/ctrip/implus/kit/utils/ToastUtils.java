/*
 * Shows toasts, reusing one shared Toast for plain text so that repeated calls update a single
 * toast rather than stacking new ones. Calls made off the main thread are posted to it through
 * ThreadUtils. On EMUI the shared instance is bypassed and a fresh toast is created every time.
 * The image toast keeps its own shared instance and inflates a new custom layout on each call.
 */
package com.ctrip.implus.kit.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.sdkenum.OSType;
import com.ctrip.implus.lib.utils.ThreadUtils;

/**
 * Toast工具类
 */
public class ToastUtils {
    /**
     * Shared text toast; it is read and written only inside showToast on the main thread.
     */
    private static Toast mToast = null;
    private static Toast mToastWithImg = null;

    public static void showShortToast(final Context context, final String str) {
        showToast(context, str, Toast.LENGTH_SHORT, false);
    }

    public static void showLongToast(final Context context, final String str) {
        showToast(context, str, Toast.LENGTH_LONG, false);
    }

    public static void showShortToastCenter(final Context context, final String str) {
        showToast(context, str, Toast.LENGTH_SHORT, true);
    }

    public static void showLongCenter(final Context context, final String str) {
        showToast(context, str, Toast.LENGTH_LONG, true);
    }

    /**
     * Unlike showToast, this does no thread hop, so callers must already be on the main thread.
     */
    public static void showCustomImgToast(final Context context, final String str, final int imgResId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.implus_layout_customer_toast, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.toast_image);
        imageView.setImageResource(imgResId);

        TextView textView = (TextView) view.findViewById(R.id.toast_text);
        textView.setText(str);

        // The instance is created with the first caller's context; later calls only swap in a
        // freshly inflated view and reset its duration and gravity.
        if (mToastWithImg == null) {
            mToastWithImg = new Toast(context);
        }
        mToastWithImg.setDuration(Toast.LENGTH_SHORT);
        mToastWithImg.setGravity(Gravity.CENTER, 0, 0);
        mToastWithImg.setView(view);
        mToastWithImg.show();
    }

    /**
     * Both branches run the same logic; the else branch only wraps it in a Runnable for the main
     * thread.
     */
    private static void showToast(final Context context, final String str,
                                  final int duration, final boolean center) {
        if (ThreadUtils.isInMainThread()) {
            if (IMPlusSettingManager.getInstance().getOsType() == OSType.EMUI) {
                Toast.makeText(context, str, duration).show();
            } else {
                // Gravity is never reset to the default, so a non-centered request after a
                // centered one needs a new toast. A centered request on a default-gravity toast
                // can reuse it, because the gravity is set just below.
                if (mToast == null || (!center && mToast.getGravity() == Gravity.CENTER)) {
                    mToast = Toast.makeText(context, str, duration);
                } else {
                    mToast.setText(str);
                    mToast.setDuration(duration);
                }
                if (center) {
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                }
                mToast.show();
            }
        } else {
            // The parameters are final so the Runnable can capture them for the deferred run on
            // the UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (IMPlusSettingManager.getInstance().getOsType() == OSType.EMUI) {
                        Toast.makeText(context, str, duration).show();
                    } else {
                        if (mToast == null || (!center && mToast.getGravity() == Gravity.CENTER)) {
                            mToast = Toast.makeText(context, str, duration);
                        } else {
                            mToast.setText(str);
                            mToast.setDuration(duration);
                        }
                        if (center) {
                            mToast.setGravity(Gravity.CENTER, 0, 0);
                        }
                        mToast.show();
                    }
                }
            });
        }

    }


}
