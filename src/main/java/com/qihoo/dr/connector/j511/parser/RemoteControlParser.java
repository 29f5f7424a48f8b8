/*
 * Parses a remote-control reply into a RemoteControlResponse that carries the requested action
 * back, succeeding only when returnValue is 0.
 */
package com.qihoo.dr.connector.j511.parser;

import com.google.gson.Gson;
import com.qihoo.dr.connector.j511.model.BaseResponse;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.pojo.Result;

/**
 * 解析远程控制返回值。
 */
public final class RemoteControlParser {

    /**
     * 解析远程控制返回值。
     *
     * @param parse  json string。
     * @param action action。
     * @return 包装后的返回值。
     */
    public static RemoteControlResponse parseRemoteControl(String parse, RemoteControlAction action) {
        RemoteControlResponse response = new RemoteControlResponse();
        // The action is set before parsing, so even failed responses tell the caller which action
        // they belong to.
        response.action = action;
        Gson gson = new Gson();
        BaseResponse baseResponse = gson.fromJson(parse, BaseResponse.class);

        if (baseResponse == null) {
            response.setResultStatus(Result.Result_Fail);
            response.errorCode = Constants.ERROR_CODE_INVALID_DATA;
            return response;
        }

        // The check compares returnValue with 0 directly instead of calling isSuccess as the other
        // parsers do.
        if (baseResponse.returnValue == 0) {
            response.setResultStatus(Result.Result_OK);
        } else {
            response.setResultStatus(Result.Result_Fail);
            response.errorCode = baseResponse.getErrorMessage();
        }

        return response;
    }
}
