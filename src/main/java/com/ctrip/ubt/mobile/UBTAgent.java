package com.ctrip.ubt.mobile;

import android.content.Context;

import com.ctrip.ubt.mobile.common.UBTObject;

import java.util.Map;

/**
 * UBTAgent is the interface for UBTMobileAgent
 * to support Java/Cross-Language
 */
public interface UBTAgent {

    /**
     * init UBT Mobile SDK
     * @Usage
     * 使用UBT Mobile SDK前必须先调用init方法做好UBT系统以及各个模块的初始化工作
     * @param context
     * @param appId
     * @param appKey
     * @param appIsInDebugMode
     * @param env
     */
    void init(Context context, String appId, String appKey, boolean appIsInDebugMode, Environment env);

    /**
     * 接收Activity的OnCreate生命周期事件
     */
    void onCreate();

    /**
     * 接收Activty的OnDestory声明周期事件
     */
    void onDestory();

    /**
     * 接收Activty的OnStart声明周期事件
     */
    void onStart();

    /**
     * 接收Activty的OnResume声明周期事件
     */
    void onResume();

    /**
     * 接收Activty的OnPause声明周期事件
     */
    void onPause();

    /**
     * 接收App的终止事件
     */
    void appTerminated();

    /**
     * 获取当前最新的page pair
     * @return
     */
    Map<String, String> getCurrentPage();

    /**
     * startPage
     * @usage
     * 通知UBTMobileAgent当前进入的页面是什么
     * 这个方法必须在Activity的OnResume里面最早被调用
     * @param pageID
     */
    int startPageView(String pageID);

    /**
     * startPage
     * @usage
     * 通知UBTMobileAgent当前进入的页面是什么
     * 这个方法必须在Activity的OnResume里面最早被调用
     * @param pageID
     * @param data
     */
    int startPageView(String pageID, Map<String, Object> data);

    /**
     * startPage
     * @usage
     * 通知UBTMobileAgent当前进入的页面是什么
     * 这个方法必须在Activity的OnResume里面最早被调用
     * @param pageID
     * @param data
     * @param extras
     */
    int startPageView(String pageID, Map<String, Object> data, Map<String, String> extras);

    /**
     * sendMetric
     * @Usage
     * 发送指标信息
     * @param metricName metric的key值
     * @param value metric的value值
     * @param tags  可选的数据
     */
    void sendMetric(String metricName, Number value, Map<String, ? extends Object> tags);
    /**
     * sendMetric
     * @Usage
     * 发送指标信息
     * @param metricName metric的key值
     * @param value metric的value值
     * @param tags  可选的数据
     * @param priority  自定义优先级
     */
    void sendMetric(String metricName, Number value, Map<String, ? extends Object> tags, short priority);


    void trackMonitor(String monitorType, Number value, Map<String, ? extends Object> tags);

    /**
     * sendEvent
     * @Usage
     * 发送事件信息
     * @param controllerName
     * @param controllerId
     * @param eventType
     * @param data
     */
    void sendEvent(String controllerName, String controllerId, String eventType, Map<String, Object> data);

    /**
     * init the metric start value
     * @param metricName
     * @param value
     */
    void initDeltaMetric(String metricName, double value);

    /**
     * Call initDeltaMetric with the same metric name first; it sets the start value.
     */
    void sendDeltaMetric(String metricName, double metricValue,Map<String, String> tags);

    /**
     * Returns an int pageview id, the same type startPageView returns.
     */
    int createPageviewIdentify();
    /**
     * Short form of trace. The three-argument overload below documents the ^-separated key format.
     */
    void trace(String code,Object value);
    /**
     * trace
     * @Usage
     * 发送诊断信息
     * @param action 上报的key -- 多个模块名以^分割,“business^action^protocol”
     * @param info 上报的value
     * @param option 可选数据 -- Map<String,String>
     */
    void trace(String action,Object info,Map<String,String> option );

    /**
     * The only trace variant that returns a value, a UBTObject, and takes no value argument.
     */
    UBTObject traceWithCode(String code);

    /**
     * Same as trace(code, value), with an explicit short priority like the sendMetric priority
     * overload.
     */
    void trace(String code, Object value, short priority);

    // 追加当前PV的属性
    void appendCurrentPVAttributes(Map<String, Object> data);

    // 设置全局变量
    void setGlobalVars(Map<String, Object> data);

    /**
     * 上报 jsbridge
     *
     * @param actionType       e_1002 e_2001
     * @param jsBridgeObject   个别jsbridge使用
     * @return
     */
    Map<String,String> trackJSLog(String actionType,Map jsBridgeObject);


    /**
     * 上报RN js error
     *
     * @param rnError 必须包含 message 字段
     */
    void wrapReactJSException(Map rnError);

    /**
     * H5打开App的页面上报
     *
     * @param attributesString JSON格式请求数据
     * @return
     */
    String startHybridPage(String attributesString);
}
