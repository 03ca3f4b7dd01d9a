/*
 * Runs a sequence of liveness actions on the front camera. onCreate builds the action list and
 * starts the detector, surfaceCreated opens the camera and shows the first action, and every
 * preview frame goes to the detector, whose success callback steps through the list. Passing the
 * last action releases the camera, hands the detector's data to onLivePassed and finishes; a
 * failed action, camera or detector start goes to onLiveFailed. The protected reading, reporting
 * and loading methods may be overridden.
 */
package com.lanvonix.ablivedetectkit;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.lanvonix.ablivedetectkit.callback.AbLiveResultListener;
import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera liveness screen of the guest/order flow. The Face++ detector reads the front camera's
 * preview and checks the actions of "detection_types" (a blink when none are given). A detector
 * that does not start (no licence) or a failed check ends the flow through the result listener; a
 * passed check sends the images to imageVerify while ABLoadingActivity shows.
 */
public class LivenessActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, Detector.DetectionListener {
    protected String idNo;
    private String orderNo;
    private TextView tvTips;
    private Detector mDetector;
    private Camera mCamera;
    private int mCameraAngle;
    /**
     * Actions in the order the user performs them; mCurAction is the index of the one in progress.
     */
    private final List<Detector.DetectionType> mActions = new ArrayList<>();
    private int mCurAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveness);
        tvTips = (TextView) findViewById(R.id.liveness_tips);
        Intent intent = getIntent();
        readExtras(intent);
        ABDetectionType[] types = (ABDetectionType[]) intent.getSerializableExtra("detection_types");
        if (types != null) {
            for (ABDetectionType type : types) {
                // Each ABDetectionType maps to the detector type of the same name; a name with no
                // match makes valueOf throw IllegalArgumentException.
                mActions.add(Detector.DetectionType.valueOf(type.name()));
            }
        }
        if (mActions.isEmpty()) {
            mActions.add(Detector.DetectionType.BLINK);
        }

        mDetector = new Detector(this);
        if (!mDetector.init(this)) {
            // Returning here skips adding the surface callback, so the camera is never opened;
            // onLiveFailed finishes the activity.
            onLiveFailed(-1000, getLicenseFailureText());
            return;
        }
        mDetector.setDetectionListener(this);
        ((SurfaceView) findViewById(R.id.liveness_surface)).getHolder().addCallback(this);
    }

    protected void readExtras(Intent intent) {
        idNo = intent.getStringExtra("idNo");
        orderNo = intent.getStringExtra("orderNo");
    }

    protected String getLicenseFailureText() {
        return getString(R.string.auth_failure_title_name);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stays 0 when no front camera is found, so the first camera is used.
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        // The sensor orientation in degrees, passed with every frame to doDetection.
        mCameraAngle = info.orientation;
        try {
            mCamera = Camera.open(cameraId);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // A failure to open the camera or start the preview reports -1 and ends the screen
            // before any action is shown.
            onLiveFailed(-1, getString(R.string.liveness_camera_failed));
            return;
        }
        // Starting again at 0 means a recreated surface begins the action list from the first
        // action.
        mCurAction = 0;
        showAction(mActions.get(0));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Frees the camera when the surface goes away; onDestroy calls releaseCamera again, which
        // then does nothing because mCamera is null.
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        mDetector.doDetection(data, size.width, size.height, mCameraAngle);
    }

    @Override
    public Detector.DetectionType onDetectionSuccess() {
        // Example: with [BLINK, MOUTH], the first success moves to index 1 and returns MOUTH as
        // the next type; the second reaches 2, equal to the size, so the check is complete and
        // DONE is returned.
        mCurAction++;
        if (mCurAction < mActions.size()) {
            showAction(mActions.get(mCurAction));
            return mActions.get(mCurAction);
        }
        // Released before onLivePassed, so no more frames reach the detector while the images are
        // sent.
        releaseCamera();
        onLivePassed(mDetector.getFaceIDDataStruct());
        // The screen closes at once; the verification result arrives through the listener captured
        // in onLivePassed, not through this activity.
        finish();
        return Detector.DetectionType.DONE;
    }

    @Override
    public void onDetectionFailed() {
        releaseCamera();
        onLiveFailed(-1, getString(R.string.liveness_detection_failed));
    }

    private void showAction(Detector.DetectionType type) {
        mDetector.changeDetectionType(type);
        // Any type without a case, BLINK included, shows the blink tip.
        switch (type) {
            case MOUTH:
                tvTips.setText(R.string.liveness_tip_mouth);
                break;
            case POS_YAW:
                tvTips.setText(R.string.liveness_tip_yaw);
                break;
            case POS_PITCH:
                tvTips.setText(R.string.liveness_tip_pitch);
                break;
            default:
                tvTips.setText(R.string.liveness_tip_blink);
                break;
        }
    }

    /**
     * Sends the passed check for the image comparison; the loading screen stays until it answers.
     */
    protected void onLivePassed(FaceIDDataStruct data) {
        startLoading();
        // Read once, before the request, so the reply reaches the listener that was set at this
        // moment even after this activity has finished.
        final AbLiveResultListener listener = AbLiveDetectSDKInitializer.getDefault().getLiveResultListener();
        // delta and images come from the detector's result; idNo and orderNo are the intent extras
        // taken in readExtras.
        AbLiveDetectManager.verifyCheck(data.delta, data.images, idNo, orderNo, new AbLiveResultListener() {
            @Override
            public void onSuccess() {
                endLoading();
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(AbLiveDetectApiException e) {
                endLoading();
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Reports the failure and closes this screen and, by the close broadcast, the detection screen
     * behind it.
     */
    protected void onLiveFailed(int code, String msg) {
        // The error and the close broadcast are sent only when a listener is set; finish runs
        // either way.
        AbLiveResultListener listener = AbLiveDetectSDKInitializer.getDefault().getLiveResultListener();
        if (listener != null) {
            listener.onError(new AbLiveDetectApiException(code, msg));
            Intent intent = new Intent("com.lanvonix.livedetect.success");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }

    protected void startLoading() {
        startActivity(new Intent(this, ABLoadingActivity.class));
    }

    protected void endLoading() {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("endabloading"));
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Clearing the preview callback first stops frames from reaching onPreviewFrame after
            // the camera is released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        if (mDetector != null) {
            mDetector.release();
        }
    }
}
