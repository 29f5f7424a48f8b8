/*
 * Parses a JSON photo listing into a PhotoInfo. It checks for unparsable input and a nonzero
 * return code, then builds one Photo per file with its id, name, date, size, download URL and
 * thumbnail URL pointing at the given host and PortConfig.port.
 */
package com.qihoo.dr.connector.j511.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.connector.cam511.PortConfig;
import com.qihoo.dr.connector.j511.model.BaseResponse;
import com.qihoo.dr.connector.j511.model.FileListResponse;
import com.qihoo.dr.connector.j511.model.MediaFile;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.Photo;
import com.qihoo.dr.pojo.PhotoInfo;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DRLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 解析图片列表。
 */
public final class PhotoListParser {

    /**
     * 解析图片列表。
     *
     * @param ip              host。
     * @param parse           需要解析的字符串。
     * @return 图片列表包装后的返回值。
     */
    public static PhotoInfo parsePhotoList(String ip, String parse) {
        DRLog.d("GetPhotoListParser", "parse=" + parse);
        PhotoInfo response = new PhotoInfo();
        Gson gson = new Gson();
        FileListResponse baseResponse = gson.fromJson(parse, FileListResponse.class);
        // Gson yields null for empty input, which is reported as invalid data rather than a device
        // error.
        if (baseResponse == null) {
            response.setResultStatus(Result.Result_Fail);
            response.errorCode = Constants.ERROR_CODE_INVALID_DATA;
            return response;
        }

        if (baseResponse.returnValue != 0) {
            response.setResultStatus(Result.Result_Fail);
            response.errorCode = BaseResponse.codeToMessage(baseResponse.returnValue);
            return response;
        }
        response.setResultStatus(Result.Result_OK);
        Photo video;
        response.totalCount = baseResponse.totalSize;
        for (MediaFile data : baseResponse.files) {
            video = new Photo();
            video.setID(String.valueOf(data.uid));
            video.setName(data.name);
            // A new formatter is made for each file using the default locale; if the timestamp
            // fails to parse, the date stays unset and the photo is still added.
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault());
            try {
                video.setDate(formatter.parse(data.timestamp));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            video.setSize(String.valueOf(data.size));

            String prefix;
            if (!TextUtils.isEmpty(data.prefix)) {
                prefix = data.prefix;
            } else {
                prefix = baseResponse.prefix;
            }

            if (prefix == null) {
                prefix = "";
            }
            video.setUri("http://" + ip + ":" + PortConfig.port + prefix + "/" + data.name);
            // A device-supplied thumbnail path is appended straight after the port without the
            // prefix; otherwise the file URL gets "?fmt=thumb".
            if (TextUtils.isEmpty(data.thumbnail)) {
                video.setThumbnail("http://" + ip + ":" + PortConfig.port + prefix + "/" + data.name + "?fmt=thumb");
            } else {
                video.setThumbnail("http://" + ip + ":" + PortConfig.port + data.thumbnail);
            }

            // appendM2Param runs only after both URLs are fully built, so it applies to the final
            // strings.
            video.setUri(CommonUtil.appendM2Param(video.getUri()));
            video.setThumbnail(CommonUtil.appendM2Param(video.getThumbnail()));

            response.photoList.add(video);
        }

        return response;
    }
}
