/*
 * Fresco RequestListener that tracks image requests by id. When a network fetch finishes or a
 * request fails, sendUBTLog builds a map of image metrics. mRequestMap links each request id to
 * its source URL from onRequestStart until the request ends. Any mUbtData entry for that id is
 * taken on the same paths and merged into the metrics. Every callback is synchronized on this
 * instance, so both maps are only touched under one lock; the per-producer start, event and
 * failure hooks do nothing.
 */
package android.common.lib.imageloader.fresco;

import android.common.lib.imageloader.utils.StringUtil;
import android.common.lib.imageloader.utils.WebpSupportUtils;

import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.HashMap;
import java.util.Map;

public class CtripImageRequestListener implements RequestListener {

    private static final String TAG = "CtripImageRequestListener";
    private final Map<String, String> mRequestMap = new HashMap<String, String>();
    private final Map<String, Map<String, String>> mUbtData = new HashMap<String, Map<String, String>>();

    @Override
    public synchronized void onRequestStart(ImageRequest imageRequest, Object callerContext, String requestId, boolean isPrefetch) {
        // Requests with no source URI are not tracked.
        if (imageRequest == null || imageRequest.getSourceUri() == null) {
            return;
        }

        String url = imageRequest.getSourceUri().toString();

        // Maps requestId to source URL. The entry is removed on success, failure, cancellation or
        // when a producer reports "fetch_time".
        mRequestMap.put(requestId, url);
    }

    @Override
    public synchronized void onRequestSuccess(ImageRequest imageRequest, String requestId, boolean isPrefetch) {
        mRequestMap.remove(requestId);
    }

    @Override
    public synchronized void onRequestFailure(ImageRequest imageRequest, String requestId, Throwable throwable, boolean isPrefetch) {
        String url = "";
        String errorMessage = "";

        if (imageRequest != null && imageRequest.getSourceUri() != null) {
            url = imageRequest.getSourceUri().toString();
        }

        // Uses the message of the cause, not of the throwable itself; with no cause, the message
        // stays empty.
        if (throwable != null && throwable.getCause() != null) {
            errorMessage = throwable.getCause().getMessage();
        }

        mRequestMap.remove(requestId);
        sendUBTLog(url, "", 0L, false, errorMessage, mUbtData.remove(requestId), mRequestMap.remove(url));
    }

    @Override
    public synchronized void onRequestCancellation(String requestId) {
        mRequestMap.remove(requestId);
    }

    @Override
    public synchronized void onProducerStart(String requestId, String producerName) {

    }

    @Override
    public synchronized void onProducerEvent(String requestId, String producerName, String eventName) {

    }

    @Override
    public synchronized void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap) {
        // Only a producer whose extra map holds "fetch_time" triggers the success log; sendUBTLog
        // then marks the entry with isNetwork "1".
        if (extraMap == null || !extraMap.containsKey("fetch_time")) {
            return;
        }

        // A missing or non-numeric "total_time" makes Long.valueOf throw, and the empty catch
        // drops that log without notice.
        try {
            String url = mRequestMap.remove(requestId);

            sendUBTLog(url, extraMap.get("image_size"), Long.valueOf(extraMap.get("total_time")), true, "", mUbtData.remove(requestId), mRequestMap.remove(url));
        } catch (Exception e) {
        }
    }

    @Override
    public synchronized void onProducerFinishWithFailure(String requestId, String producerName, Throwable throwable, Map<String, String> extraMap) {

    }

    @Override
    public synchronized void onProducerFinishWithCancellation(String requestId, String producerName, Map<String, String> extraMap) {

    }

    @Override
    public synchronized void onUltimateProducerReached(String requestId, String producerName, boolean successful) {

    }

    @Override
    public synchronized boolean requiresExtraMap(String requestId) {
        // Returning true asks the pipeline to pass extra maps, which onProducerFinishWithSuccess
        // needs to read "fetch_time" and the size and time values.
        return true;
    }

    /**
     * 组装UBT 图片埋点数据
     */
    private void sendUBTLog(String url, String imageLength, long consumeTime, boolean isSuccess, String errorMessage, Map<String, String> ubtDatas, String isRnImg) {
        // Only http and https URLs are recorded; a null, empty or local URI returns early.
        if (StringUtil.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            return;
        }

        Map<String, String> data = new HashMap<>();

        data.put("imageLoader", "FrescoImageLoader");

        // The type is "w" when WebpSupportUtils sees a WebP URL and "c" otherwise.
        if (WebpSupportUtils.isWebpUrl(url)) {
            data.put("type", "w");
        } else {
            data.put("type", "c");
        }
        data.put("url", url);
        // String.valueOf turns a null size into the text "null"; failure calls pass an empty size.
        data.put("size", String.valueOf(imageLength));
        data.put("success", isSuccess ? "1" : "0");
        if (!isSuccess) {
            data.put("errorMessage", errorMessage);
        }
        data.put("isNetwork", "1");
        data.put("isFromRN", isRnImg);

        // Per-request extra entries are copied last, so they override standard keys with the same
        // name.
        if (ubtDatas != null && !ubtDatas.isEmpty()) {
            for (String key : ubtDatas.keySet()) {
                data.put(key, ubtDatas.get(key));
            }
        }
    }

}
