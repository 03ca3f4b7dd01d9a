/*
 * Feeds parsed replies straight into handleSuccessResponse of two request types and checks the
 * status each callback receives, with no network involved. AddCustomerScriptRequest shows the
 * strict rule for the default service and PutAdviceOfReadByMsgIdRequest shows the looser rule.
 */
package com.ctrip.implus.lib.network.core;

import com.alibaba.fastjson.JSON;
import com.ctrip.implus.lib.LibTestSupport.Outcome;
import com.ctrip.implus.lib.callback.ResultCallBack.StatusCode;
import com.ctrip.implus.lib.network.request.AddCustomerScriptRequest;
import com.ctrip.implus.lib.network.request.PutAdviceOfReadByMsgIdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The success rules HttpRequest applies to a parsed reply, per service code. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * Sets an Outcome as the callback, hands the request the reply parsed by fastjson, and asserts
     * that the callback ran before returning its status code.
     */
    private static StatusCode outcome(HttpRequest request, String reply) throws InterruptedException {
        Outcome<Object> outcome = new Outcome<>();
        request.setCallBack(outcome);
        request.handleSuccessResponse(JSON.parseObject(reply));
        assertTrue("callback ran for " + reply, outcome.await());
        return outcome.code;
    }

    @Test
    public void theDefaultServiceNeedsAnExactAckAndASuccessfulBizResult() throws Exception {
        assertEquals(StatusCode.SUCCESS, outcome(new AddCustomerScriptRequest(),
                "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"bizResponseStatus\":{\"resultCode\":\"success\"}}"));
        // Ack is matched case-sensitively here: lowercase success fails, and so does an exact Ack
        // whose bizResponseStatus resultCode is Fail.
        assertEquals(StatusCode.FAILED, outcome(new AddCustomerScriptRequest(),
                "{\"ResponseStatus\":{\"Ack\":\"success\"}}"));
        assertEquals(StatusCode.FAILED, outcome(new AddCustomerScriptRequest(),
                "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"bizResponseStatus\":{\"resultCode\":\"Fail\"}}"));
    }

    @Test
    public void otherServicesCheckOnlyTheAckIgnoringCase() throws Exception {
        // This request succeeds on an Ack of SUCCESS in any case, even when resultCode is Fail.
        assertEquals(StatusCode.SUCCESS, outcome(new PutAdviceOfReadByMsgIdRequest(),
                "{\"ResponseStatus\":{\"Ack\":\"SUCCESS\"},\"bizResponseStatus\":{\"resultCode\":\"Fail\"}}"));
        assertEquals(StatusCode.FAILED, outcome(new PutAdviceOfReadByMsgIdRequest(),
                "{\"ResponseStatus\":{\"Ack\":\"Failure\"}}"));
    }

    @Test
    public void aReplyWithoutResponseStatusFailsAndNoReplyFailsToo() throws Exception {
        assertEquals(StatusCode.FAILED, outcome(new AddCustomerScriptRequest(), "{\"sessionId\":\"s1\"}"));

        Outcome<Object> none = new Outcome<>();
        AddCustomerScriptRequest request = new AddCustomerScriptRequest();
        request.setCallBack(none);
        // A null reply still calls back, with FAILED, instead of leaving the callback unrun.
        request.handleSuccessResponse(null);
        assertTrue(none.await());
        assertEquals(StatusCode.FAILED, none.code);
    }
}
