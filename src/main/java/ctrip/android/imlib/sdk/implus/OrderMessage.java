/*
 * Holds one order card's display fields, all as strings, plus an optional nested JSON session. The
 * fields are filled either through the setters or in one step by parseJson from a JSONObject.
 * parseJson copies JSON keys onto fields and builds a single ready-to-show date line from a use
 * date, falling back to an expire date.
 */
package ctrip.android.imlib.sdk.implus;

import android.text.TextUtils;

import org.json.JSONObject;

public class OrderMessage {


    /**
     * Defaults to "1"; parseJson never sets it, so a parsed order keeps "1" unless setOrderType is
     * called afterwards.
     */
    private String orderType = "1";
    private String orderID;
    private String orderTitle;
    private String orderCurrency;
    private String orderPrice;
    /**
     * When filled by parseJson this is a whole display line (a Chinese label, a space, then the
     * date), not a bare date, and it is "" when neither date key has a value.
     */
    private String orderDate;
    private String orderDescription;
    private String orderProductNum;
    private String orderProductImgUrl;
    private String orderStatus;
    private String orderBizTypeCN;
    private String orderJumpUrl;
    /**
     * Kept as the nested object itself; parseJson leaves it null when the key is missing or does
     * not hold a JSON object.
     */
    private JSONObject jumpSession;

    public String getOrderType()
    {
        return orderType;
    }

    public void setOrderType(String orderType)
    {
        this.orderType = orderType;
    }

    public String getOrderID()
    {
        return orderID;
    }

    public void setOrderID(String orderID)
    {
        this.orderID = orderID;
    }

    public String getOrderTitle()
    {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle)
    {
        this.orderTitle = orderTitle;
    }

    public String getOrderCurrency()
    {
        return orderCurrency;
    }

    public void setOrderCurrency(String orderCurrency)
    {
        this.orderCurrency = orderCurrency;
    }

    public String getOrderPrice()
    {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice)
    {
        this.orderPrice = orderPrice;
    }

    public String getOrderDate()
    {
        return orderDate;
    }

    public void setOrderDate(String orderDate)
    {
        this.orderDate = orderDate;
    }

    public String getOrderDescription()
    {
        return orderDescription;
    }

    public void setOrderDescription(String orderDescription)
    {
        this.orderDescription = orderDescription;
    }

    public String getOrderProductNum()
    {
        return orderProductNum;
    }

    public void setOrderProductNum(String orderProductNum)
    {
        this.orderProductNum = orderProductNum;
    }

    public String getOrderProductImgUrl()
    {
        return orderProductImgUrl;
    }

    public void setOrderProductImgUrl(String orderProductImgUrl)
    {
        this.orderProductImgUrl = orderProductImgUrl;
    }

    public String getOrderStatus()
    {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus)
    {
        this.orderStatus = orderStatus;
    }

    public String getOrderBizTypeCN()
    {
        return orderBizTypeCN;
    }

    public void setOrderBizTypeCN(String orderBizTypeCN)
    {
        this.orderBizTypeCN = orderBizTypeCN;
    }

    public String getOrderJumpUrl()
    {
        return orderJumpUrl;
    }

    public void setOrderJumpUrl(String orderJumpUrl)
    {
        this.orderJumpUrl = orderJumpUrl;
    }

    public JSONObject getJumpSession()
    {
        return jumpSession;
    }

    public void setJumpSession(JSONObject jumpSession)
    {
        this.jumpSession = jumpSession;
    }

    /**
     * Returns null only for null input. Otherwise each string field comes from optString, which
     * yields "" for a missing key, so the parsed string fields are never null.
     */
    public static OrderMessage parseJson(JSONObject json)
    {
        if (json == null)
        {
            return null;
        }

        OrderMessage order = new OrderMessage();
        order.setOrderID(json.optString("orderId"));
        order.setOrderTitle(json.optString("title"));
        order.setOrderCurrency(json.optString("currency"));
        order.setOrderPrice(json.optString("price"));
        String date = json.optString("useDate");
        // A non-empty useDate such as "d1" becomes the use-date label, a space and "d1"; an empty
        // or missing useDate leaves "", which the next check relies on.
        date = TextUtils.isEmpty(date) ? "" : "使用日期 " + date;
        order.setOrderDate(date);
        // The expire date is read only when no use date was present, so a use date wins when both
        // keys are set; with neither, orderDate stays "".
        if (TextUtils.isEmpty(order.getOrderDate()))
        {
            date = json.optString("expireDate");
            date = TextUtils.isEmpty(date) ? "" : "过期日期 " + date;
            order.setOrderDate(date);
        }
        // The key is read exactly as spelled here, "discription", so the JSON must use that
        // spelling for a description to appear.
        order.setOrderDescription(json.optString("discription"));
        order.setOrderProductNum(json.optString("productNum"));
        order.setOrderProductImgUrl(json.optString("productUrl"));
        order.setOrderStatus(json.optString("status"));
        order.setOrderBizTypeCN(json.optString("bizTypeCN"));
        order.setOrderJumpUrl(json.optString("jumpUrl"));
        order.setJumpSession(json.optJSONObject("jumpSession"));

        return order;
    }

}
