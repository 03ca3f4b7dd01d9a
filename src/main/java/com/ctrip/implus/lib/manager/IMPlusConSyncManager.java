/*
 * Drives conversation-list synchronization: a background thread requests group conversations about
 * every ten seconds, and syncAllCons requests the group, single and notify lists on demand. The
 * first group sync of a session deletes locally stored group conversations, broadcasts a list
 * reload and forces an IM reconnect. release resets the flags that make these steps one-shot, so
 * the next session repeats them. Each list type has an in-flight flag that keeps a second request
 * of that kind from starting. Both construction and release write 0 as the stored group sync and
 * compensation times for the current uid.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;
import android.content.Intent;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.SyncFlagRecord;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.ContextHolder;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.socket.IMConnectionService;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class IMPlusConSyncManager {
    private static IMPlusConSyncManager mInstance = new IMPlusConSyncManager();
    private Thread syncThread;
    /**
     * Countdown in one-second ticks until the next group sync; 0 or less means sync on the next
     * tick.
     */
    private AtomicInteger syncDelay = new AtomicInteger(10);

    /**
     * Set once the local group conversations have been deleted for this session.
     */
    private volatile boolean isCompareLocalStoraged = false;
    /**
     * Stays true until the first group sync has broadcast the reload and started the reconnect.
     */
    private volatile boolean isConListNeedReload = true;
    private boolean isSyncGroupLatestMsgComplated = false;
    /**
     * In-flight flags for the group, single and notify list requests. Each is set before its
     * request and cleared from the response callback.
     */
    private volatile boolean isRequestGroupConList = false;
    private boolean isRequestSingleConList = false;
    private boolean isRequestNotifyConList = false;


    public static IMPlusConSyncManager instance() {
        return mInstance;
    }

    /**
     * mInstance is built during static initialization, so these writes use whatever uid
     * IMPlusAccountManager holds when this class is loaded.
     */
    public IMPlusConSyncManager() {
        setGroupConsSyncTime(0);
        setGroupConsCompenTime(0);
    }

    /*------------------ 会话同步线程相关 Start [--- ---]--------------------*/

    /**
     * 开启会话同步线程
     */
    public synchronized void startConSync() {
        // syncThread is null after stopConSync, or after a thread has ended through interruption,
        // so a new Thread is built here; a Thread object can only be started once.
        if (syncThread == null) {
            syncThread = new Thread(new ConSyncRunnable(this));
        }
        if (!syncThread.isAlive()) {
            // A delay of 0 makes the first tick sync at once rather than after ten seconds.
            syncDelay.set(0);
            syncThread.start();
        }
    }

    /**
     * 终止会话同步线程
     */
    public synchronized void stopConSync() {
        if (syncThread != null && syncThread.isAlive()) {
            // The interrupt ends a pending sleep, or makes the next one throw, and the runnable
            // then leaves its loop.
            syncThread.interrupt();
        }
        syncThread = null;
    }


    /**
     * 同步会话代理类
     */
    static class ConSyncRunnable implements Runnable {
        private IMPlusConSyncManager conSyncManager;

        public ConSyncRunnable(IMPlusConSyncManager conSyncManager) {
            this.conSyncManager = conSyncManager;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Trace: starting from 0, the first tick drops the delay to -1 and syncs, then
                    // resets it to 10. The next ticks count 9 down to 0, and the tenth tick syncs
                    // again.
                    conSyncManager.syncDelay.getAndDecrement();
                    if (conSyncManager.syncDelay.get() <= 0) {
                        L.d("will sync conversation list...");
                        conSyncManager.syncDelay.set(10);

                        // false means a periodic sync never follows up with the
                        // latest-group-conversations request.
                        conSyncManager.syncGroupCons(false);
                    }
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                synchronized (conSyncManager) {
                    // The field is only cleared while it still points at this thread, so a thread
                    // started by a later startConSync is not lost.
                    if (conSyncManager.syncThread == Thread.currentThread()) {
                        conSyncManager.syncThread = null;
                    }
                }
            }
        }
    }

    /*------------------ 会话同步线程相关 End [--- ---]--------------------*/




    public void syncAllCons() {
        syncGroupCons(true);
        syncSingleCons();
        syncNotifyCons();
    }

    /**
     * 同步群组会话
     * @param needCompenCons 拉取完成后是否再同步最新群组会话
     */
    public void syncGroupCons(final boolean needCompenCons) {
        // The cache clear and the reload notification run even when a group request is already in
        // flight; their own flags limit each to once per session.
        clearGroupConsCache();
        notifyConListReload();

        if (takeGroupConListRequest()) {
            IMPlusConManager.instance().requestGroupCons(new ResultCallBack<GetConListResp>() {
                @Override
                public void onResult(StatusCode code, GetConListResp resp, String errMsg) {
                    // A failure or a missing response clears the flag so the next tick can retry.
                    // While isHaveRest reports more data, the flag stays set and blocks new group
                    // requests.
                    if(code != StatusCode.SUCCESS || resp == null){
                        isRequestGroupConList = false;
                    } else {
                        if(!resp.isHaveRest()){
                            isRequestGroupConList = false;
                            // The latest group conversations are requested only after the final
                            // part arrives, and only for syncAllCons callers.
                            if(needCompenCons){
                                syncLatestGroupCons();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the group request flag and returns true only for the caller that found it clear.
     */
    private synchronized boolean takeGroupConListRequest() {
        // The sync thread and on-demand callers can arrive together. The synchronized test-and-set
        // lets only one of them start a request.
        if (isRequestGroupConList) {
            return false;
        }
        isRequestGroupConList = true;
        return true;
    }

    public void syncLatestGroupCons() {
        IMPlusConManager.instance().requestLatestGroupCons();
    }

    public void syncSingleCons() {
        if (!isRequestSingleConList) {
            isRequestSingleConList = true;
            IMPlusConManager.instance().requestSingleCons(new ResultCallBack<GetConListResp>() {
                @Override
                public void onResult(StatusCode code, GetConListResp resp, String errMsg) {
                    // Same flag handling as the group path, without any follow-up request after
                    // the final part.
                    if(code != StatusCode.SUCCESS || resp == null){
                        isRequestSingleConList = false;
                    } else {
                        if(!resp.isHaveRest()){
                            isRequestSingleConList = false;
                        }
                    }
                }
            });
        }
    }

    public void syncNotifyCons() {
        if (!isRequestNotifyConList) {
            isRequestNotifyConList = true;
            IMPlusConManager.instance().requestNotifyCons(new ResultCallBack<GetConListResp>() {
                @Override
                public void onResult(StatusCode code, GetConListResp resp, String errMsg) {
                    // Cleared on any outcome, so a failed notify request can be retried on the
                    // next syncAllCons.
                    isRequestNotifyConList = false;
                }
            });
        }
    }

    /**
     * 通知会话列表重新加载
     */
    private void notifyConListReload() {
        if (isConListNeedReload) {
            isConListNeedReload = false;

            // The reload broadcast and the forced reconnect happen together, once per session,
            // before the first group request is sent.
            ContextHolder.getContext().sendBroadcast(new Intent("com.ctrip.implus.broadcast.reloadconlist"));
            IMSDK.getService(IMConnectionService.class).connect(true, new IMResultCallBack() {
                @Override
                public void onResult(ErrorCode errorCode, Object o, Exception e) {
                    L.d("imconnect result = " + errorCode);
                }
            });
        }
    }

    /**
     * 清理本地群组会话缓存
     */
    private synchronized void clearGroupConsCache() {
        // Taking the lock around the flag check keeps two syncs that start together from both
        // deleting the group conversations.
        if (!isCompareLocalStoraged) {
            isCompareLocalStoraged = true;
            ConversationRecord.getInstance().deleteConByType(ConversationType.GROUP);
        }
    }

    /**
     * 首次同步所有群组会话的最后消息
     *
     * @param cons 群聊会话列表
     */
    private void syncLatestMsg(List<Conversation> cons) {
        if (!isSyncGroupLatestMsgComplated) {
            isSyncGroupLatestMsgComplated = true;

            if (!CollectionUtils.isEmpty(cons)) {
                for (Conversation con : cons) {
                    if (con != null) {
                        if (IMPlusSettingManager.getInstance().isAllowViewMsgBeforeEnterGroup(con.getBizType())) {
                            //业务允许查看进群前的消息
                            IMPlusChatManager.instance().requestGroupLatestMsg(con);
                        } else {
                            //业务不允许查看进群前的消息
                            IMPlusChatManager.instance().requestLatestOriginMsg(con);
                        }
                    }
                }
            }

        }
    }

    /**
     * 首次同步完成后，同步单个群会话的最后消息
     */
    private void syncLatestMsg(Conversation con) {
        if (con != null && isSyncGroupLatestMsgComplated) {
            if (IMPlusSettingManager.getInstance().isAllowViewMsgBeforeEnterGroup(con.getBizType())) {
                //业务允许查看进群前的消息
                IMPlusChatManager.instance().requestGroupLatestMsg(con);
            } else {
                //业务不允许查看进群前的消息
                IMPlusChatManager.instance().requestLatestOriginMsg(con);
            }
        }
    }

    /**
     * 设置群组会话同步更新时间
     *
     * @param syncTime 同步群会话更新时间
     */
    private void setGroupConsSyncTime(long syncTime) {
        // The time is stored under the current uid, so which row release resets depends on whether
        // IMPlusAccountManager has already been released.
        String userId = IMPlusAccountManager.getInstance().getUid();
        SyncFlagRecord.getInstance().insertGroupConsSyncTime(userId, syncTime);
    }

    /**
     * 设置群组会话补偿时间
     *
     * @param compensationTime 同步群会话补偿时间
     */
    private void setGroupConsCompenTime(long compensationTime) {
        String userId = IMPlusAccountManager.getInstance().getUid();
        SyncFlagRecord.getInstance().insertGroupConsCompenTime(userId, compensationTime);
    }

    public void release() {

        // Resetting the flags below makes the next session repeat the one-shot cache clear, list
        // reload and reconnect.
        stopConSync();
        isCompareLocalStoraged = false;
        isConListNeedReload = true;
        isSyncGroupLatestMsgComplated = false;
        isRequestGroupConList = false;
        isRequestSingleConList = false;
        isRequestNotifyConList = false;

        setGroupConsSyncTime(0);
        setGroupConsCompenTime(0);

    }


}
