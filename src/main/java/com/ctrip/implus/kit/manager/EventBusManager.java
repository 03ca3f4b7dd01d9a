/*
 * A process-wide EventBus, created lazily or through init, that delivers only exact event classes
 * and swallows subscriber exceptions. postOnUiThread hops to the UI thread first.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;

import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class EventBusManager {

    /**
     * Volatile so the unsynchronized check in getEventBus sees the bus once init builds it.
     */
    private static volatile EventBus eventBus;

    private static EventBus getEventBus() {
        if (eventBus == null) {
            init(null);
        }

        return eventBus;
    }

    /**
     * Indexes take effect only if init runs before the first register or post; later calls are
     * ignored.
     */
    public static synchronized void init(List<SubscriberInfoIndex> indexs) {
        if (eventBus == null) {
            EventBusBuilder builder = EventBus.builder().eventInheritance(false);
            if (indexs != null) {
                for (SubscriberInfoIndex index : indexs) {
                    if (index != null) {
                        builder.addIndex(index);
                    }
                }
            }
            eventBus = builder.throwSubscriberException(false).build();
        }
    }

    public static void register(Object subscriber) {
        try {
            if (subscriber != null) {
                // The isRegistered check avoids EventBus's exception on duplicate registration;
                // other register errors are logged.
                if (!getEventBus().isRegistered(subscriber)) {
                    getEventBus().register(subscriber);
                }
            }
        } catch (Exception e) {
            L.e("EventBus register error: " + e);
            L.exception(e);
        }
    }

    public static void unregister(Object subscriber) {
        if (subscriber != null) {
            if (getEventBus().isRegistered(subscriber)) {
                getEventBus().unregister(subscriber);
            }
        }
    }

    /**
     * Delivery happens on the UI thread, after this call returns when called from another thread.
     */
    public static void postOnUiThread(final Object event) {
        if (event != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
        }
    }

    public static void post(Object event) {
        if (event != null) {
            getEventBus().post(event);
        }
    }
}
