package ctrip.android.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;

/**
 * Base of the location clients: holds the context and the listener, and reports the outcome of
 * one locating run to it on the main thread, at most once per outcome kind. A run that brings no
 * result before the timeout is reported as CTLocationFailTypeTimeout.
 */
public abstract class CTBaseLocationClient extends BDAbstractLocationListener {

    protected final Context mContext;
    protected final String mClientType;
    private CTLocationListener mListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean finished = false;
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeTimeout);
            stopLocating();
        }
    };

    public CTBaseLocationClient(Context context, String clientType) {
        this.mContext = context;
        this.mClientType = clientType;
    }

    public void setLocationListener(CTLocationListener listener) {
        this.mListener = listener;
    }

    /** Starts a run that fails with a timeout after timeoutMs unless a result comes first. */
    public void startLocating(long timeoutMs) {
        finished = false;
        mainHandler.removeCallbacks(timeoutRunnable);
        mainHandler.postDelayed(timeoutRunnable, timeoutMs);
        startLocating();
    }

    public abstract void startLocating();

    public void stopLocating() {
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    protected void notifyCoordinateSuccess(final CTCoordinate2D coordinate) {
        if (finished) {
            return;
        }
        finished = true;
        mainHandler.removeCallbacks(timeoutRunnable);
        final CTLocationListener listener = mListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCoordinateSuccess(coordinate);
                }
            });
        }
    }

    protected void notifyLcoationFail(final CTLocation.CTLocationFailType failType) {
        if (finished) {
            return;
        }
        finished = true;
        mainHandler.removeCallbacks(timeoutRunnable);
        final CTLocationListener listener = mListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationFail(failType);
                }
            });
        }
    }
}
