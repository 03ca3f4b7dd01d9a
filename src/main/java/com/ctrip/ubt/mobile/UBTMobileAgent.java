/*
 * Turns page views, events, traces, metrics, monitors and JS logs into sub-packages that each hold
 * one metric, and hands each to the Producer as a prioritized message with an expiry. The single
 * instance keeps the session state stamped on every record: the session id, the current page view
 * id and page, the current page's attributes (copied into every record's tags), and the global
 * vars plus environment, sent as agent meta tags. init must run first so that the app id and
 * client code are set; in the main process it also starts the Dispatcher. Failures while queue
 * builds a record are logged and never reach the caller.
 */
package com.ctrip.ubt.mobile;

import android.content.Context;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTObject;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.UserMetric;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The analytics agent (UBTAgent). Page views, events, traces, metrics and monitors are turned into
 * UBT sub-packages and queued through the Producer; the Dispatcher hands them on. Plain stand-in
 * for the analytics collector: nothing is uploaded anywhere (see SendDataState).
 */
public class UBTMobileAgent implements UBTAgent {

    private static final String LOG_TAG = "UBTMobileAgent";
    /**
     * Used when a caller gives no priority; getPriorByType returns it unless a priority is
     * configured for the message type.
     */
    private static final short DEFAULT_PRIORITY = 4;
    private static final UBTMobileAgent instance = new UBTMobileAgent();

    private String appId = "";
    private String clientCode = "";
    private boolean runInMainProcess = false;
    private Environment environment = Environment.PRD;
    /**
     * Seconds since the epoch when the instance is created, truncated to int; it is the sid of
     * every record for the life of the process.
     */
    private final int sessionId = (int) (System.currentTimeMillis() / 1000);
    /**
     * Raised only by createPageviewIdentify; 0 means no page view has started yet.
     */
    private int pageViewId = 0;
    private String pageId = "";
    /**
     * Attributes of the current page view: cleared by every startPageView and added to the tags of
     * each later record until the next page view.
     */
    private final Map<String, Object> pageAttributes = new ConcurrentHashMap<>();
    private final Map<String, Object> globalVars = new ConcurrentHashMap<>();
    /**
     * The last value stored for each delta metric name, used as the baseline for the next
     * difference.
     */
    private final Map<String, Double> deltaBase = new ConcurrentHashMap<>();

    private UBTMobileAgent() {
    }

    public static UBTMobileAgent getInstance() {
        return instance;
    }

    /**
     * Null ids become empty strings, so records never carry a null app or client id; env is stored
     * as given, so a null env appears as the text "null" in the env meta tag.
     */
    @Override
    public void init(Context context, String appId, String clientCode, boolean isMainProcess, Environment env) {
        this.appId = appId == null ? "" : appId;
        this.clientCode = clientCode == null ? "" : clientCode;
        this.runInMainProcess = isMainProcess;
        this.environment = env;
        // The initial traffic mark needs a Context, so it is skipped without one.
        if (context != null) {
            TrafficStatsMetric.remarkInitialTraffic(context, this.appId);
        }
        // Only the main process starts the Dispatcher; other processes still build records and
        // hand them to the Producer.
        if (isMainProcess) {
            Dispatcher.getInstance().startDispatcher();
        }
        LogCatUtil.d(LOG_TAG, "init appId=" + appId + " env=" + env + " mainProcess=" + isMainProcess);
    }

    public boolean isRunInMainProcess() {
        return runInMainProcess;
    }

    /**
     * Each lifecycle callback is recorded as an app_lifecycle trace whose value is the stage name.
     */
    @Override
    public void onCreate() {
        trace("app_lifecycle", "create");
    }

    @Override
    public void onDestory() {
        trace("app_lifecycle", "destroy");
    }

    @Override
    public void onStart() {
        trace("app_lifecycle", "start");
    }

    @Override
    public void onResume() {
        trace("app_lifecycle", "resume");
    }

    @Override
    public void onPause() {
        trace("app_lifecycle", "pause");
    }

    /**
     * This only stops the Dispatcher; nothing here prevents later calls from queueing records.
     */
    @Override
    public void appTerminated() {
        Dispatcher.getInstance().stop();
    }

    @Override
    public Map<String, String> getCurrentPage() {
        // Returns a new map on each call, so callers may change it; pvid reads "0" before the
        // first page view.
        Map<String, String> page = new HashMap<>();
        page.put("page", pageId);
        page.put("pvid", String.valueOf(pageViewId));
        return page;
    }

    /**
     * Synchronized so that concurrent callers get distinct ids; because of the pre-increment the
     * first id is 1.
     */
    @Override
    public synchronized int createPageviewIdentify() {
        return ++pageViewId;
    }

    @Override
    public int startPageView(String pageID) {
        return startPageView(pageID, null, null);
    }

    @Override
    public int startPageView(String pageID, Map<String, Object> data) {
        return startPageView(pageID, data, null);
    }

    @Override
    public int startPageView(String pageID, Map<String, Object> data, Map<String, String> extras) {
        // The previous page's pvid and page are captured before the counter moves, because the
        // traffic metric is reported for the page being left. Example: going from page A (pvid 3)
        // to page B reports traffic for A with 3, then queues the pageview and returns 4.
        int prevPageViewId = pageViewId;
        String prevPageId = pageId;
        int pvid = createPageviewIdentify();
        pageId = pageID == null ? "" : pageID;
        // The previous page's attributes are dropped first. The new data then reaches the pageview
        // record twice: as tags built from data and extras (extras win on equal keys), and again
        // as page attributes added in queue.
        pageAttributes.clear();
        if (data != null) {
            appendCurrentPVAttributes(data);
        }
        TrafficStatsMetric.sendMetric(appId, sessionId, clientCode, prevPageViewId, prevPageId, clientCode, metaTags());
        Map<String, String> tags = toStringMap(data);
        tags.putAll(toStringMap(extras));
        queue("m_pageview", "pageview", pageId, 1d, tags, false, DEFAULT_PRIORITY);
        return pvid;
    }

    @Override
    public void appendCurrentPVAttributes(Map<String, Object> data) {
        if (data == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // ConcurrentHashMap rejects null keys and values, so such entries are skipped instead
            // of throwing; an existing key is overwritten.
            if (entry.getKey() != null && entry.getValue() != null) {
                pageAttributes.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void setGlobalVars(Map<String, Object> vars) {
        if (vars == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : vars.entrySet()) {
            // Uses the same null filtering as page attributes; global vars are only overwritten
            // key by key, never cleared here, and reach every record as agent meta tags.
            if (entry.getKey() != null && entry.getValue() != null) {
                globalVars.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void sendEvent(String controllerName, String controllerId, String eventType, Map<String, Object> data) {
        Map<String, String> tags = toStringMap(data);
        // String.valueOf turns a null id or type into the text "null" rather than failing; these
        // two tags replace data entries with the same keys.
        tags.put("controllerId", String.valueOf(controllerId));
        tags.put("eventType", String.valueOf(eventType));
        queue("m_action", "action", controllerName, 1d, tags, false, DEFAULT_PRIORITY);
    }

    @Override
    public void trace(String code, Object value) {
        trace(code, value, DEFAULT_PRIORITY);
    }

    @Override
    public void trace(String action, Object info, Map<String, String> option) {
        // The value tag is put after the option map, so an option named value is overwritten.
        Map<String, String> tags = toStringMap(option);
        tags.put("value", String.valueOf(info));
        queue("m_trace", "trace", action, 1d, tags, false, DEFAULT_PRIORITY);
    }

    @Override
    public void trace(String code, Object value, short priority) {
        Map<String, String> tags = new HashMap<>();
        tags.put("value", String.valueOf(value));
        // The priority given is passed on, but getPriorByType prefers any priority configured for
        // m_trace.
        queue("m_trace", "trace", code, 1d, tags, false, priority);
    }

    @Override
    public UBTObject traceWithCode(String code) {
        // The trace value is an empty string; the returned object holds the code and a timestamp
        // taken right after queueing.
        trace(code, "");
        return new UBTObject(code, System.currentTimeMillis());
    }

    /** Records a URL the app opened. */
    public void processURL(String url) {
        trace("url", url);
    }

    @Override
    public void sendMetric(String metricName, Number value, Map<String, ? extends Object> tags) {
        sendMetric(metricName, value, tags, DEFAULT_PRIORITY);
    }

    @Override
    public void sendMetric(String metricName, Number value, Map<String, ? extends Object> tags, short priority) {
        // A null value is sent as 0.
        queue("m_metric", "metric", metricName, value == null ? 0d : value.doubleValue(), toStringMap(tags), false, priority);
    }

    @Override
    public void trackMonitor(String monitorType, Number value, Map<String, ? extends Object> tags) {
        // A monitor goes into the sub-package's monitor list with realtime set to 1, and it passes
        // the realtime priority instead of a caller's; m_monitor also has a one-day time to live
        // in DispatcherContext.
        queue("m_monitor", "monitor", monitorType, value == null ? 0d : value.doubleValue(), toStringMap(tags), true,
                UBTConstant.DISPATCH_REALTIME_PRIORITY);
    }

    @Override
    public void initDeltaMetric(String metricName, double value) {
        // Sets the baseline; the next sendDeltaMetric reports the difference from it.
        deltaBase.put(metricName, value);
    }

    public void initDeltaMetric(String metricName, long value, Map<String, String> tags) {
        initDeltaMetric(metricName, (double) value);
    }

    /** Sends the change since the last call (or since initDeltaMetric) and moves the baseline. */
    @Override
    public void sendDeltaMetric(String metricName, double metricValue, Map<String, String> tags) {
        // put stores the new baseline and returns the old one in a single step. Example: with
        // baseline 100, a call with 130 sends 30 and makes 130 the baseline; with no baseline, the
        // first call only stores its value and sends nothing.
        Double base = deltaBase.put(metricName, metricValue);
        if (base != null) {
            sendMetric(metricName, metricValue - base, tags);
        }
    }

    public void sendDeltaMetric(String metricName, long metricValue, Map<String, String> tags) {
        sendDeltaMetric(metricName, (double) metricValue, tags);
    }

    @Override
    public Map<String, String> trackJSLog(String actionType, Map jsBridgeObject) {
        // Keys and values of the raw map become text; the pvid in the reply is the page view
        // current at the time of the call.
        Map<String, String> tags = toStringMap(jsBridgeObject);
        queue("m_trace", "jslog", actionType, 1d, tags, false, DEFAULT_PRIORITY);
        Map<String, String> result = new HashMap<>();
        result.put("result", "ok");
        result.put("pvid", String.valueOf(pageViewId));
        return result;
    }

    @Override
    public void wrapReactJSException(Map rnError) {
        queue("m_trace", "rn_exception", "react_js_exception", 1d, toStringMap(rnError), false, DEFAULT_PRIORITY);
    }

    /**
     * Starts a page view for a hybrid page described by a JSON object ("pageId" names the page,
     * the other keys become attributes); returns the new page view id.
     */
    @Override
    public String startHybridPage(String attributesString) {
        Map<String, Object> data = new HashMap<>();
        String page = "";
        try {
            // A null string counts as an empty object; malformed JSON throws here and is logged,
            // and the page view still starts, with page "" and no attributes.
            JSONObject attributes = new JSONObject(attributesString == null ? "{}" : attributesString);
            page = attributes.optString("pageId", "");
            Iterator<String> keys = attributes.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                data.put(key, attributes.opt(key));
            }
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "startHybridPage: " + e.getMessage());
        }
        return String.valueOf(startPageView(page, data));
    }

    /**
     * Built fresh for each record from the current global vars; env is added last, so a global var
     * named env is replaced.
     */
    private Map<String, String> metaTags() {
        Map<String, String> meta = new HashMap<>();
        for (Map.Entry<String, Object> entry : globalVars.entrySet()) {
            meta.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        meta.put("env", String.valueOf(environment));
        return meta;
    }

    /**
     * Keys and values pass through String.valueOf, so nulls become "null"; a null map gives an
     * empty mutable map that callers then add to.
     */
    private static Map<String, String> toStringMap(Map<?, ?> map) {
        Map<String, String> result = new HashMap<>();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                result.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }

    /**
     * Builds one record and hands it on. The tags, then the current page attributes, then a kind
     * tag go into a single UserMetric stamped with the session, page view and page. That metric
     * goes into either the metric or the monitor list of one SubPack, together with the app and
     * meta fields. The Message itself carries the type, version "1", the type's priority and an
     * expiry, but a null sub-package; the sub-packages go to the Producer alongside it.
     */
    private void queue(String type, String kind, String name, double value, Map<String, String> tags, boolean monitor,
                       short priority) {
        try {
            List<MapFieldEntry> tagList = new ArrayList<>();
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                tagList.add(new MapFieldEntry(entry.getKey(), entry.getValue()));
            }
            // Page attributes are added after the caller's tags into a list, so a key present in
            // both appears twice instead of one replacing the other.
            for (Map.Entry<String, Object> entry : pageAttributes.entrySet()) {
                tagList.add(new MapFieldEntry(entry.getKey(), String.valueOf(entry.getValue())));
            }
            tagList.add(new MapFieldEntry("kind", kind));
            UserMetric metric = new UserMetric.Builder()
                    .ts(System.currentTimeMillis())
                    .sid((long) sessionId)
                    .pvid((long) pageViewId)
                    .page(pageId)
                    .metric_name(name)
                    .metric_value(value)
                    .realtime(monitor ? 1 : 0)
                    .tags(tagList)
                    .build();
            List<MapFieldEntry> agent = new ArrayList<>();
            for (Map.Entry<String, String> entry : metaTags().entrySet()) {
                agent.add(new MapFieldEntry(entry.getKey(), entry.getValue()));
            }
            // The client code fills both vid and cid.
            Common common = new Common.Builder().appid(appId).vid(clientCode).cid(clientCode).agent(agent).build();
            List<UserMetric> metrics = new ArrayList<>();
            metrics.add(metric);
            SubPack.Builder builder = new SubPack.Builder().common(common);
            if (monitor) {
                builder.monitor(metrics);
            } else {
                builder.metric(metrics);
            }
            List<SubPack> subPacks = new ArrayList<>();
            subPacks.add(builder.build());
            long ts = System.currentTimeMillis();
            Message msg = new Message(type, "1", DispatcherContext.getInstance().getPriorByType(type, priority), ts, null);
            // Example: an m_monitor message offered at time t expires at t plus one day; other
            // types get the seven-day default.
            msg.setExpireTime(ts + DispatcherContext.getInstance().getTTLByType(type));
            Producer.getInstance().addToDB(msg, subPacks);
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
    }
}
