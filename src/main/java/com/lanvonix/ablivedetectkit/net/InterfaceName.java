/*
 * Relative endpoint paths under /api, each beginning with a slash and ending in .json.
 */
package com.lanvonix.ablivedetectkit.net;

public interface InterfaceName {
    String LOGIN_URL = "/api/sdk/auth/login.json";// 用户登录
    String VERIFY_CHECK_URL = "/api/sdk/auth/verifyCheck.json";// 认证结果查询
    String IMG_VERIFY_URL = "/api/sdk/auth/imgVerify.json";
    String CHECK_TOKEN = "/api/v1/service/checkToken.json";
    String LANDLORD_IMG_VERIFY = "/api/v1/service/imgVerify.json";
}
