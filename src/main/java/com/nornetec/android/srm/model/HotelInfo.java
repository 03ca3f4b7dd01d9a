/*
 * Serializable pair of public strings for a hotel's name and number.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;

public class HotelInfo implements Serializable{

    public String hotelName;//酒店名称
    public String hotelNo;//酒店编号

}
