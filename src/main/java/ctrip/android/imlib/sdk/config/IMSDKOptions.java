/*
 * Mutable start-up options held in public fields. The defaults for service code, account type and
 * the three host names equal those in IMSDKConfig, and envType starts at PRD.
 */
package ctrip.android.imlib.sdk.config;

import ctrip.android.imlib.sdk.constant.EnvType;

public class IMSDKOptions {
    public int serviceCode = 11679;
    public int accountType = 0;

    public String ENV_HOST_FAT_FOR_OPENIM = "im.fat.example";
    public String ENV_HOST_UAT_FOR_OPENIM = "im.uat.example";
    public String ENV_HOST_PRD_FOR_OPENIM = "im.app.example";

    public boolean enableLog = false;

    public String appKey;
    public String sdkStorageRootPath;
    public String databaseEncryptKey;
    public EnvType envType = EnvType.PRD;
}
