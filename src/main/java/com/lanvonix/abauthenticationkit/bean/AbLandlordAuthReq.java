/*
 * Landlord real-name request body; APIClient.landlordRealNameAuth turns these fields into JSON
 * with Gson, which leaves out any field still null.
 */
package com.lanvonix.abauthenticationkit.bean;

/**
 * Body of the landlord real-name call.
 */
public class AbLandlordAuthReq {
    private String idNo;
    private String userName;
    private String foreignBizNo;

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setForeignBizNo(String foreignBizNo) {
        this.foreignBizNo = foreignBizNo;
    }
}
