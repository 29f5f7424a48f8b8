/*
 * Parses a generic JSON reply into an ErrorResponse with OK or Fail status, keeping the parsed
 * body in an instance field.
 */
package com.qihoo.dr.connector.j511.parser;

import com.google.gson.Gson;
import com.qihoo.dr.connector.j511.model.BaseResponse;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.Result;

/**
 * 解析公用返回值。
 */
public final class ResultParser {
    /**
     * Overwritten by each parseResult call, so it holds only the most recent reply.
     */
    private BaseResponse mBaseResponse;

    /**
     * 解析公用返回值。
     *
     * @param json 返回包 json。
     * @return 解析后的返回包。
     */
    public ErrorResponse parseResult(String json) {
        ErrorResponse response = new ErrorResponse();
        Gson gson = new Gson();
        mBaseResponse = gson.fromJson(json, BaseResponse.class);
        if (mBaseResponse != null) {
            if (mBaseResponse.isSuccess()) {
                response.setResultStatus(Result.Result_OK);
            } else {
                response.setResultStatus(Result.Result_Fail);
                response.errorCode = mBaseResponse.getErrorMessage();
            }
        } else {
            // Unparsable or empty input fails without setting errorCode.
            response.setResultStatus(Result.Result_Fail);
        }
        return response;
    }
}
