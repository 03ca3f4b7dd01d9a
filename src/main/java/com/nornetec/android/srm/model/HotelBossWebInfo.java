/*
 * Serializable holder of a user's id, login number, names and token.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;

public class HotelBossWebInfo implements Serializable {

    public String userId;

    public String loginNo;

    public String userName;

    public String displayName;

    public String token;
}
