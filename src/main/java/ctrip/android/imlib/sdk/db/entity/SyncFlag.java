package ctrip.android.imlib.sdk.db.entity;

/**
 * A named sync marker (for example the last conversation sync time).
 * Entity mapped to table "SYNC_FLAG" by SyncFlagDao.
 */
public class SyncFlag {

    private Long id;
    private String syncFlagName;
    private String syncFlagValue;

    public SyncFlag() {
    }

    public SyncFlag(Long id, String syncFlagName, String syncFlagValue) {
        this.id = id;
        this.syncFlagName = syncFlagName;
        this.syncFlagValue = syncFlagValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSyncFlagName() {
        return syncFlagName;
    }

    public void setSyncFlagName(String syncFlagName) {
        this.syncFlagName = syncFlagName;
    }

    public String getSyncFlagValue() {
        return syncFlagValue;
    }

    public void setSyncFlagValue(String syncFlagValue) {
        this.syncFlagValue = syncFlagValue;
    }
}
