/*
 * Coordinates app and module updates using process-wide static flags and the server's updateType.
 * getUpdateMode maps types 1 and 2 to forced app and module updates, and types 3 and 4 to optional
 * module and app updates. Depending on the type it shows an UpdateDialog, opens UpdateActivity or
 * starts ModuleUpdateServer for a silent download. upDateLocalModule copies the downloaded hy.zip
 * into the cache directory, unpacks it there and promotes any pending module version info to the
 * current version info.
 */
package com.nornetec.android.srm.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nornetec.android.srm.utils.CompressFile;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.view.UpdateDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UpdateHelper {
    /**
     * Have APP updated on process
     */
    public static boolean hasAppLoading = false;
    /**
     * Have Module updated on process
     */
    public static boolean hasModuleLoading = false;

    /**
     * User ignore update
     */
    public static boolean ignoreUpdate = false;
    /**
     * App update progress finished
     */
    public static boolean hasAppDone = false;


    private Context mContext;

    /**
     * Clears every flag, so a later check can show dialogs again, including ones the user ignored.
     */
    public static void resetData() {
        hasAppLoading = false;
        hasModuleLoading = false;
        ignoreUpdate = false;

        hasAppDone = false;
    }

    public UpdateHelper(Context context) {
        mContext = context;
    }

    /**
     * 根据服务器返回的版本号结构 判断是否显示升级弹窗
     *
     * @param data       Version Data
     * @param context
     * @param listener   Dialog Button Listener
     * @param showDialog show the dialog for a forced module update instead of updating directly
     * @return true when a dialog or the update screen was opened
     */
    public static boolean getUpdateMode(VersionDataResult data, Context context, UpdateChoiceListener listener, boolean showDialog) {
        boolean showedDialog = false;
        // Any other updateType shows nothing and returns false; for every dialog the context must
        // be an Activity because of the casts below.
        switch (data.updateType) {
            case 1:
                if (!hasAppLoading) {
                    showedDialog = true;
                    UpdateDialog appDialog = UpdateDialog.getForceUpdateInstance(1, data, context);
                    appDialog.show(((Activity) context).getFragmentManager(), "update_dialog");
                } else {
                    showedDialog = false;
                }
                break;

            case 2:
                if (!hasModuleLoading) {
                    showedDialog = true;

                    // With showDialog false and a Wi-Fi connection, the dialog is skipped and
                    // UpdateActivity opens in a fresh task, where it downloads at once; off Wi-Fi
                    // the forced dialog is still shown.
                    if (showDialog) {
                        UpdateDialog moduleDialog = UpdateDialog.getForceUpdateInstance(2, data, context);
                        moduleDialog.show(((Activity) context).getFragmentManager(), "update_dialog");
                    } else {
                        if (QTools.isWifiState(context)) {
                            Intent intent = new Intent();
                            intent.putExtra(Constant.VERSION_INFO, data);
                            intent.setClass(context, UpdateActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        } else {
                            UpdateDialog moduleDialog = UpdateDialog.getForceUpdateInstance(2, data, context);
                            moduleDialog.show(((Activity) context).getFragmentManager(), "update_dialog");
                        }
                    }
                } else {
                    showedDialog = false;
                }
                break;

            case 3:

                // On Wi-Fi the module downloads silently through ModuleUpdateServer and
                // showedDialog stays false, so callers see false even though an update started.
                if (QTools.isWifiState(context)
                        && !hasModuleLoading
                        && !ignoreUpdate) {
                    Intent intent = new Intent();
                    intent.setClass(context, ModuleUpdateServer.class);
                    intent.putExtra(Constant.VERSION_INFO, data);

                    context.startService(intent);

                } else {
                    // Off Wi-Fi the optional dialog is shown with the caller's listener, unless a
                    // module load is running or the user ignored updates.
                    if (!hasModuleLoading && !ignoreUpdate) {
                        showedDialog = true;

                        UpdateDialog moduleDialog1 = UpdateDialog.getUpdateInstance(3, data, context, listener);
                        moduleDialog1.show(((Activity) context).getFragmentManager(), "update_dialog");
                    }
                }

                break;

            case 4:
                // The optional app dialog is likewise suppressed while an app update runs or after
                // the user ignored updates.
                if (!hasAppLoading && !ignoreUpdate) {
                    showedDialog = true;

                    UpdateDialog appDialog = UpdateDialog.getUpdateInstance(4, data, context, listener);
                    appDialog.show(((Activity) context).getFragmentManager(), "update_dialog");

                }

                break;
        }

        return showedDialog;
    }

    public interface UpdateChoiceListener {
        void choice();

        void cancel();
    }

    /**
     * update local hy.zip module
     *
     * @return true when the module was copied and unpacked
     */
    public boolean upDateLocalModule() {
        boolean status = false;

        // The source is the file that UpdateActivity and ModuleUpdateServer download to.
        String resPath = QTools.getStorePath(mContext) + "/hy.zip";
        File localFile = new File(resPath);

        // copy to cache
        File saveFile = new File(QTools.getCachePath(mContext) + "/hy.zip");

        try {
            try (InputStream inStream = new FileInputStream(localFile);
                 OutputStream os = new FileOutputStream(saveFile)) {
                byte[] buffer = new byte[1024 * 7];
                int count = 0;
                // Copies in 7 KB chunks until read returns -1 at end of file; both streams close
                // when the block exits, even on error.
                while ((count = inStream.read(buffer)) > 0) {
                    os.write(buffer, 0, count);
                }
            }

            // Unpacks into the cache directory, next to the copied archive.
            CompressFile.unzip(saveFile.getPath(), QTools.getCachePath(mContext) + "/");

            // 模块解压完成后 将模块版本数据存储在DataStore中 切换flag
            VersionDataResult moduleData = (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class);
            // When ModuleUpdateServer stored pending module info, it becomes the current
            // VERSION_INFO and the new-module flag is left unchanged; otherwise the flag is reset
            // to "0".
            if (moduleData != null) {
                DataStore.saveData(Constant.VERSION_INFO, moduleData);
            } else {
                DataStore.saveString(Constant.NEW_MODULE_FLAG, "0");
            }

            status = true;
        } catch (Exception e) {
            // Any failure in copying, unpacking or storing, including a missing hy.zip, yields
            // false.
            status = false;
        }

        return status;
    }
}
