/*
 * Write-only body for verifyCheck. Setters fill the location, ID number and order number, and
 * since there are no getters, the values are read only by field-based serialization.
 */
package com.lanvonix.ablivedetectkit.bean;

/**
 * Body of /api/sdk/auth/verifyCheck.json.
 */
public class AbLiveCheckReq {
    /**
     * Coordinates that are never set stay 0.0 rather than being absent.
     */
    private double latitude;
    private double longitude;
    private String idNo;
    private String orderNo;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
