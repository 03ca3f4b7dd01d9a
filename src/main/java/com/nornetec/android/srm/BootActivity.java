/*
 * Launch screen that decides where the app goes next, driven by messages on one main-thread
 * handler. onCreate queues message 2, which refreshes the server domain and then either schedules
 * a local module upgrade (message 3) or checks the server version and schedules the home flow
 * (message 0). At the same time it fetches a background image and an advert; tapping the advert or
 * the skip button cancels or replaces the pending message 0. startTime, advertOpened and
 * versionResult are shared by the callbacks, and most paths end with finish().
 */
package com.nornetec.android.srm;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nornetec.android.srm.model.BackgroundParam;
import com.nornetec.android.srm.model.BackgroundResult;
import com.nornetec.android.srm.network.RequestUtils;
import com.nornetec.android.srm.update.UpdateActivity;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.update.VersionDataParam;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.CommonUtil;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;
import com.nornetec.android.srm.utils.SystemSupport;
import com.nornetec.android.srm.utils.XHelper;
import com.nornetec.android.srm.view.CountDownBar;
import com.umeng.analytics.MobclickAgent;
import com.windmill.Windmill;
import com.windmill.callback.Callback;
import com.windmill.callback.FileCallBack;
import com.windmill.response.WindmillResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载启动页Activity
 */
public class BootActivity extends BaseActivity {
  public static final int ADVERT_REQUEST_CODE = 1;
  private ImageView mAdvert;
  /**
   * Milliseconds before messages 0 and 3 fire after the startup checks.
   */
  private long delayTime = 3000;
  private CountDownBar mCountDown;
  private long startTime;
  private boolean advertOpened;
  /**
   * Messages: 0 opens the home flow through QTools.openBoot and finishes, 1 starts UpdateActivity
   * in a new cleared task, 2 runs the startup checks, 3 opens UpdateActivity when a stored module
   * file exists.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      Intent intent = new Intent();
      switch (msg.what) {
        case 0:// 模式：上次进入应用，然后去打开主页
          QTools.openBoot(BootActivity.this);
          finish();
          break;
        case 1:// 模式：有新APP，直接升级APK
          finish();
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          intent.setClass(BootActivity.this, UpdateActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          break;
        case 2:
          setDynamicHttpDomainUrl();
          if (!hasUpdate()) {
            checkUpdate();
            // Fallback home navigation after 3000 ms; a successful version check may replace it
            // with one timed from startTime.
            handler.sendEmptyMessageDelayed(0, delayTime);
          }
          break;
        case 3:// 本地已有新模块时进入升级页
          // The file name is read under the current module version key; a missing name or a
          // missing file falls back to the home flow.
          String newFunctionPath = DataStore.getString(QTools.getModuleVersion());
          if (TextUtils.isEmpty(newFunctionPath)) {
            QTools.openBoot(BootActivity.this);
            finish();
            return;
          }
          File file = new File(QTools.getStorePath(BootActivity.this) + newFunctionPath);
          if (file.exists()) {
            Intent updateIntent = new Intent();
            updateIntent.setClass(BootActivity.this, UpdateActivity.class);
            updateIntent.putExtra("showFlag", true);
            startActivity(updateIntent);
            finish();
          } else {
            QTools.openBoot(BootActivity.this);
            finish();
          }
          break;
        default:
          break;
      }
    }
  };
  /**
   * Seconds shown on the skip button, counted down from 4 to 0 by startTimeDown.
   */
  private int countDownTime = 4;

  /**
   * setContentView triggers this callback, so the views and the countdown are ready before
   * onCreate continues.
   */
  @Override public void onContentChanged() {
    super.onContentChanged();
    mAdvert = (ImageView) findViewById(R.id.ivAdvert);
    mCountDown = (CountDownBar) findViewById(R.id.cdCountDown);
    // The pending messages 0 and 3 are removed first so the home page is not opened twice.
    mCountDown.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        handler.removeMessages(0);
        handler.removeMessages(3);
        handler.sendEmptyMessage(0);
      }
    });
    startTimeDown();
  }

  private VersionDataResult versionResult;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate because BaseActivity reads showNotice there and needLocation in
    // onResume and onStop; the boot screen wants neither.
    showNotice = false;
    needLocation = false;
    hasNewVersion = false;
    super.onCreate(savedInstanceState);
    // Reset after super.onCreate, which had set it from the intent extra.
    hasUpdateShow = false;
    setContentView(R.layout.activity_boot_layout);
    UpdateHelper.resetData();
    // Start of the minimum display time that checkUpdate measures against.
    startTime = SystemClock.elapsedRealtime();
    // Queued rather than run directly, so the startup checks run after onCreate returns.
    handler.sendEmptyMessage(2);
    getBackgroundImg();
    setAdvertImg(QTools.getAdvertBaseUrl(this) + "/api/advert/fetchListByDate");
  }

  @Override protected void onResume() {
    super.onResume();
  }

  private void checkUpdate() {
    // Sends the saved module version when earlier version info is stored, otherwise the locally
    // bundled one, with the app version; the param goes both as a JSON form field and as query
    // parameters.
    VersionDataParam param = new VersionDataParam();
    VersionDataResult versionData =
        (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class);
    if (versionData != null) {
      param.moduleVersion = versionData.moduleVersion;
      param.appVersion = QTools.getAppVersion(this);
    } else {
      param.moduleVersion = QTools.getLocalModuleVersin(this);
      param.appVersion = QTools.getAppVersion(this);
    }
    Map<String, String> params = new HashMap<>();
    String data = new Gson().toJson(param);
    params.put("param", data);

    Windmill.post(this, QTools.getBaseUrl(this) + "/v2/m/api/version/info" + RequestUtils.getParamString(param))
        .params(params)
        .build()
        .execute(new Callback<VersionDataResult>() {
          @Override public void onSuccess(VersionDataResult versionDataResult) {
            if (!isFinishing()) {
              versionResult = versionDataResult;
              if (versionResult != null) {
                // 是否是强制升级
                boolean breakFlag = UpdateHelper.getUpdateMode(versionResult, BootActivity.this,
                    new MyUpdateChoiceListener(), false);
                // When UpdateHelper returns true the pending home navigation is dropped;
                // MyUpdateChoiceListener.choice re-sends it 200 ms later.
                if (breakFlag) {
                  handler.removeMessages(0);
                } else if (!advertOpened) {
                  handler.removeMessages(0);
                  long time = SystemClock.elapsedRealtime();
                  // Keeps the boot screen up at least 4000 ms from startTime: a reply at 1500 ms
                  // schedules message 0 in 2500 ms, a reply at 5000 ms sends it at once.
                  if (time - startTime >= 4000) {
                    handler.sendEmptyMessage(0);
                  } else {
                    handler.sendEmptyMessageDelayed(0, 4000 - (time - startTime));
                  }
                }
              }
            }
          }

          @Override public VersionDataResult parseResponse(WindmillResponse windmillResponse)
              throws Exception {
            String temp = windmillResponse.httpResponse.body().string();
            // The payload is the data field of the JSON envelope; getString throws JSONException
            // if it is missing.
            String response = new JSONObject(temp).getString("data");
            VersionDataResult versionDataResult =
                new Gson().fromJson(response, VersionDataResult.class);
            return versionDataResult;
          }

          @Override public void onError() {

          }
        });
  }

  /**
   * 处理升级对话框的选择
   */
  public class MyUpdateChoiceListener implements UpdateHelper.UpdateChoiceListener {

    @Override public void cancel() {

    }

    @Override public void choice() {
      // Resumes the home flow 200 ms after the user's choice in the update dialog; cancel does
      // nothing, so the screen stays.
      handler.sendEmptyMessageDelayed(0, 200);
    }
  }

  /**
   * @return 本地模块弹出升级策略
   */
  private boolean hasUpdate() {
    // Returns true when a local module path was scheduled (message 3, or message 0 from the worker
    // thread), false when the caller should run the server check.
    boolean flag = true;
    VersionDataResult newData = (VersionDataResult) DataStore.getData(
        Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class);
    String modelString = DataStore.getString(Constant.NEW_MODULE_FLAG, "0");
    // First path: with the stored flag "1" and saved version info, the module is updated on a
    // worker thread, which then sends message 3 on success or 0 otherwise, each after delayTime.
    if ("1".equals(modelString) && newData != null) {
      handler.removeMessages(0);
      new Thread(new Runnable() {
        @Override public void run() {
          versionResult =
              (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO,
                  VersionDataResult.class);
          UpdateHelper updateHelper = new UpdateHelper(BootActivity.this);
          boolean hasUpdate = updateHelper.upDateLocalModule();
          // Static flag shared with BaseActivity and read by later screens' showUpdateNotice.
          hasNewVersion = hasUpdate;
          if (hasUpdate) {
            handler.sendEmptyMessageDelayed(3, delayTime);
          } else {
            handler.sendEmptyMessageDelayed(0, delayTime);
          }
        }
      }).start();
    } else {
      // Second path: a module delivered with the app or a stored new-function flag leads to
      // message 3; both flags are cleared first so the next launch does not repeat it.
      if (SrmApplication.hasNewModuleWithApp
                || DataStore.getString(Constant.HAS_NEW_FUNCTION, "0").equals("1")) {
        handler.removeMessages(0);
        SrmApplication.hasNewModuleWithApp = false;
        DataStore.saveString(Constant.HAS_NEW_FUNCTION, "0");
        handler.sendEmptyMessageDelayed(3, delayTime);
      } else {
        flag = false;
      }
    }
    return flag;
  }

  /**
   * 请求背景图片的动态控制
   */
  private void getBackgroundImg() {
    BackgroundParam param = new BackgroundParam();
    // The reply's image is stored as a file and its name is recorded in DataStore under the
    // reply's module version.
    param.moduleVersion = QTools.getModuleVersion();

    param.size = "1920x1080";
    param.deviceId = SystemSupport.getDeviceId(SrmApplication.getContext());

    Windmill.post(this,
        QTools.getBaseUrl(this) + "/v2/m/api/config/backgroundImg" + RequestUtils.getParamString(param))
        .build()
        .execute(new Callback<BackgroundResult>() {
          @Override public BackgroundResult parseResponse(WindmillResponse windmillResponse)
              throws Exception {
            String response = new JSONObject(windmillResponse.httpResponse.body().string())
                .getString("data");
            BackgroundResult result = new Gson().fromJson(response, BackgroundResult.class);
            return result;
          }

          @Override public void onSuccess(final BackgroundResult result) {
            if (result == null || TextUtils.isEmpty(result.url)) {
              return;
            }
            final String fileName = result.url.replace("/", "");
            File hasFile = new File(QTools.getStorePath(SrmApplication.getContext()) + fileName);
            // An existing file is reused without downloading; otherwise the name is recorded only
            // after the download succeeds.
            if (hasFile.exists()) {
              DataStore.saveString(result.moduleVersion, fileName);
              return;
            } else {
              Windmill.post(BootActivity.this, result.url)
                  .build()
                  .execute(
                      new FileCallBack(QTools.getStorePath(SrmApplication.getContext()), fileName) {
                        @Override public void onSuccess(File file) {
                          DataStore.saveString(result.moduleVersion, fileName);
                        }

                        @Override public void onError() {

                        }
                      });
            }
          }

          @Override public void onError() {

          }
        });
  }
/**
 * 对广告的一些动态控制
 *  主要包括对广告图片的设置
 *         图片的点击跳转
 */
  private void setAdvertImg(String url){
    // Only the first entry of the returned data array is used; an empty array throws
    // JSONException, which is caught below.
    Map<String,String> map = new HashMap<>();
    map.put("advertPosition","SRMapp");
    XHelper.getStringByPost(url, new XHelper.XProgressCallBack<String>() {
      @Override public void onSuccess(String json) {
        try {
          JSONObject jsonObject = new JSONObject(json);
          if ("0000".equals(jsonObject.optString("code"))){
            JSONArray data = jsonObject.optJSONArray("data");
            final String imageUrl = data.getJSONObject(0).optString("imageUrl");
            final String detailUrl = data.getJSONObject(0).optString("address");
            final String startDate = data.getJSONObject(0).optString("startDate");
            final String endDate = data.getJSONObject(0).optString("endDate");
            if (!TextUtils.isEmpty(imageUrl)) {
              // The view becomes visible only after the image loads and CommonUtil.isRightTime
              // accepts the parsed start and end dates, so an advert outside its dates stays
              // hidden.
              XHelper.display(mAdvert, imageUrl, new XHelper.XCommonCallBack<Drawable>() {
                @Override public void onSuccess(Drawable drawable) {
                  if (CommonUtil.isRightTime(CommonUtil.stringToDate(startDate),
                      CommonUtil.stringToDate(endDate))) {
                    //友盟统计广告曝光率
                    MobclickAgent.onEvent(BootActivity.this, "advert_show");
                    mAdvert.setVisibility(View.VISIBLE);
                  }
                }
              });

            }
            if (!TextUtils.isEmpty(detailUrl)){
              // Opening the advert stops the automatic home navigation; advertOpened also keeps
              // checkUpdate from rescheduling it.
              mAdvert.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                  Intent intent = new Intent(BootActivity.this, AdvertWebActivity.class);
                  intent.putExtra("url",detailUrl);
                  startActivityForResult(intent, ADVERT_REQUEST_CODE);
                  advertOpened = true;
                  handler.removeMessages(0);
                }
              });
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override public void onError(Throwable throwable, boolean b) {

      }
    },map);
  }

  /**
   * 重写activityForResult
   * 接受从广告页传递回来的广告页跳转状态
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result from the advert page, including a back press, continues to the home flow.
    if (requestCode == ADVERT_REQUEST_CODE){
      handler.sendEmptyMessage(0);
    }
  }

  /**
   * 倒计时功能
   */
  private void startTimeDown() {
    // A background thread posts the label each second and then decrements; starting from 4 the
    // loop runs for 4, 3, 2, 1 and 0, about five seconds. It never navigates; message 0 or the
    // skip tap do that.
    new Thread(new Runnable() {
      @Override public void run() {
        while (countDownTime >= 0){
          runOnUiThread(new Runnable() {
            @Override public void run() {
              mCountDown.setText(countDownTime + "秒 跳过");
            }
          });
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          countDownTime--;
        }
      }
    }).start();
  }

  private void setDynamicHttpDomainUrl() {
    // Falls back to a fixed default when no base URL is configured.
    String url = QTools.getBaseUrl(this);
    if (url == null || url.isEmpty()) {
      url = "http://srm.hotelapp.example";
    }
    // Only base URLs containing these substrings ask the server for root domains, saved as
    // serverUrl and advertUrl in shared preferences. The request is asynchronous, so checkUpdate,
    // called right after in message 2, does not wait for it.
    if (url.contains("hotelapp") || url.contains("qunar.com")) {
      url += "/v2/m/api/version/getHttpRootDomain";
      Map<String, String> map = new HashMap<>();
      XHelper.getStringByPost(url, new XHelper.XProgressCallBack<String>() {
        @Override public void onSuccess(String json) {
          try {
            JSONObject jsonObject = new JSONObject(json);
            if ("0000".equals(jsonObject.optString("code"))) {
              JSONObject data = jsonObject.optJSONObject("data");
              String domainUrl = data.optString("domainUrl");
              String pandoraDomainUrl = data.optString("pandoraDomainUrl");
              // optString gives an empty string for a missing key, which this check skips, leaving
              // the stored URL unchanged.
              if (domainUrl != null && !domainUrl.isEmpty()) {
                SharepreferenceManager.setString(SrmApplication.getContext(),
                    "serverUrl", domainUrl);
              }
              if (pandoraDomainUrl != null && !pandoraDomainUrl.isEmpty()) {
                SharepreferenceManager.setString(SrmApplication.getContext(),
                    "advertUrl", pandoraDomainUrl);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        @Override public void onError(Throwable throwable, boolean b) {

        }
      }, map);
    }
  }
}
