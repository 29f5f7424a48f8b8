/*
 * Parses a JSON video listing into a VideoInfo. For each file it derives a resolution label from
 * the height, formats the duration as mm:ss and parses the timestamp. It then builds the download,
 * thumbnail and gyro/GPS URLs from the host, PortConfig.port and the chosen path prefix, and
 * passes each URL through appendM2Param.
 */
package com.qihoo.dr.connector.j511.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.connector.cam511.PortConfig;
import com.qihoo.dr.connector.j511.model.BaseResponse;
import com.qihoo.dr.connector.j511.model.FileListResponse;
import com.qihoo.dr.connector.j511.model.MediaFile;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DRLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 解析视频列表。
 */
public final class VideoListParser {

    /**
     * 解析视频列表。
     *
     * @param ip              host。
     * @param parse           需要解析的字符串。
     * @return 视频列表包装后的返回值。
     */
    public static VideoInfo parseVideoList(String ip, String parse) {
        DRLog.d("GetVideoListParser", "parse=" + parse);
        VideoInfo response = new VideoInfo();
        FileListResponse baseResponse;
        Gson gson = new Gson();
        baseResponse = gson.fromJson(parse, FileListResponse.class);

        // A null parse reports invalid data; a nonzero code reports the device message for that
        // code.
        if (null == baseResponse || baseResponse.returnValue != 0) {
            response.setResultStatus(Result.Result_Fail);
            response.errorCode = baseResponse == null ? Constants.ERROR_CODE_INVALID_DATA : BaseResponse.codeToMessage(baseResponse.returnValue);
            return response;
        }
        response.setResultStatus(Result.Result_OK);
        Video video;
        response.totalVideo = baseResponse.totalSize;
        for (MediaFile data : baseResponse.files) {
            video = new Video();
            video.setID(String.valueOf(data.uid));
            video.setName(data.name);

            // The label comes from the number after "x": "1920x1080" gives 1080, which is not
            // above 1080 but is above 720, so FHD; "2560x1440" gives SHD1440. If there is no "x",
            // or the value is 0, FHD stays. A non-numeric part after "x" throws
            // NumberFormatException out of the method.
            String resolution = data.resolution;
            String res = "FHD";
            if (resolution != null) {
                int index = resolution.indexOf("x");
                if (index != -1) {
                    int value = Integer.valueOf(resolution.substring(index + 1));
                    if (value > 1440) {
                        res = "SHD1600";
                    } else if (value > 1296) {
                        res = "SHD1440";
                    } else if (value > 1080) {
                        res = "SHD";
                    } else if (value > 720) {
                        res = "FHD";
                    } else if (value > 480) {
                        res = "HD";
                    } else if (value > 0) {
                        res = "SD";
                    }
                }
            }
            video.setResolution(res);
            video.setResolutionFull(data.resolution);
            // time is in seconds: 125 gives "02:05". Minutes are not capped at 59, so 6000 gives
            // "100:00".
            video.setLength(String.format("%02d:%02d", data.time / 60, data.time % 60));

            // If parsing fails, both date and timeCustom stay unset and the video is still added.
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault());
            try {
                Date date = formatter.parse(data.timestamp);
                video.setDate(date);
                video.setTimeCustom(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            video.setSize(String.valueOf(data.size));

            // The prefix is chosen the same way as for photos: the file's prefix, then the
            // listing's, then "".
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
            if (TextUtils.isEmpty(data.thumbnail)) {
                // The thumbnail name comes from replacing "AA.MP4" with "AT.JPG", so "X_AA.MP4"
                // becomes "X_AT.JPG"; a name without that text gives the video's own path.
                String thumbnail = data.name.replace("AA.MP4", "AT.JPG");
                video.setThumbnail("http://" + ip + ":" + PortConfig.port + prefix + "/" + thumbnail);
            } else {
                video.setThumbnail("http://" + ip + ":" + PortConfig.port + data.thumbnail);
            }
            // The gyro/GPS data URL reuses the video path with "?fmt=gyrogps", whatever thumbnail
            // source was used.
            video.videoMaskDataUrl = "http://" + ip + ":" + PortConfig.port + prefix + "/" + data.name + "?fmt=gyrogps";

            // appendM2Param runs on all three URLs only after they are fully built.
            video.setUri(CommonUtil.appendM2Param(video.getUri()));
            video.setThumbnail(CommonUtil.appendM2Param(video.getThumbnail()));
            video.videoMaskDataUrl = CommonUtil.appendM2Param(video.videoMaskDataUrl);

            response.videoList.add(video);
        }

        return response;
    }
}
