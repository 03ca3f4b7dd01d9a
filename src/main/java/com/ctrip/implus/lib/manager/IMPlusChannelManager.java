/*
 * Keeps a map from conversation-channel value to IM channel implementation, built with a single
 * CTRIP_IM entry whose init receives the application context. getDefaultChannel builds the map on
 * first use and returns that entry. getChannel looks up any channel but relies on the map already
 * being built.
 */
package com.ctrip.implus.lib.manager;

import com.ctrip.implus.lib.manager.imchannel.CtripIMChannelImpl;
import com.ctrip.implus.lib.manager.imchannel.IIMChannel;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * IM渠道管理
 */
public class IMPlusChannelManager {
    private static IMPlusChannelManager mInstance;

    public static IMPlusChannelManager getInstance() {
        if (mInstance == null) {
            synchronized (IMPlusChannelManager.class) {
                if (mInstance == null) {
                    mInstance = new IMPlusChannelManager();
                }
            }
        }
        return mInstance;
    }


    private Map<Integer, IIMChannel> channelMap;

    /**
     * Each call replaces the map with new channel objects and initializes every entry. Calling it
     * again therefore drops the earlier instances and whatever state they held.
     */
    public synchronized void initIMChannel() {
        channelMap = new HashMap<>();
        channelMap.put(ConversationChannel.CTRIP_IM.getValue(), new CtripIMChannelImpl());

        Set<Integer> set = channelMap.keySet();
        Iterator<Integer> it = set.iterator();
        while (it.hasNext()) {
            int channel = it.next();
            IIMChannel imChannel = channelMap.get(channel);
            if (imChannel != null) {
                imChannel.init(ContextHolder.getContext());
            }
        }
    }

    public synchronized IIMChannel getDefaultChannel() {
        if (channelMap == null) {
            initIMChannel();
        }
        // For example, the first call with channelMap null runs initIMChannel, then returns the
        // CtripIMChannelImpl just created. Later calls return that same object.
        return channelMap.get(ConversationChannel.CTRIP_IM.getValue());
    }

    /**
     * channelMap stays null until initIMChannel or getDefaultChannel has run, so one of them must
     * be called before this lookup.
     */
    public IIMChannel getChannel(ConversationChannel channel) {
        return channelMap.get(channel.getValue());
    }

}
