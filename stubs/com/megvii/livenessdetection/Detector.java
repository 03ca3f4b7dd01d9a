// Stand-in for the Face++ (com.megvii) liveness library, which is not served: the detector that
// reads camera frames and checks the asked face actions. Its face model and analysis are not
// served, and it starts only with a liveness licence, which the stand-in never holds: init()
// refuses, and an unstarted detector analyses no frame and yields no result.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.livenessdetection.bean.FaceIDDataStruct;

public class Detector {

    /** The face action being checked; DONE once all are passed. */
    public enum DetectionType {
        BLINK, MOUTH, POS_YAW, POS_PITCH, DONE
    }

    public interface DetectionListener {
        /** The current action was passed; returns the next one to check (DONE when finished). */
        DetectionType onDetectionSuccess();

        /** The check failed (timeout, face lost, wrong action). */
        void onDetectionFailed();
    }

    private boolean initialized;
    private DetectionListener listener;
    private DetectionType detectionType = DetectionType.BLINK;
    private FaceIDDataStruct faceIDDataStruct;

    public Detector(Context context) {
    }

    /** Starts the detector; true only when the device holds a liveness licence. */
    public boolean init(Context context) {
        initialized = new LivenessLicenseManager(context).checkCachedLicense() > 0;
        return initialized;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void changeDetectionType(DetectionType detectionType) {
        this.detectionType = detectionType;
    }

    /** Takes one NV21 preview frame; false when the frame is not analysed (always, here). */
    public boolean doDetection(byte[] data, int width, int height, int angle) {
        return false;
    }

    /** The result of the last passed check, or null when none passed. */
    public FaceIDDataStruct getFaceIDDataStruct() {
        return faceIDDataStruct;
    }

    public void release() {
        initialized = false;
        listener = null;
    }
}
