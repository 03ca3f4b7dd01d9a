/*
 * Started service that downloads a module package to hy.zip under the store path, using the
 * version data from its start intent. It raises UpdateHelper.hasModuleLoading while working and
 * lowers it again on error. On success it saves the data as the new module version info, sets the
 * new-module flag to "1" and stops itself.
 */
package com.nornetec.android.srm.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.XHelper;

import java.io.File;

public class ModuleUpdateServer extends Service {
    private VersionDataResult data = null;
    private boolean downloading = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            return START_NOT_STICKY;
        }

        // This is read before the downloading check, so a later start during a download replaces
        // the data that the success callback saves.
        data = intent.getParcelableExtra(Constant.VERSION_INFO);

        if (data == null) {
            return START_NOT_STICKY;
        }

        if (!downloading) {
            beginDownModule();
            downloading = true;
        }

        // If the process is killed, the last intent is redelivered and the download starts again.
        return START_REDELIVER_INTENT;
    }

    private void beginDownModule() {
        UpdateHelper.hasModuleLoading = true;

        XHelper.init(getApplication());

        XHelper.getFileByGet(data.url, QTools.getStorePath(ModuleUpdateServer.this) + "/hy.zip", new XHelper.XProgressCallBack<File>() {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                UpdateHelper.hasModuleLoading = false;
                downloading = false;
            }

            @Override
            public void onSuccess(File file) {

                DataStore.saveData(Constant.NEW_MODULE_VERSION_INFO, data);
                DataStore.saveString(Constant.NEW_MODULE_FLAG, "1");

                ModuleUpdateServer.this.stopSelf();
            }
        });
    }
}
