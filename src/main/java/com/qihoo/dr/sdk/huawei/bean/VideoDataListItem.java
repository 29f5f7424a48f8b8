/*
 * Adapts a remote Video for list display and download. getSize turns the raw byte count into
 * FileSizeValue text and getRemoteUrl returns the video's URI. getLocalPath builds the local .mp4
 * destination from the video's time and name. That path is the local media directory, then
 * CommonUtil.formatFileName of a date, then a suffix from the name's hash, then ".mp4". A nonzero
 * time with the same name therefore always maps to the same path.
 */
package com.qihoo.dr.sdk.huawei.bean;

import android.text.TextUtils;

import com.qihoo.dr.pojo.DeviceIdentity;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileSizeValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 视频数据列表项
 */
public final class VideoDataListItem extends Video implements DeviceIdentity {
    public boolean selected;
    public String tag;
    private boolean sizeKnown = false;

    public VideoDataListItem() {
        //empty
    }

    public VideoDataListItem(Video item) {
        setVideo(item);
    }

    @Override
    public String getSize() {
        String sizeStr = super.getSize();
        if (null == sizeStr) {
            return null;
        } else {
            try {
                // A size that is not a number is logged and returned unchanged.
                FileSizeValue size = new FileSizeValue(Long.parseLong(sizeStr));
                sizeStr = size.toString();
            } catch (Exception e) {
                DRLog.e("VideoDataListItem", "getsize", e);
            }
        }

        return sizeStr;
    }

    @Override
    public String getRemoteUrl() {
        return getUri();
    }

    @Override
    public String getLocalPath() {
        DRLog.d("VideoDataListItem", "1101genFileFullPathFromName url = " + getUri());
        String fileName = genFileFullPathFromName(getTime(), getName());
        return fileName;
    }

    @Override
    public String getMaskDataUrl() {
        return videoMaskDataUrl;
    }

    private static String genFileFullPathFromName(final long milliSeconds, final String fileName) {
        //文件名不为空时，以其hashCode作为后缀
        String retSuffix = "";
        try {
            if (!TextUtils.isEmpty(fileName)) {
                // For example, "abc".hashCode() is 96354, which gives "_17862". A negative hash
                // gives eight hex digits.
                retSuffix = "_" + Integer.toHexString(fileName.hashCode()).toUpperCase();
            }
        } catch (Throwable e) {
            DRLog.e("VideoDataListItem", "genFileFullPathFromName", e);
        }
        DRLog.d("VideoDataListItem", "1101genFileFullPathFromName time = " + milliSeconds + " fileName = " + fileName
                + " fileName.hashCode = " + retSuffix);
        Date date = null;
        // A nonzero time is used as is; the name then only supplies the suffix.
        if (0 != milliSeconds) {
            date = new Date();
            date.setTime(milliSeconds);
            DRLog.d("VideoDataListItem", "1101genFileFullPathFromName 1 date = " + date);
        } else {
            //长度为17的文件名以不含年份的时间开头，补上当前年份后解析
            if (fileName != null && fileName.length() == 17) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                String dateYearStr = year + fileName.substring(0, 13);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm_sSSS", Locale.getDefault());
                    date = sdf.parse(dateYearStr);
                } catch (ParseException e) {
                    DRLog.e("VideoDataListItem", "setTime Error:" + dateYearStr);
                    e.printStackTrace();
                }
            }
            // A name of any other length, or one that fails to parse, falls back to the current
            // time, so the path changes from call to call.
            if (date == null) {
                date = new Date();
            }
            DRLog.d("VideoDataListItem", "1101genFileFullPathFromName 2 date = " + date);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(DirectoryConfig.getInstance().getLocalMediaDir());
        sb.append(CommonUtil.formatFileName(date));
        sb.append(retSuffix);
        sb.append(".mp4");
        String ret = sb.toString();
        DRLog.d("VideoDataListItem", "1101genFileFullPathFromName ret = " + ret);
        return ret;
    }
}
