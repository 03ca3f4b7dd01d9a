// Stand-in for the Face++ (com.megvii) liveness library, which is not served: the liveness
// licence held on this device. The stand-in never receives a licence (its licence server refuses),
// so the check always refuses.
package com.megvii.livenessdetection;

import android.content.Context;

public class LivenessLicenseManager {

    public LivenessLicenseManager(Context context) {
    }

    /**
     * Expiry time of the cached licence, or 0 when none is held; a value above 0 means licensed.
     * No licence is ever held here, so this is always 0.
     */
    public long checkCachedLicense() {
        return 0;
    }
}
