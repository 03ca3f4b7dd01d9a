/*
 * Hosts the pre-check screen of the liveness flow. onCreate reads location, idNo and orderNo from
 * the launching Intent, takes the result listener from the SDK singleton, asks for camera
 * permission and starts a background license fetch whose outcome, passed through mHandler, shows
 * either the start button or the retry button. Pressing start runs the server pre-check through
 * AbLiveDetectSDKInitializer.verifyCheck and, when it is allowed, opens LivenessActivity. A
 * refusal or error goes to the listener and is followed by the close broadcast, which this
 * screen's own receiver turns into finish.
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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvonix.ablivedetectkit.callback.AbLiveCheckListener;
import com.lanvonix.ablivedetectkit.callback.AbLiveResultListener;
import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;
import com.lanvonix.ablivedetectkit.util.ConUtil;
import com.lanvonix.ablivedetectkit.util.PermissionUtil;
import com.lanvonix.ablivedetectkit.util.Utils;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;

import java.util.ArrayList;

/**
 * face detection.
 */
public class DetectionActivity extends Activity {
    private String id;
    private String idNo;
    private String orderNo;
    LinearLayout llBack;
    TextView tvTitle;
    Button btRetryAuth;
    Button btStart;
    /**
     * Device identifier from ConUtil that goes with each license request; onCreate sets it before
     * the first netWorkWarranty call.
     */
    private String uuid;

    /**
     * Message codes that the license thread posts to mHandler.
     */
    private static final int FACE_IDENTIFY_SUCCEED = 1;
    private static final int FACE_IDENTIFY_FAILED = 2;
    /**
     * Default to 0 when the launching Intent carries no location extras.
     */
    private double latitude;
    private double longitude;
    /**
     * Copied once from the singleton in onCreate, so a listener set later is not seen here; when
     * it is null, refusals are neither reported nor followed by the close broadcast.
     */
    private AbLiveResultListener liveResultListener;
    /**
     * Any "com.lanvonix.livedetect.success" broadcast finishes this screen. The SDK sends it after a
     * verified image, and this activity sends it after reporting an error.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FACE_IDENTIFY_SUCCEED:
                    if (btStart != null)
                        btStart.setVisibility(View.VISIBLE);
                    if (btRetryAuth != null)
                        btRetryAuth.setVisibility(View.GONE);
                    break;
                case FACE_IDENTIFY_FAILED:
                    if (btStart != null)
                        btStart.setVisibility(View.GONE);
                    if (btRetryAuth != null)
                        btRetryAuth.setVisibility(View.VISIBLE);
                    Log.i("ablive", getString(R.string.auth_failure_title_name));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detection);
        initView();
        Intent intent = getIntent();
        // With no Intent, location stays 0 and idNo, orderNo and the listener stay null.
        if (intent != null) {

            String activityTitle = intent.getStringExtra("activity_title");
            if (!TextUtils.isEmpty(activityTitle)) {
                tvTitle.setText(activityTitle);
            }

            latitude = intent.getDoubleExtra("latitude", 0d);
            longitude = intent.getDoubleExtra("longitude", 0d);
            idNo = intent.getStringExtra("idNo");
            orderNo = intent.getStringExtra("orderNo");
            liveResultListener = AbLiveDetectSDKInitializer.getDefault().getLiveResultListener();
        }

        // Fires the permission request on entry; its result is ignored here and checked again when
        // start is pressed.
        isGranterPermissionForApp();
        // Must come before netWorkWarranty, whose thread passes uuid to the license fetch.
        uuid = ConUtil.getUUIDString(this);
        netWorkWarranty();
        // Registered here and unregistered in onDestroy.
        IntentFilter intentFilter  = new IntentFilter();
        intentFilter.addAction("com.lanvonix.livedetect.success");
        registerReceiver(closeReceiver, intentFilter);
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.activity_lay_left);
        tvTitle = (TextView) findViewById(R.id.activity_tv_center);
        btRetryAuth = (Button) findViewById(R.id.activity_detection_bt_retry_auth);
        btStart = (Button) findViewById(R.id.activity_detection_bt_start);

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btRetryAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the license fetch, and its message sets both buttons again.
                netWorkWarranty();
            }
        });

        btStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps, as judged by Utils.isFastDoubleClick, are dropped.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // If permission is missing, this tap only triggers the request, and the user has
                // to tap again after granting.
                if (isGranterPermissionForApp()) {
                    (DetectionActivity.this).requestFaceTime();
                }
            }
        });
    }

    private boolean isGrantedPermission(Context context, String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Requests camera permission if either the system check or PermissionUtil reports it missing,
     * adding it only once; when a request is made it uses request code 1 and returns false.
     */
    private boolean isGranterPermissionForApp() {
        boolean grantedPermisson = true;
        try {
            ArrayList<String> needRequestPermissions = new ArrayList();
            if (!isGrantedPermission(this, Manifest.permission.CAMERA)) {
                needRequestPermissions.add(Manifest.permission.CAMERA);
            }
            boolean hasCameraPermission = PermissionUtil.getInstance().isHasPermission();
            if (!hasCameraPermission && !needRequestPermissions.contains(Manifest.permission.CAMERA)) {
                needRequestPermissions.add(Manifest.permission.CAMERA);
            }
            if ((needRequestPermissions != null) && (needRequestPermissions.size() > 0)) {
                ActivityCompat.requestPermissions(this, needRequestPermissions.toArray(new String[needRequestPermissions.size()]), 1);
                grantedPermisson = false;
            }
        } catch (Throwable e) {
            // Any error during the check counts as granted, so the flow goes on.
            grantedPermisson = true;
        }
        return grantedPermisson;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are not acted on; the next start tap checks again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Fetches the license over the network off the main thread, then reads the cached license; a
     * positive code shows start, and zero or below shows retry.
     */
    private void netWorkWarranty() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(DetectionActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(DetectionActivity.this);
                manager.registerLicenseManager(licenseManager);
                manager.takeLicenseFromNetwork(uuid);
                long authErrCode = licenseManager.checkCachedLicense();
                if (authErrCode > 0) { // 成功
                    mHandler.sendEmptyMessage(FACE_IDENTIFY_SUCCEED);
                } else { // 授权失败
                    mHandler.sendEmptyMessage(FACE_IDENTIFY_FAILED);
                }
            }
        }).start();

    }


    /**
     * Uses the location and identifiers read in onCreate; the listener callbacks carry the result.
     */
    public void requestFaceTime() {
        AbLiveDetectSDKInitializer.getDefault().verifyCheck(latitude, longitude, idNo, orderNo, new AbLiveCheckListener() {
            @Override
            public void onSuccess(boolean success, String endtips) {
                if (success) { // 可以做活体检测
                    // Skips starting LivenessActivity when Utils reports it is already in the
                    // foreground, so repeated checks don't open a second one.
                    if (!Utils.isForeground(DetectionActivity.this, "LivenessActivity")) {
                        Intent intent = new Intent(DetectionActivity.this, LivenessActivity.class);
                        intent.putExtra("idNo",idNo);
                        intent.putExtra("orderNo",orderNo);
                        startActivity(intent);
                    }
                } else { // 不能做活体检测
                    if (liveResultListener != null) {
                        liveResultListener.onError(new AbLiveDetectApiException(-1, endtips));
                        // This broadcast closes this screen through closeReceiver, along with any
                        // other receiver of the action in the package.
                        Intent intent = new Intent("com.lanvonix.livedetect.success");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onError(AbLiveDetectApiException err) {
                if (liveResultListener != null) {
                    liveResultListener.onError(err);
                    Intent intent = new Intent("com.lanvonix.livedetect.success");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; unregistering a receiver that was never registered
        // throws, so onCreate must have reached registerReceiver.
        if (closeReceiver != null)
            unregisterReceiver(closeReceiver);
    }

    public static void startDetectionActivity(Context context, String id, boolean isRegister) {
        // Starts the screen with no extras, so latitude and longitude fall back to 0 and idNo and
        // orderNo stay null.
        Intent intent = new Intent(context, DetectionActivity.class);
        context.startActivity(intent);
    }
}
