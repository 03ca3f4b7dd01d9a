/*
 * Holds the string action codes that tag custom messages. Each code is compared against a
 * message's action to pick its handling. The constants fall into three groups: codes that arrive
 * from the service, codes prefixed LOCAL_ that are created only on the device, and codes the
 * client intercepts and renders itself.
 */
package com.ctrip.implus.kit.utils;

public class CustomMessageActionCode {

    public static final String CUSTOMER_HELLO_CODE = "NBZ11";//您好，有什么可以帮您?
    public static final String CUSTOMER_FIRST_HELLO_CODE = "CBZ19";//为您分配专属客服xx，竭诚为您服务!

    public static final String CUSTOMER_COMMENT_CODE = "NBZ22";//客服评价，点打赏--带链接弹框
    public static final String CUSTOMER_FINISH_CODE = "NBZ12";//客服结束

    // 本地消息code
    public static final String LOCAL_CUSTOMER_PROMPT_MESSAGE_CODE = "LOCAL_CBZ01";//传递机器人型/转人工按钮
    public static final String LOCAL_CUSTOMER_QUEUE_CODE = "LOCAL_CBZ02";//传递正在排队
    public static final String LOCAL_INVITE_CTRIP_AGENT_CODE = "LOCAL_NBZ03";//自定义消息，连线人工，服务类型id，透传机器人入口到话务，该消息内存在人工按钮

    // 本地拦截
    public static final String BIZ_ORDER_MESSAGE_CODE = "CBZ03";//自定义消息，订单查询,参数 order
    public static final String CUSTOMER_SPEECH_MESSAGE_CODE = "CBZ09";//自定义消息，搜索
    public static final String BIZ_EMOTION_MESSAGE_CODE = "CBZ05";//自定义消息(大表情，current)，msg5中对应的表情id为"Current"
    public static final String AI_CHAT_QA_MESSAGE_CODE = "CBZ04";//自定义消息，一问一答格式（热点问答、任务评价、自助查单等）， CBZ04
    public static final String AI_CHAT_CUSTOM_QUESTION_CODE = "CBZ06";//自定义消息，跳转自定义问题列表,CBZ06

}
