package com.nornetec.android.srm.utils;

/**
 * 统一的URL管理
 */
public class URLConfig {

    //首页广告接口
    public static final String ADVERT = "/api/advert/fetchListByDate";

    //后台认证接口
    public static final String BACK_LOGIN = "/v2/m/api/app/boss/login.do";

    //后台认证中间码
    public static final String BACK_HOTEL_TOKEN = "/v2/m/api/app/boss/goBoss.do";

    //后台会员信息接口
    public static final String BACK_HOTEL_MEMBER = "/v2/m/api/app/boss/queryHotelAccount.do";

    //后台账号权限接口
    public static final String BACK_HOTEL_CHECK = "/v2/m/api/app/boss/queryHotels.do";
}
