/*
 * Builds and shows alert dialogs in the app's QAlertDialogStyle. The instance showDialog overloads
 * use the context given to the constructor and route button taps to DialogCallback objects. The
 * static methods take their own context and present update prompts built from a VersionDataResult.
 * The app force-update button reads UpdateHelper.hasAppLoading and hasAppDone, which
 * DownLoaderHelper sets, to choose between starting a download and reopening the installer for the
 * saved package. The optional update prompts set UpdateHelper.ignoreUpdate when declined and
 * report the outcome through an UpdateChoiceListener.
 */
package com.nornetec.android.srm.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;

import com.nornetec.android.srm.R;
import com.nornetec.android.srm.download.DownLoaderHelper;
import com.nornetec.android.srm.update.UpdateActivity;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.QTools;

import java.io.File;
import java.lang.reflect.Field;

public class DialogFactory {

    /**
     * Context for every dialog built by the instance methods; the static update dialogs do not use
     * it and take their caller's context instead.
     */
    private Context mContext;

    public DialogFactory(Context context) {
        mContext = context;
    }


    /**
     * Receives the index of the tapped button; showDialog calls the two-argument form only when a
     * js action string exists at that same index.
     */
    public interface DialogCallback {

        public void click(int pos);

        public void click(int pos, String jsAction);
    }

    /**
     * @param title   标题
     * @param content 内容
     * @return AlertDialog
     */
    public AlertDialog showDialog(String title, String content) {
        // Delegates with a fixed label, so the dialog gets exactly one button, and that button
        // only dismisses it.
        return showDialog(title, "确定", content);
    }


    public AlertDialog showDialog(String title, String buttonText, String content) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.QAlertDialogStyle)
                .setTitle(title)
                .setMessage(content);
        // The single button sits in the negative slot and does nothing but close the dialog; the
        // dialog is returned already showing.
        builder.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 弹出一个对话窗
     *
     * @param title     标题
     * @param content   内容
     * @param actions   提示文字
     * @param JsActions js action
     * @param callbacks 点击事件
     */
    public AlertDialog showDialog(String title, String content, String[] actions, String[] JsActions, final DialogCallback... callbacks) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.QAlertDialogStyle)
                .setTitle(title).setMessage(content);
        // Buttons are added only when both arrays are non-null and equal in length; for example,
        // three labels with two callbacks give a dialog with a title and message but no buttons at
        // all.
        if (actions != null && callbacks != null && actions.length == callbacks.length) {
            for (int i = 0; i < actions.length; i++) {
                final int j = i;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A null entry in callbacks makes that button only close the dialog.
                        // JsActions may be shorter than actions: with two actions and one js
                        // action, button 0 gets click(0, JsActions[0]) and button 1 gets click(1).
                        if (callbacks != null && callbacks[j] != null) {
                            if (JsActions != null && JsActions.length > j) {
                                callbacks[j].click(j, JsActions[j]);
                            } else {
                                callbacks[j].click(j);
                            }
                        }
                    }
                };
                // Index 0 maps to the negative button, index 1 to the positive button and every
                // later index to the neutral button. The builder keeps a single neutral button, so
                // each later label replaces the previous one; with four actions, only the fourth
                // appears in that slot.
                if (i == 0) {
                    builder.setNegativeButton(actions[i], listener);
                } else if (i == 1) {
                    builder.setPositiveButton(actions[i], listener);
                } else {
                    builder.setNeutralButton(actions[i], listener);
                }
            }
        }

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 弹出一个对话窗
     *
     * @param title     标题
     * @param content   内容
     * @param actions   提示文字
     * @param callbacks 点击事件
     */
    public AlertDialog showDialog(String title, String content, String[] actions, final DialogCallback... callbacks) {
        // Same as the five-argument form with no js actions, so every callback receives the
        // one-argument click.
        return showDialog(title, content, actions, null, callbacks);
    }

    /**
     * 必须升级的提示框
     *
     * @param result
     * @param context
     */
    public static void showAppForceUpdateDialog(final VersionDataResult result, final Context context) {

        // Default title, used when the server result carries no title of its own.
        String mTitle = "示例客栈管家全新升级！";
        if (!TextUtils.isEmpty(result.updateTitle)) {
            mTitle = result.updateTitle;
        }

        // Appends an optional tip wrapped in a font tag coloured by updateSpecialColor, then turns
        // newlines into br tags because Html.fromHtml drops plain line breaks; content "A\nB", tip
        // "C" and colour "ff0000" become "A<br>B<font color=#ff0000><br><br>C</font>".
        String content = result.updateContent + (TextUtils.isEmpty(result.updateSpecialTip) ?
                "" : "<font color=#" + result.updateSpecialColor + "><br><br>" + result.updateSpecialTip + "</font>");
        content = content.replaceAll("\n", "<br>");

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QAlertDialogStyle)
                .setTitle(mTitle).setMessage(Html.fromHtml(content));
        // Not cancelable, so neither the back key nor a tap outside the dialog can close this
        // prompt.
        builder.setCancelable(false);
        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The first tap starts an APK download with a progress dialog. hasAppLoading then
                // stays true, so a later tap reopens the installer once a finished download has
                // set hasAppDone, and does nothing while the download is still running.
                if (!UpdateHelper.hasAppLoading) {
                    DownLoaderHelper.downloadApp(context, result.url, true);
                } else if (UpdateHelper.hasAppDone) {
                    try {
                        Intent i = new Intent();
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setAction(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.fromFile(new File(QTools.getStorePath(context) + "/srm.apk")), "application/vnd.android.package-archive");
                        context.startActivity(i);
                    } catch (Exception e) {
                        // If the installer cannot be started, both flags are cleared and the
                        // stored package is deleted, so the next tap starts a fresh download.
                        UpdateHelper.hasAppDone = false;
                        UpdateHelper.hasAppLoading = false;
                        try {
                            File file = new File(QTools.getStorePath(context) + "/srm.apk");
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        try {
            // The support AlertDialog's grandparent class is android.app.Dialog, and its mShowing
            // field is cleared after show(). Dialog skips dismissing when it believes it is not
            // showing, so the automatic dismiss after a button tap leaves this mandatory prompt on
            // screen.
            Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用升级提示框
     *
     * @param result
     * @param context
     */
    public static void showAppUpdateDialog(final VersionDataResult result, final Context context, final UpdateHelper.UpdateChoiceListener listener) {

        String mTitle = "示例客栈管家全新升级！";
        if (!TextUtils.isEmpty(result.updateTitle)) {
            mTitle = result.updateTitle;
        }

        String content = result.updateContent + (TextUtils.isEmpty(result.updateSpecialTip) ?
                "" : "<font color=#" + result.updateSpecialColor + "><br><br>" + result.updateSpecialTip + "</font>");
        content = content.replaceAll("\n", "<br>");

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QAlertDialogStyle)
                .setTitle(mTitle).setMessage(Html.fromHtml(content));
        // Cannot be cancelled, so the only ways out are the two buttons; each one dismisses the
        // dialog after its handler runs.
        builder.setCancelable(false);
        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Downloads without the progress dialog; progress appears only as a notification.
                DownLoaderHelper.downloadApp(context, result.url, false);
            }
        });
        builder.setNeutralButton("暂不升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marks the update as declined in UpdateHelper before the listener is notified.
                UpdateHelper.ignoreUpdate = true;
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Attached right after show(), so every button press ends in choice(); declining therefore
        // calls cancel() and then choice().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.choice();
                }
            }
        });
    }


    /**
     * 模块升级提示框
     *
     * @param result
     * @param context
     */
    public static void showAppModuleUpdateDialog(final VersionDataResult result, final Context context, final UpdateHelper.UpdateChoiceListener listener) {

        String mTitle = "示例客栈管家全新升级！";
        if (!TextUtils.isEmpty(result.updateTitle)) {
            mTitle = result.updateTitle;
        }

        // Unlike the other update prompts, the module prompt shows updateContent as plain text,
        // with no special tip and no HTML conversion.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QAlertDialogStyle)
                .setTitle(mTitle).setMessage(result.updateContent);
        builder.setCancelable(false);
        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Downloads the module archive with progress notifications and passes the result
                // along, so it can be stored once the download succeeds.
                DownLoaderHelper.downloadModule(context, result.url, true, result);
            }
        });
        builder.setNeutralButton("暂不升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpdateHelper.ignoreUpdate = true;
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.choice();
                }
            }
        });
    }


    /**
     * 模块强制升级提示框
     *
     * @param result
     * @param context
     */
    public static void showModuleForceUpdateDialog(final VersionDataResult result, final Context context) {

        String mTitle = "示例客栈管家全新升级！";
        if (!TextUtils.isEmpty(result.updateTitle)) {
            mTitle = result.updateTitle;
        }

        String content = result.updateContent + (TextUtils.isEmpty(result.updateSpecialTip) ?
                "" : "<font color=#" + result.updateSpecialColor + "><br><br>" + result.updateSpecialTip + "</font>");
        content = content.replaceAll("\n", "<br>");

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QAlertDialogStyle)
                .setTitle(mTitle).setMessage(Html.fromHtml(content));
        builder.setCancelable(false);
        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转至UpdateActivity界面
                Intent intent = new Intent();
                // The result travels to UpdateActivity as an extra, so VersionDataResult must be
                // Serializable or Parcelable for this putExtra overload to apply.
                intent.putExtra(Constant.VERSION_INFO, result);
                intent.setClass(context, UpdateActivity.class);
                // NEW_TASK combined with CLEAR_TASK starts UpdateActivity as the root of a fresh
                // task and removes the activities already in that task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
        AlertDialog dialog = builder.create();
        try {
            Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.show();
    }


}
