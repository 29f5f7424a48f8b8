/*
 * Reads video and photo totals from a media-count JSON reply into a CameraFileInfo, failing on
 * null input or a nonzero return code.
 */
package com.qihoo.dr.connector.j511.parser;

import com.google.gson.Gson;
import com.qihoo.dr.connector.j511.model.MediaCountResponse;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.Result;

/**
 * 解析数量信息。
 */
public final class SettingsParser {
    public static CameraFileInfo parseMediaCounts(String body) {
        Gson gson = new Gson();
        MediaCountResponse baseResponse = gson.fromJson(body, MediaCountResponse.class);
        CameraFileInfo response = new CameraFileInfo();
        // A null parse fails without setting errorCode.
        if (baseResponse == null) {
            response.setResultStatus(Result.Result_Fail);
            return response;
        }

        if (baseResponse.returnValue == 0) {
            response.setResultStatus(Result.Result_OK);
            int videoTotal;
            // 优先使用 videoTotal，否则从 param 中解析
            if (baseResponse.videoTotal > 0) {
                videoTotal = baseResponse.videoTotal;
            } else {
                try {
                    // With videoTotal 0 and param "12" the result is 12; a param of null or "abc"
                    // makes parseInt throw, which gives 0.
                    videoTotal = Integer.parseInt(baseResponse.param);
                } catch (Exception e) {
                    videoTotal = 0;
                }
            }

            response.totalVideo = videoTotal;
            // photoTotal is copied as is, with no fallback.
            response.totalPhoto = baseResponse.photoTotal;
        } else {
            response.setResultStatus(Result.Result_Fail);
            response.errorCode = baseResponse.getErrorMessage();
        }

        return response;
    }
}
