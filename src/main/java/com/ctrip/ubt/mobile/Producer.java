/*
 * Accepts telemetry messages and hands them to the LocalQueue singleton, either into memory
 * through add or into database storage through addToDB. Every entry point first runs the same
 * header check. The addToDB overloads split one message into one Message per SubPack; each copy
 * keeps the original's header fields. realTimeSendQueueAdd stores monitor batches with the
 * realtime priority.
 */
package com.ctrip.ubt.mobile;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.queue.LocalQueue;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.Package.SubPack;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息队列
 * @usage
 * 事件、指标、诊断、监控数据的生产端
 */
public class Producer {

    private static final String LOG_TAG = "UBTMobileAgent-Producer";
    private LocalQueue msgQueue = LocalQueue.getInstance();

    /**
     * The enum constant is built when the enum class initializes, which gives lazy creation that
     * the JVM makes thread-safe.
     */
    private enum InstanceEnum {
        MsgProducer(new Producer());
        private Producer instance;
        InstanceEnum(Producer instance) {
            this.instance = instance;
        }
    }

    private Producer() {

    }

    public static Producer getInstance() {
        return InstanceEnum.MsgProducer.instance;
    }

    /**
     * Rule: type and version must be non-blank, and priority and expire time must both be above
     * zero; a null msg throws instead of returning false.
     */
    private boolean messageIsValid(Message msg){
        String type = msg.getType();
        String version = msg.getVersion();
        if (type == null || version == null || type.trim().length() < 1 || version.trim().length()<1 || msg.getPriority() <= 0 || msg.getExpireTime() <= 0) {
            LogCatUtil.i(LOG_TAG,"加入的消息数据中包含空字段");
            return false;
        }
        return true;
    }

    public boolean add(Message msg) {
        boolean result;
        // In-memory adds also need a SubPack; the database paths pass SubPacks separately.
        if (messageIsValid(msg) && msg.getSubPack() != null) {
            result =  msgQueue.offer(msg);
        } else {
            LogCatUtil.i(LOG_TAG,"加入的消息数据中包含空字段");
            result =  false;
        }
        return result;
    }

    public boolean addToDB(Message msg, List<SubPack> subPackList) {
        boolean result;
        // A null or empty list is rejected, so nothing is written.
        if (messageIsValid(msg) && subPackList != null && !subPackList.isEmpty()) {
            List<Message> msgList = new ArrayList<>(subPackList.size());
            for (SubPack subPackData : subPackList) {
                // The constructor takes no expire time, so it is copied on the next line. For
                // example, three SubPacks give three Messages with the same header, sent in one
                // offerToDB call.
                Message newMsg = new Message(msg.getType(), msg.getVersion(), msg.getPriority(), msg.getOfferTime(), subPackData);
                newMsg.setExpireTime(msg.getExpireTime());
                msgList.add(newMsg);
            }
            result =  msgQueue.offerToDB(msgList);
        } else {
            LogCatUtil.i(LOG_TAG,"加入的消息数据中包含空字段");
            result =  false;
        }
        return result;
    }

    public boolean addToDB(Message msg, Package savePackage) {
        boolean result;
        // Unlike the list overload, an empty part list is not rejected here: an empty message list
        // goes to offerToDB.
        if (messageIsValid(msg) && savePackage != null) {
            List<Message> msgList = new ArrayList<>(savePackage.part.size());
            for (SubPack subPackData : savePackage.part) {
                Message newMsg = new Message(msg.getType(), msg.getVersion(), msg.getPriority(), msg.getOfferTime(), subPackData);
                newMsg.setExpireTime(msg.getExpireTime());
                msgList.add(newMsg);
            }
            result =  msgQueue.offerToDB(msgList);
        } else {
            LogCatUtil.i(LOG_TAG,"加入的消息数据中包含空字段");
            result =  false;
        }
        return result;
    }

    /**
     * subPackList must not be null. Any non-empty list returns true, whether or not anything was
     * stored.
     */
    public boolean realTimeSendQueueAdd(List<SubPack> subPackList) {
        boolean offerResult = false;
        if (subPackList.isEmpty()) {
            LogCatUtil.i(LOG_TAG,"add the list is empty");
        } else {
            long ts = System.currentTimeMillis();
            SubPack subpack = subPackList.get(0);
            /** save monitor data **/
            if (subpack != null && subpack.monitor.size() > 0) {
                long ttlTime = DispatcherContext.getInstance().getTTLByType("m_monitor");
                // Version "1" with priority 99. Expiry is now plus the m_monitor TTL: with ts 1000
                // and TTL 500, it expires at 1500.
                Message msg = new Message("m_monitor", "1", UBTConstant.DISPATCH_REALTIME_PRIORITY, ts, null);
                msg.setExpireTime(ts + ttlTime);
                // getInstance() returns this same singleton, so this calls addToDB on the current
                // object.
                this.getInstance().addToDB(msg, subPackList);
            }
            offerResult = true;
        }
        return offerResult;
    }

}
