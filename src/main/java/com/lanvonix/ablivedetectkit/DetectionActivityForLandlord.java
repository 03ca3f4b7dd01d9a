/*
 * Shows the landlord liveness-check entry screen. It reads the account, token, identity fields and
 * detection types from the launching Intent, asks for the camera permission and fetches the
 * liveness license on a background thread. The license outcome comes back to the main thread
 * through mHandler, which shows either the start button or the retry button; retry repeats the
 * license fetch. Pressing start checks the permission again, validates the access token and, on
 * success, forwards every extra to LivenessActivityForLandlord. Tapping back, pressing the back
 * key or receiving the "com.lanvonix.livedetectlandlord.success" broadcast closes the screen, and
 * the first two report onCancel before doing so.
 */
package com.lanvonix.ablivedetectkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvonix.ablivedetectkit.callback.AbLiveCheckTokenListener;
import com.lanvonix.ablivedetectkit.callback.AbLiveResultLandlordListener;
import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;
import com.lanvonix.ablivedetectkit.util.ConUtil;
import com.lanvonix.ablivedetectkit.util.PermissionUtil;
import com.lanvonix.ablivedetectkit.util.Utils;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;

import java.util.ArrayList;

public class DetectionActivityForLandlord extends Activity {

    //    人脸识别获取license成功
    private static final int FACE_IDENTIFY_SUCCEED = 1;
    //    人脸识别获取license失败
    private static final int FACE_IDENTIFY_FAILED = 2;

    LinearLayout llBack;
    TextView tvTitle;
    Button btRetryAuth;
    Button btStart;

    /**
     * Read from the Intent by a cast and passed on unchanged to the liveness screen; a missing
     * extra leaves it null.
     */
    private ABDetectionType[] mDetectionTypes;
    private String id;
    private String account;
    private String accessToken;
    private String idNo;
    private String userName;
    private String foreignBizNo;
    /**
     * Taken from the SDK initializer singleton when the screen is created; it may be null, so
     * every use below checks it first.
     */
    private AbLiveResultLandlordListener liveResultListener;

    /**
     * 接收广播 关闭别的检测页面
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        // Any "com.lanvonix.livedetectlandlord.success" broadcast closes this screen, including the
        // one this screen sends itself when the token check fails.
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Device identifier sent with the license request; onCreate sets it before the first
     * netWorkWarranty call so the background thread reads a value.
     */
    private String uuid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detection);
        initView();
        Intent intent = getIntent();
        // Without an Intent the title stays as laid out and every forwarded field stays null.
        if (intent != null) {
            String title = intent.getStringExtra("activity_title");
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            account = intent.getStringExtra("landlordAccount");
            accessToken = intent.getStringExtra("landlordAccessToken");
            idNo = intent.getStringExtra("idNo");
            userName = intent.getStringExtra("userName");
            foreignBizNo = intent.getStringExtra("foreignBizNo");
            mDetectionTypes = (ABDetectionType[]) intent
                    .getSerializableExtra("detection_types");
            liveResultListener = AbLiveDetectSDKInitializer.getDefault().getLiveResultLandlordListener();
        }
        // The camera permission is requested as early as possible; the result is ignored here and
        // checked again when start is pressed.
        isGranterPermissionForApp();
        uuid = ConUtil.getUUIDString(this);
        netWorkWarranty();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanvonix.livedetectlandlord.success");
        // Registered here and unregistered in onDestroy, so the receiver is active for as long as
        // the activity exists.
        registerReceiver(closeReceiver, intentFilter);
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.activity_lay_left);
        tvTitle = (TextView) findViewById(R.id.activity_tv_center);
        btRetryAuth = (Button) findViewById(R.id.activity_detection_bt_retry_auth);
        btStart = (Button) findViewById(R.id.activity_detection_bt_start);
        // The back area reports a cancel to the result listener before closing, the same as the
        // hardware back key in onKeyDown.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveResultListener != null) {
                    liveResultListener.onCancel();
                }
                finish();
            }
        });
        btRetryAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netWorkWarranty();
            }
        });
        btStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so that one tap leads to only one token check and at
                // most one launch of the liveness screen.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // If the permission is still missing, this call asks for it again and the tap does
                // nothing more; the user must press start again after granting.
                if (isGranterPermissionForApp()) {
                    requestFaceTime();
                }
            }
        });
    }

    /**
     * 根据版本获取权限
     *
     * @param context    上下文
     * @param permission 权限名称
     * @return boolean 是否获取权限
     */
    private boolean isGrantedPermission(Context context, String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 检查相机权限，未授予时发起权限请求
     */
    private boolean isGranterPermissionForApp() {
        // Starts as granted and becomes false only when a request is actually sent, so an
        // exception inside the try still returns true.
        boolean haveGranterd = true;
        try {
            ArrayList<String> needRequestPermissions = new ArrayList<>();

            if (!isGrantedPermission(this, Manifest.permission.CAMERA)) {
                needRequestPermissions.add(Manifest.permission.CAMERA);
            }
            // PermissionUtil's own check can also call for the camera permission; the contains
            // test keeps it from being listed twice.
            if (!PermissionUtil.getInstance().isHasPermission()
                    && !needRequestPermissions.contains(Manifest.permission.CAMERA)) {
                needRequestPermissions.add(Manifest.permission.CAMERA);
            }
            if (needRequestPermissions != null && needRequestPermissions.size() > 0) {
                // Request code 1 is not examined afterwards, because onRequestPermissionsResult
                // only passes the call to super.
                ActivityCompat.requestPermissions(this, needRequestPermissions
                        .toArray(new String[needRequestPermissions.size()]), 1);
                haveGranterd = false;
            }
        } catch (Throwable e) {
        }
        return haveGranterd;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 联网授权.
     */
    private void netWorkWarranty() {
        // The license fetch blocks on the network, so it runs on a new thread; onCreate and every
        // retry tap each start another one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(DetectionActivityForLandlord.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(DetectionActivityForLandlord.this);
                manager.registerLicenseManager(licenseManager);
                manager.takeLicenseFromNetwork(uuid);
                // A positive value from the cached-license check counts as licensed; zero or a
                // negative value shows the retry button instead.
                if (licenseManager.checkCachedLicense() > 0) {
                    mHandler.sendEmptyMessage(FACE_IDENTIFY_SUCCEED);
                } else {
                    mHandler.sendEmptyMessage(FACE_IDENTIFY_FAILED);
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                // 人脸识别联网授权成功(Face identify licensing succeeded)
                case FACE_IDENTIFY_SUCCEED:
                    // The two cases are exclusive: exactly one of start and retry is visible after
                    // each license attempt.
                    if (btStart != null) {
                        btStart.setVisibility(View.VISIBLE);
                    }
                    if (btRetryAuth != null) {
                        btRetryAuth.setVisibility(View.GONE);
                    }
                    break;

                // 人脸识别联网授权失败(Face identify licensing failed)
                case FACE_IDENTIFY_FAILED:
                    if (btStart != null) {
                        btStart.setVisibility(View.GONE);
                    }
                    if (btRetryAuth != null) {
                        btRetryAuth.setVisibility(View.VISIBLE);
                    }
                    Log.i("ablive", getString(R.string.auth_failure_title_name));
                    break;
            }
        }
    };

    /**
     * 验证token
     */
    public void requestFaceTime() {

        // checkToken answers asynchronously, so either callback may arrive after the user has
        // tapped again or has left this screen.
        AbLiveDetectSDKInitializer.getDefault().checkToken(accessToken, new AbLiveCheckTokenListener() {
            @Override
            public void onSuccess() {
                //再次判断当前界面是否处于前台 因为验证token异步
                if (!Utils.isForeground(DetectionActivityForLandlord.this, "LivenessActivityForLandlord")) {
                    Intent intent = new Intent(DetectionActivityForLandlord.this, LivenessActivityForLandlord.class);
                    intent.putExtra("idNo", idNo);
                    intent.putExtra("landlordAccount", account);
                    intent.putExtra("landlordAccessToken", accessToken);
                    intent.putExtra("userName", userName);
                    intent.putExtra("foreignBizNo", foreignBizNo);
                    // Put as a Serializable array, which matches the getSerializableExtra cast
                    // used to read it in onCreate.
                    intent.putExtra("detection_types", mDetectionTypes);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(AbLiveDetectApiException error) {
                if (liveResultListener != null) {
                    // The SDK error is replaced by a fixed code -1. The broadcast sent next also
                    // reaches this screen's own closeReceiver, so this screen finishes too.
                    liveResultListener.onError(new AbLiveDetectApiException(-1, "token失效"));
                    //发送广播 关闭该页面
                    Intent intent = new Intent("com.lanvonix.livedetectlandlord.success");
                    sendBroadcast(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
    }

    /**
     * Builds an Intent with no extras, so onCreate finds no title, account, token or detection
     * types when the screen is opened this way.
     */
    public static void startDetectionActivity(Context context, String id, boolean isRegister) {
        Intent intent = new Intent(context, DetectionActivityForLandlord.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports onCancel before closing and returns false once the screen has been finished;
        // every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (liveResultListener != null) {
                liveResultListener.onCancel();
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
