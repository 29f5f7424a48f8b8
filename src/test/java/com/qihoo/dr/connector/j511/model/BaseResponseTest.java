/*
 * Parses camera replies into BaseResponse with Gson and checks the error message each one gives.
 * An rval of 0 is success with an empty message, and other rvals map to the app's codes.
 */
package com.qihoo.dr.connector.j511.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class BaseResponseTest {

    private static String errorOf(String reply) {
        return new Gson().fromJson(reply, BaseResponse.class).getErrorMessage();
    }

    @Test
    public void cameraErrorRepliesMapToTheAppCodes() {
        assertTrue(new Gson().fromJson("{\"rval\":0,\"msg_id\":1281}", BaseResponse.class).isSuccess());
        assertEquals("", errorOf("{\"rval\":0,\"msg_id\":1281}"));
        // The expected mappings are: -17 to -10007, -36 to -9, -55 kept as -55, and both -99 and
        // the positive 5 to -10003. msg_id varies between the cases.
        assertEquals("-10007", errorOf("{\"rval\":-17,\"msg_id\":1281}"));
        assertEquals("-9", errorOf("{\"rval\":-36,\"msg_id\":257}"));
        assertEquals("-55", errorOf("{\"rval\":-55,\"msg_id\":257}"));
        assertEquals("-10003", errorOf("{\"rval\":-99,\"msg_id\":2}"));
        assertEquals("-10003", errorOf("{\"rval\":5,\"msg_id\":2}"));
    }
}
