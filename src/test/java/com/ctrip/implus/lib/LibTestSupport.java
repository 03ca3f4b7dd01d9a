package com.ctrip.implus.lib;

import android.os.Looper;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.DatabaseManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** What the IM lib's tests share: a fresh database, and a callback that waits for its outcome. */
public final class LibTestSupport {
    private LibTestSupport() {
    }

    /** Opens an empty database for the records. */
    public static void freshDatabase() {
        RuntimeEnvironment.getApplication().deleteDatabase("implus_test");
        DatabaseManager.getInstance().setupDatabase(RuntimeEnvironment.getApplication(), "implus_test");
    }

    /** A callback whose outcome the test waits for, running the main looper meanwhile. */
    public static final class Outcome<T> implements ResultCallBack<T> {
        private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        public StatusCode code;
        public T result;

        @Override
        public void onResult(StatusCode statusCode, T result, String msg) {
            results.add(new Object[]{statusCode, result});
        }

        /** Waits up to 10 s; returns false if the callback never ran. */
        @SuppressWarnings("unchecked")
        public boolean await(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Object[] r = results.poll(20, TimeUnit.MILLISECONDS);
                if (r != null) {
                    code = (StatusCode) r[0];
                    result = (T) r[1];
                    return true;
                }
            }
            return false;
        }

        public boolean await() throws InterruptedException {
            return await(10000);
        }
    }
}
