/*
 * Carries the clicked order's OrderInfo along with the isSelf flag given when the click event is
 * created.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.OrderInfo;

/**
 * 订单消息点击事件
 */

public class OrderMessageClickEvent {


    public OrderInfo orderDetail;

    public boolean isSelf;

    public OrderMessageClickEvent(OrderInfo orderDetail, boolean isSelf) {
        this.orderDetail = orderDetail;
        this.isSelf = isSelf;
    }

}
