/*
 * Holds one named sync marker as a plain mutable record: sync_name labels the entry and sync_time
 * stores a Long value. Both are set through the constructors or setters and returned unchanged.
 * The fields are boxed, so any value that was never set is null.
 */
package com.ctrip.implus.lib.database.model;

public class SyncFlag {
    private Long id;
    private String sync_name;
    private Long sync_time;
    private Integer extra_int;
    private String extra_str;

    public SyncFlag() {
    }

    public SyncFlag(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order; extra_int and extra_str have no meaning assigned in this
     * class.
     */
    public SyncFlag(Long id, String sync_name, Long sync_time, Integer extra_int, String extra_str) {
        this.id = id;
        this.sync_name = sync_name;
        this.sync_time = sync_time;
        this.extra_int = extra_int;
        this.extra_str = extra_str;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSync_name() {
        return sync_name;
    }

    public void setSync_name(String sync_name) {
        this.sync_name = sync_name;
    }

    /**
     * Returns the stored Long, or null if it was never set, with no unit applied.
     */
    public Long getSync_time() {
        return sync_time;
    }

    public void setSync_time(Long sync_time) {
        this.sync_time = sync_time;
    }

    public Integer getExtra_int() {
        return extra_int;
    }

    public void setExtra_int(Integer extra_int) {
        this.extra_int = extra_int;
    }

    public String getExtra_str() {
        return extra_str;
    }

    public void setExtra_str(String extra_str) {
        this.extra_str = extra_str;
    }
}
