package com.ctrip.implus.kit.view.widget.dialog;

/**
 * Callbacks that DialogManager copies onto the dialog fragment it shows; any may stay null.
 */
public class DialogCallBackContainer {

    public DialogHandleEvent singleClickCallBack;
    public DialogHandleEvent positiveClickCallBack;
    public DialogHandleEvent negativeClickCallBack;
    public DialogHandleEvent dismissCallBack;
    public DialogHandleEvent onStopCallBack;
    public DialogHandleEvent onCancelCallBack;
}
