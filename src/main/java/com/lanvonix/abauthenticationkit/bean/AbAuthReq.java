/*
 * Request body for the guest real-name call; APIClient.auth posts it as JSON through Gson, which
 * reads these private fields directly since only setters exist.
 */
package com.lanvonix.abauthenticationkit.bean;

/**
 * Body of the guest real-name call.
 */
public class AbAuthReq {
    private String orderNo;
    private String guestPhone;
    private String idNo;
    private String idName;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setGuestPhone(String guestPhone) {
        this.guestPhone = guestPhone;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }
}
