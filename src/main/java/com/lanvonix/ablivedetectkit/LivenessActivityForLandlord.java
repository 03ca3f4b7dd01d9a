/*
 * Runs the parent liveness check, but reads the landlord's account, token, name and business
 * number from the launching intent. On a pass it uploads the best image through
 * imageVerifyLandlord. The server's result, a local liveness failure and a back press each go to
 * the landlord listener held by AbLiveDetectSDKInitializer, if one is set. The values read in
 * readExtras are the ones that onLivePassed sends.
 */
package com.lanvonix.ablivedetectkit;

import android.content.Intent;
import android.view.KeyEvent;

import com.lanvonix.ablivedetectkit.callback.AbLiveResultLandlordListener;
import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;

/**
 * Camera liveness screen of the landlord flow: the same check as LivenessActivity, then the best
 * image goes to imageVerifyLandlord with the landlord's account and token. Results, failures and
 * back go to the landlord listener.
 */
public class LivenessActivityForLandlord extends LivenessActivity {
    private String account;
    private String accessToken;
    private String userName;
    private String foreignBizNo;

    /**
     * Fills idNo, a field of the parent, and four fields used only by the image request. Any
     * missing extra stays null and is sent as null.
     */
    @Override
    protected void readExtras(Intent intent) {
        idNo = intent.getStringExtra("idNo");
        account = intent.getStringExtra("landlordAccount");
        accessToken = intent.getStringExtra("landlordAccessToken");
        userName = intent.getStringExtra("userName");
        foreignBizNo = intent.getStringExtra("foreignBizNo");
    }

    @Override
    protected String getLicenseFailureText() {
        return getString(R.string.auth_failure_title_landlord);
    }

    /**
     * Shows loading, then wraps the host listener so loading ends before success or error is
     * passed on. The host listener is read once, here, so the listener set at this moment gets the
     * result.
     */
    @Override
    protected void onLivePassed(FaceIDDataStruct data) {
        startLoading();
        final AbLiveResultLandlordListener listener = AbLiveDetectSDKInitializer.getDefault().getLiveResultLandlordListener();
        // Only the image stored under "image_best" in the liveness data is uploaded.
        AbLiveDetectManager.imageVerifyLandlord(account, accessToken, idNo, userName, foreignBizNo, data.images.get("image_best"), new AbLiveResultLandlordListener() {
            @Override
            public void onSuccess(String requestBizNo) {
                endLoading();
                if (listener != null) {
                    listener.onSuccess(requestBizNo);
                }
            }

            @Override
            public void onError(AbLiveDetectApiException e) {
                endLoading();
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Turns the liveness code and message into an AbLiveDetectApiException for the host. The
     * screen closes whether or not a listener is set.
     */
    @Override
    protected void onLiveFailed(int code, String msg) {
        AbLiveResultLandlordListener listener = AbLiveDetectSDKInitializer.getDefault().getLiveResultLandlordListener();
        if (listener != null) {
            listener.onError(new AbLiveDetectApiException(code, msg));
            // The broadcast goes out only when a listener exists, and setPackage keeps it inside
            // this app.
            Intent intent = new Intent("com.lanvonix.livedetectlandlord.success");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * Back reports a cancel instead of using the parent's handling, then closes the screen, and
     * returning true consumes the key. Every other key goes to the parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AbLiveResultLandlordListener listener = AbLiveDetectSDKInitializer.getDefault().getLiveResultLandlordListener();
            if (listener != null) {
                listener.onCancel();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
