/*
 * Helpers for messages and service replies: picking a message's timestamp by its direction,
 * reading a success flag from a JSON response, and checking whether an ID is real.
 */
package ctrip.android.imlib.sdk.utils;

import android.text.TextUtils;

import ctrip.android.imlib.sdk.constant.MessageDirection;
import ctrip.android.imlib.sdk.model.IMMessage;

import org.json.JSONObject;

public class IMLibUtil {

    private static final String SUCCESS = "Success";

    public static long messageTimeStamp(IMMessage message) {
                        // -1 is returned for a null message or a direction that is neither RECEIVE
                        // nor SEND.
                        long timeStamp = -1;
                        if (null != message) {
                                        if (message.getMessageDirection() == MessageDirection.RECEIVE) {
                                                        timeStamp = message.getReceivedTime();
                                        } else if (message.getMessageDirection() == MessageDirection.SEND) {
                                                        timeStamp = message.getSentTime();
                                        }
                        }
                        return timeStamp;
    }

    public static boolean isSoaAckSuccess(String response) {
                        try {
                                        JSONObject resultJsonObject = new JSONObject(response);
                                        // The status object is tried as "ResponseStatus" and then
                                        // as "responseStatus"; if both are absent, getString
                                        // throws and the catch yields false, as it does for
                                        // malformed or null input.
                                        JSONObject responseStatus = resultJsonObject.optJSONObject("ResponseStatus");

                                        if (responseStatus == null) {
                                                        responseStatus = resultJsonObject.optJSONObject("responseStatus");
                                        }

                                        String ackString = responseStatus.getString("Ack");
                                        // Compared ignoring case, so
                                        // {"ResponseStatus":{"Ack":"success"}} returns true, while
                                        // "Failure" or a missing Ack returns false.
                                        if (SUCCESS.equalsIgnoreCase(ackString))
                                                        return true;

                        } catch (Exception e) {
                        }

                        return false;
    }

    public static boolean effectiveID(String id) {
        // False for null, "" and "-1" (DEFAULT_ID, ignoring case); any other string counts as
        // real.
        return !TextUtils.isEmpty(id) && !Constants.DEFAULT_ID.equalsIgnoreCase(id);
    }

    public static boolean noNeedInsertCov(String bizType) {
        return false;
    }
}
