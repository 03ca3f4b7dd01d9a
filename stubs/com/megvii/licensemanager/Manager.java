// Stand-in for the Face++ (com.megvii) licence manager, which is not served: it would fetch a
// liveness licence for this device from Megvii's licence server and hand it to the registered
// licence managers. That server is not served either: every fetch is refused, so no licence ever
// reaches a manager.
package com.megvii.licensemanager;

import android.content.Context;

import com.megvii.livenessdetection.LivenessLicenseManager;

import java.util.ArrayList;
import java.util.List;

public class Manager {
    private final List<LivenessLicenseManager> licenseManagers = new ArrayList<>();

    public Manager(Context context) {
    }

    public void registerLicenseManager(LivenessLicenseManager licenseManager) {
        licenseManagers.add(licenseManager);
    }

    /**
     * Asks for a licence for the device named by uuid. Refused: returns false and the registered
     * managers keep no licence.
     */
    public boolean takeLicenseFromNetwork(String uuid) {
        return false;
    }
}
