/*
 * Serializable member record of four public strings: GUID, account, nickname and name.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;

public class HotelMemberInfo implements Serializable{
    public String userGuid;
    public String loginAccount;
    public String nickName;
    public String name;

}
