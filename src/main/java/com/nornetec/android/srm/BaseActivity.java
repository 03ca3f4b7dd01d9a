/*
 * Shared base for the app's screens. onCreate registers the activity with ActivityManager, builds
 * a filter for four download broadcasts and may mark a module update notice as handled. Each
 * resume starts location tracking when needLocation is set, registers the receiver and notifies
 * the push and analytics SDKs, and onStop undoes the location and receiver steps. Subclasses set
 * showNotice before super.onCreate, where it is read, and needLocation before onResume.
 */
package com.nornetec.android.srm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cn.jpush.android.api.JPushInterface;

import com.nornetec.android.srm.dialog.DialogFactory;
import com.nornetec.android.srm.utils.ActivityManager;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
  /**
   * Static, so the flag is shared by every activity; BootActivity resets it and sets it from its
   * local module check.
   */
  protected static boolean hasNewVersion = false;
  protected static boolean hasUpdateShow = false;
  private IntentFilter filter;
  protected DownloadActionBroadcast broadcast = new DownloadActionBroadcast();
  // activity是否需要开始定位
  protected boolean needLocation = true;
  // activity是否需要显示升级Notice
  protected boolean showNotice = true;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Overwritten from the launching intent on each creation; a missing extra gives false.
    hasUpdateShow = getIntent().getBooleanExtra(Constant.HAS_NEW_VERSION, false);
    filter = new IntentFilter();
    filter.addAction("com.nornetec.android.srm.APP_DOWNLOAD_DONE");
    filter.addAction("com.nornetec.android.srm.APP_DOWNLOAD_ERROR");
    filter.addAction("com.nornetec.android.srm_MODULE_DOWNLOAD_ERROR");
    filter.addAction("com.nornetec.android.srm.MODULE_DOWNLOAD_DONE");
    showUpdateNotice();
    ActivityManager.addActivity(this);
  }

  @Override protected void onResume() {
    super.onResume();
    if (needLocation) {
      SrmApplication.getmLocationHelper().start();
    }
    // The receiver stays registered from resume until stop, including while paused.
    registerReceiver(broadcast, filter);
    JPushInterface.onResume(this);
    MobclickAgent.onResume(this);
  }

  @Override protected void onPause() {
    super.onPause();
    JPushInterface.onPause(this);
    MobclickAgent.onPause(this);
  }

  @Override protected void onStop() {
    super.onStop();
    if (needLocation) {
      SrmApplication.getmLocationHelper().stop();
    }
    // unregisterReceiver throws if the receiver is not registered; the exception is printed and
    // ignored so onStop still completes.
    try {
      unregisterReceiver(broadcast);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void showUpdateNotice() {
    // Resetting the stored module flag to "0" keeps BootActivity.hasUpdate from taking its
    // downloaded-module path on the next launch.
    if (showNotice && hasNewVersion) {
      hasUpdateShow = true;
      DataStore.saveString(Constant.NEW_MODULE_FLAG, "0");
      DataStore.saveString(Constant.NEW_MODULE_VERSION_INFO, "");
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private class DownloadActionBroadcast extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      // Only a finished module download produces a dialog; the other three actions are matched but
      // do nothing.
      if ("com.nornetec.android.srm.APP_DOWNLOAD_DONE".equals(intent.getAction())) {
      } else if ("com.nornetec.android.srm.APP_DOWNLOAD_ERROR".equals(intent.getAction())) {
      } else if ("com.nornetec.android.srm_MODULE_DOWNLOAD_ERROR".equals(intent.getAction())) {
      } else if ("com.nornetec.android.srm.MODULE_DOWNLOAD_DONE".equals(intent.getAction())) {
        if (!isFinishing()) {
          new DialogFactory(BaseActivity.this).showDialog("升级完毕", "知道了","新的内容已经下载完毕，下次启动会自动安装");
        }
      }
    }
  }
}
