/*
 * Turns a device-info JSON body into a LoginResponse: on success the param field becomes the
 * session and the model is fixed as J511; otherwise it fails with the device's error message.
 */
package com.qihoo.dr.connector.j511.parser;

import com.google.gson.Gson;
import com.qihoo.dr.connector.j511.model.MediaCountResponse;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.Result;

public final class DeviceInfoParser {
    public static LoginResponse parseDeviceInfo(String body) {
        Gson gson = new Gson();
        MediaCountResponse baseResponse = gson.fromJson(body, MediaCountResponse.class);
        LoginResponse response = new LoginResponse();
        if (baseResponse != null && baseResponse.isSuccess()) {
            response.setResultStatus(Result.Result_OK);
            response.session = baseResponse.param;
            response.model = "J511";
        } else {
            response.setResultStatus(Result.Result_Fail);
            // Gson returns null for empty input, which maps to the unknown-error code; a parsed
            // failure keeps the device's own message.
            response.errorCode = baseResponse == null ? Constants.ERROR_CODE_UNKNOWN : baseResponse.getErrorMessage();
        }

        return response;
    }
}
