/*
 * Carries the tapped message typed as LocationMessage, so receivers can read it without a cast.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.LocationMessage;

/**
 * 位置消息点击事件
 */
public class LocationMessageClickEvent {

    public LocationMessage message;

    public LocationMessageClickEvent(LocationMessage message) {
        this.message = message;
    }
}
