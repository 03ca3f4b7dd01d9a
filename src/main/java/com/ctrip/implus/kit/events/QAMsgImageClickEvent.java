/*
 * Carries the url of the image that was clicked in a QA message.
 */
package com.ctrip.implus.kit.events;

/**
 * QA消息图片点击事件
 */
public class QAMsgImageClickEvent {

    public String url;

    public QAMsgImageClickEvent(String url) {
        this.url = url;
    }

}
