/*
 * Wraps a platform AlertDialog list. newInstance stores the context and labels, the listener
 * setter returns this for chaining, and each call to show builds a fresh dialog.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * List of options in a popup; a tap reports the option's index and closes the popup.
 */
public class OptionsPopupDialog {

    public interface OnOptionsItemClickedListener {
        void onOptionsItemClicked(int which);
    }

    private final Context context;
    private final String[] items;
    private OnOptionsItemClickedListener listener;

    private OptionsPopupDialog(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    public static OptionsPopupDialog newInstance(Context context, String[] items) {
        return new OptionsPopupDialog(context, items);
    }

    public OptionsPopupDialog setOptionsPopupDialogListener(OnOptionsItemClickedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // Without a context nothing is shown and the listener never fires.
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The popup closes before the listener runs; which is the zero-based index
                        // into items, e.g. 1 for the second label.
                        dialog.dismiss();
                        // With no listener, a tap only closes the popup.
                        if (listener != null) {
                            listener.onOptionsItemClicked(which);
                        }
                    }
                })
                .show();
    }
}
