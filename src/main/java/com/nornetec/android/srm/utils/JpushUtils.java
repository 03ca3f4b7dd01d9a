/*
 * Routes JPush alias and tag updates through a shared singleton whose Handler calls
 * JPushInterface, and switches push delivery on or off. setAlias queues message 1 carrying the
 * alias string and message 2 carrying a tag set; handleMessage dispatches each one to the matching
 * JPushInterface call. On result code 6002, each callback requeues the same payload a minute
 * later, but only if its QTools check passes. The static context is replaced on every getInstance
 * call, so queued and retried calls use whichever context was passed last.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;

public class JpushUtils {

    private static JpushUtils jpushUtils;
    private static Context mContext;

    private JpushUtils() {
    }

    public static JpushUtils getInstance(Context context) {
        mContext = context;
        if (jpushUtils == null) {
            jpushUtils = new JpushUtils();
        }
        return jpushUtils;
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first calls getInstance; that thread must have a Looper, or construction throws.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    JPushInterface.setAlias(mContext, (String) msg.obj, mAliasCallback);
                    break;
                case 2:
                    JPushInterface.setTags(mContext, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    //设置失败 一分钟后重试
                    if (QTools.isWifiState(mContext)) {
                        // The delay is 1000 * 60 = 60000 ms, and the alias returned in the result
                        // becomes the payload of the new message 1.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1, alias), 1000 * 60);
                    }
                    break;
            }
        }
    };

    // set tag  callback
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    //设置失败 一分钟后重试
                    if (QTools.isNetworkConnected(mContext)) {
                        // Unlike the alias retry, this one is gated by QTools.isNetworkConnected
                        // and resends the tag set from the result.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(2, tags), 1000 * 60);
                    }
                    break;
            }
        }
    };


    public void setAlias(String userId) {
        mHandler.sendMessage(mHandler.obtainMessage(1, userId));
        // The set holds the single tag "logged"; this message is queued after the alias message,
        // so the handler processes it second.
        Set<String> tagSet = new LinkedHashSet<String>();
        tagSet.add("logged");
        mHandler.sendMessage(mHandler.obtainMessage(2, tagSet));
    }


    /**
     * Each branch checks the current stopped state first, so a call asking for the state already
     * in effect changes nothing.
     */
    public void setCanPush(boolean canPush) {
        //可以收到推送通知
        if (canPush) {
            if (JPushInterface.isPushStopped(mContext)) {
                JPushInterface.resumePush(mContext);
            }
        } else {
            //不接收推送通知
            if (!JPushInterface.isPushStopped(mContext)) {
                JPushInterface.stopPush(mContext);
            }
        }
    }
}
