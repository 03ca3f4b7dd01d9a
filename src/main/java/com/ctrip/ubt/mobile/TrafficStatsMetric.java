/*
 * Measures the app's network traffic between an initial snapshot and later page transitions, and
 * reports it as two m_metric records, one for received bytes and one for sent bytes. All state is
 * static and shared: the ApplicationInfo, the byte baselines and the tag map. remarkInitialTraffic
 * must run first, because sendMetric returns silently while appInfo is null. Each report builds a
 * UserMetric body, wraps it in a SubPack with the common app fields, and stores the pair through
 * Producer.addToDB.
 */
package com.ctrip.ubt.mobile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.UserMetric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficStatsMetric {
    private static final String LOG_TAG = "UBTMobileAgent-TrafficStatsMetric";
    /**
     * Baseline totals for the app's uid, taken at init. sendMetric never updates them, so every
     * delta counts from init, not from the last report.
     */
    private static long recvBytes = 0;
    private static long sendBytes = 0;
    /**
     * Null means either init has not run or the package lookup failed; both turn off reporting.
     */
    private static ApplicationInfo appInfo;
    /**
     * Filled once at init and copied into every metric body. It is a plain HashMap with no
     * locking.
     */
    private static Map<String,String> tags = new HashMap<>();
    public static final String RECEIVE_METRIC = "fx.ubt.mobile.traffic.recv";
    public static final String SEND_METRIC = "fx.ubt.mobile.traffic.send";

    /**
     * 初始化需要使用的metric流量数据
     * @param context
     * @param appId
     */
    static void remarkInitialTraffic(Context context,String appId) {
        // The lookup runs only once, but the tags are written again on every call.
        if (appInfo == null){
            setApplicationInfo(context);
        }
        if (appInfo != null){
            // TrafficStats per-uid counters need API level 8, so on older devices the baselines
            // stay 0.
            if (getSDKVersion() >= 8) {
                recvBytes = TrafficStats.getUidRxBytes(appInfo.uid);
                sendBytes = TrafficStats.getUidTxBytes(appInfo.uid);
                // UNSUPPORTED becomes 0 so later subtraction starts from zero instead of a
                // sentinel.
                recvBytes = recvBytes == TrafficStats.UNSUPPORTED ? 0 : recvBytes;
                sendBytes = sendBytes == TrafficStats.UNSUPPORTED ? 0 : sendBytes;
            }
            //指定metric数据的tag值
            tags.put("appId",appId);
            // Fixed tag values, sent the same on every device.
            tags.put("appVer", "2.2");
            tags.put("network","wifi/2g/3g");
        }
    }

    /**
     * 统计、发送metric值
     * @param appID
     * @param sessionID
     * @param clientCode
     * @param prevPageViewID
     * @param prevPageID
     * @param vid
     * @param meta
     */
    static void sendMetric(String appID, int sessionID, String clientCode, long prevPageViewID, String prevPageID, String vid, Map<String, String> meta) {
        if (appInfo == null) {
            return;
        }
        // A page view id of -1 or below skips the report, and the failure is only logged.
        if (prevPageViewID <= -1) {
            LogCatUtil.e(LOG_TAG,"prevPageViewID<=-1,Ignore sendMetric event.");
        } else {
            long recvBytesDatl = 0;
            long sendBytesDatl = 0;
            if (getSDKVersion() >= 8) {
                long recvNow = TrafficStats.getUidRxBytes(appInfo.uid);
                long sendNow = TrafficStats.getUidTxBytes(appInfo.uid);
                // Delta is current minus baseline: with a baseline of 10000 and a current count of
                // 15000, the value is 5000. If the current count is UNSUPPORTED, the value is 0.
                recvBytesDatl = recvNow == TrafficStats.UNSUPPORTED ? 0 : recvNow - recvBytes;
                sendBytesDatl = sendNow == TrafficStats.UNSUPPORTED ? 0 : sendNow - sendBytes;
                LogCatUtil.d(LOG_TAG,"recvBytes traffic:"+recvBytesDatl);
                LogCatUtil.d(LOG_TAG,"sendBytes traffic:"+sendBytesDatl);
            }

            // Any failure while building or saving, such as a null meta map, is logged and
            // swallowed, so neither record is stored.
            try{
                SubPack receive_ubtData_subPack = createUBTData(appID,clientCode,vid,meta,createBody(prevPageViewID,prevPageID,RECEIVE_METRIC,recvBytesDatl,sessionID));
                SubPack send_ubtData_subPack = createUBTData(appID,clientCode,vid,meta,createBody(prevPageViewID,prevPageID,SEND_METRIC,sendBytesDatl,sessionID));
                List<SubPack> subPackList = new ArrayList<>();
                subPackList.add(receive_ubtData_subPack);
                subPackList.add(send_ubtData_subPack);
                saveQueueMsg(subPackList);
            } catch (Throwable e) {
                LogCatUtil.e(LOG_TAG,e.getMessage());
            }
        }
    }

    /**
     * Builds one metric body. Its realtime flag is always 0, and its tags follow HashMap iteration
     * order.
     */
    private static UserMetric createBody(long prevPageViewID, String prevPageID,String metricName,long value,int sessionID){
        UserMetric.Builder userMetricBuilder = new UserMetric.Builder();
        userMetricBuilder.ts(System.currentTimeMillis());
        userMetricBuilder.sid((long) sessionID);
        userMetricBuilder.pvid(prevPageViewID);
        userMetricBuilder.page(prevPageID);
        userMetricBuilder.metric_name(metricName);
        // Byte counts are sent as doubles.
        userMetricBuilder.metric_value((double) value);
        userMetricBuilder.realtime(0);
        List<MapFieldEntry> tagsMapFieldList = new ArrayList<>();
        for (String key : tags.keySet()) {
            MapFieldEntry mapField = new MapFieldEntry(key,tags.get(key));
            tagsMapFieldList.add(mapField);
        }
        userMetricBuilder.tags(tagsMapFieldList);
        UserMetric userMetric = userMetricBuilder.build();
        return userMetric;
    }

    /**
     * meta must not be null, because its keys are iterated directly.
     */
    private static SubPack createUBTData(String appID,String clientCode,String vid,Map<String, String> meta,UserMetric usermetric){
        Common.Builder commonBuilder = new Common.Builder();
        commonBuilder.appid(appID);
        commonBuilder.vid(vid);
        commonBuilder.cid(clientCode);
        List<MapFieldEntry> metaMapFieldList = new ArrayList<>();
        for (String key : meta.keySet()) {
            MapFieldEntry mapField = new MapFieldEntry(key,meta.get(key));
            metaMapFieldList.add(mapField);
        }
        commonBuilder.agent(metaMapFieldList);
        Common common = commonBuilder.build();
        List<UserMetric> userMetricList = new ArrayList<>();
        userMetricList.add(usermetric);
        // Each SubPack carries exactly one metric, which keeps the receive and send values in
        // separate records.
        SubPack newSubPack = new SubPack.Builder()
                .common(common)
                .metric(userMetricList)
                .build();
        return newSubPack;
    }

    private static void saveQueueMsg(List<SubPack> subPackList) {
        long ts = System.currentTimeMillis();
        // Priority comes from DispatcherContext for m_metric, with 4 as the default value.
        short priority = DispatcherContext.getInstance().getPriorByType("m_metric", (short)4);
        long ttlTime = DispatcherContext.getInstance().getTTLByType("m_metric");
        // Version "3"; expiry is the current time plus the m_metric TTL.
        Message msg = new Message("m_metric", "3", priority, ts, null);
        msg.setExpireTime(ts + ttlTime);
        Producer.getInstance().addToDB(msg, subPackList);
    }

    /**
     * Any failed lookup leaves appInfo null, so sendMetric then does nothing.
     */
    static void setApplicationInfo(Context context){
        PackageManager pkgMng = context.getPackageManager();
        try {
            appInfo = pkgMng.getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
            LogCatUtil.e(LOG_TAG,e.getMessage());
        } catch (Exception ex) {
            appInfo = null;
            LogCatUtil.e(LOG_TAG,ex.getMessage());
        }
    }

    /**
     * Returns 0 if reading SDK_INT throws, which makes every check of API 8 or higher false.
     */
    static int getSDKVersion() {
        int sdkVersion = 0;
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG,e.getMessage());
        }
        return sdkVersion;
    }

}
