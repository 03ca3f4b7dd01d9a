/*
 * Holds one order's display data and builds it from a JSON object through parseJson. parseJson
 * copies each field from a fixed key, so a missing key gives an empty string. It then builds a
 * localized date line: the use date comes first, and the expire date is read only when there is no
 * use date. Each setter replaces its field directly.
 */
package com.ctrip.implus.lib.model;

import android.text.TextUtils;

import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.manager.SharkI18NManagerLib;

import org.json.JSONObject;

public class OrderInfo {
    /**
     * Starts as "1". parseJson never writes it, so every parsed instance keeps "1" until
     * setOrderType is called.
     */
    private String orderType = "1";
    private String orderID;
    private String orderTitle;
    private String orderCurrency;//货币单位
    private String orderPrice;//价格
    private String orderDate;//日期
    private String orderDescription;//描述
    private String orderProductNum;//商品数量
    private String orderProductImgUrl;//图片url
    private String orderStatus;//订单状态
    private String orderBizTypeCN;
    private String orderJumpUrl;
    /**
     * Kept as the JSONObject itself rather than as flattened fields. It is null when the source
     * had no object under "jumpSession".
     */
    private JSONObject jumpSession;

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderDescription() {
        return orderDescription;
    }

    public void setOrderDescription(String orderDescription) {
        this.orderDescription = orderDescription;
    }

    public String getOrderProductNum() {
        return orderProductNum;
    }

    public void setOrderProductNum(String orderProductNum) {
        this.orderProductNum = orderProductNum;
    }

    public String getOrderProductImgUrl() {
        return orderProductImgUrl;
    }

    public void setOrderProductImgUrl(String orderProductImgUrl) {
        this.orderProductImgUrl = orderProductImgUrl;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderBizTypeCN() {
        return orderBizTypeCN;
    }

    public void setOrderBizTypeCN(String orderBizTypeCN) {
        this.orderBizTypeCN = orderBizTypeCN;
    }

    public String getOrderJumpUrl() {
        return orderJumpUrl;
    }

    public void setOrderJumpUrl(String orderJumpUrl) {
        this.orderJumpUrl = orderJumpUrl;
    }

    public JSONObject getJumpSession() {
        return jumpSession;
    }

    public void setJumpSession(JSONObject jumpSession) {
        this.jumpSession = jumpSession;
    }

    /**
     * Returns null for null input and otherwise always returns a new instance. The String fields
     * it sets come from optString, so a missing key yields "" rather than null.
     */
    public static OrderInfo parseJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.orderID = json.optString("orderId");
        orderInfo.orderTitle = json.optString("title");
        orderInfo.orderCurrency = json.optString("currency");
        orderInfo.orderPrice = json.optString("price");
        String useDate = json.optString("useDate");
        // Reset to "" before the check, so orderDate is never null after parsing, even when
        // neither date key is present.
        orderInfo.orderDate = "";
        if (!TextUtils.isEmpty(useDate)) {
            // Puts the localized use-date label in front of the raw value. For example, useDate
            // "X" gives the label text followed directly by "X", with no separator added here.
            orderInfo.orderDate = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_use_date) + useDate;
        }

        // This runs only when no use date was found. A non-empty useDate therefore always wins,
        // and expireDate is then never read.
        if (TextUtils.isEmpty(orderInfo.orderDate)) {
            String expireDate = json.optString("expireDate");
            orderInfo.orderDate = "";
            if (!TextUtils.isEmpty(expireDate)) {
                // Same prefixing as for the use date, but with the expire-date label key.
                orderInfo.orderDate = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_expir_date) + expireDate;
            }

        }
        // The description is read from the key "discription" as spelled here, so a payload using
        // any other spelling leaves it "".
        orderInfo.orderDescription = json.optString("discription");
        orderInfo.orderProductNum = json.optString("productNum");
        orderInfo.orderProductImgUrl = json.optString("productUrl");
        orderInfo.orderStatus = json.optString("status");
        orderInfo.orderBizTypeCN = json.optString("bizTypeCN");
        orderInfo.orderJumpUrl = json.optString("jumpUrl");
        // optJSONObject returns null when the key is absent or its value is not a JSON object.
        orderInfo.jumpSession = json.optJSONObject("jumpSession");
        return orderInfo;
    }
}
