/*
 * Describes one recorded video on local storage. The File constructor finds startTime from the
 * file name: six underscore-separated fields go to CommonUtil.parseFileName, otherwise the name is
 * read as a plain number, and the file's modification time is the fallback. It then reads duration
 * and size through extractMediaInfo, which asks JPlayer for the duration and
 * MediaMetadataRetriever for the rest, and builds a fixed timeLabel. getTimeLabel lazily caches a
 * separate, Context-dependent label. writeToParcel and the Parcel constructor must list the same
 * fields in the same order; date is not parceled.
 */
package com.qihoo.dr.sdk.huawei.bean;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.dr.pojo.ParcelableBase;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.livecloud.play.MediaInfo;
import com.qihoo.livecloud.play.jni.JPlayer;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 本地视频数据项
 *
 */
public final class LocalVideo extends ParcelableBase {
    public String fileName;
    public String resolution;
    private String length;
    private String sizeLabel;
    public String title;
    public boolean selected = false;
    private boolean protectedFlag = false;
    public String filePath;
    /**
     * Milliseconds since the epoch; 0 means not yet known while the constructor runs.
     */
    public long startTime = 0l;

    //时间标签
    public String timeLabel;

    /**
     * Filled by getTimeLabel and kept apart from timeLabel, which the constructor sets once.
     */
    private String timeLabelCache;

    public int type;

    //视频长宽
    public int width = 0;
    public int height = 0;

    //文件大小，单位byte
    public long fileSize;

    //文件时长单位ms
    public long duration;
    /**
     * Built from startTime at the end of the constructor and not parceled, so it is null after
     * unparceling.
     */
    private Date date;

    public LocalVideo(File file) {
        this.filePath = file.getPath();
        this.fileName = file.getName();
        try {
            // Uses the first dot, so "a.b.mp4" yields "a" as the name without extension.
            int dotPose = this.fileName.indexOf(".");
            if (dotPose != -1) {
                String fileNameNoExt = this.fileName.substring(0, dotPose);
                if (!TextUtils.isEmpty(fileNameNoExt)) {
                    // "A_B_C_D_E_F_G" has seven fields, so only "A_B_C_D_E_F" is kept for parsing.
                    // A name with fewer than six fields must be a number, as in "1613982842000",
                    // or Long.parseLong throws.
                    String[] fields = fileNameNoExt.split("_");
                    if (fields != null && fields.length >= 6) {
                        if(fields.length > 6){
                            //过滤多余文件名
                            fileNameNoExt = fields[0]+"_"+fields[1]+"_"+fields[2]+"_"+fields[3]+"_"+fields[4]+"_"+fields[5];
                        }
                        // A null date leaves startTime at 0, so the finally block applies the
                        // file's modification time.
                        Date date = CommonUtil.parseFileName(fileNameNoExt);
                        if (date != null) {
                            startTime = date.getTime();
                        }
                    } else {
                        startTime = Long.parseLong(fileNameNoExt);
                    }
                }
            }
        } catch (Throwable ex) {
            DRLog.w("LocalVideo","parse file error file=" +DRLog.convertSecretLog(fileName) + "  Exception:" + ex);
        } finally {
            // Runs after both success and failure, so a zero startTime is always replaced.
            // File.lastModified returns 0 for a missing file, which leaves the metadata date below
            // as the last fallback.
            if (startTime == 0) {
                startTime = file.lastModified();
            }
        }
        // Null when extraction failed; duration, width and height then stay 0.
        MediaMetadata mediaMetadata = extractMediaInfo(filePath);
        if (null != mediaMetadata) {
            duration = mediaMetadata.duration;
            width = mediaMetadata.width;
            height = mediaMetadata.height;
            if (startTime <= 0) {
                startTime = mediaMetadata.dateMillis;
            }
        }
        // date is always set here, so timeLabel always has the form "2021/02/22 16:34:02" in the
        // default locale and time zone.
        date = new Date(startTime);
        fileSize = FileUtil.getFileSize(filePath);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String dataString = date == null ? null : dateFormat.format(date);

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String timeString = date != null ? timeFormat.format(date) : null;
        timeLabel = dataString + " " + timeString;
    }

    /**
     * Mirrors writeToParcel's order field by field; length and sizeLabel travel even though
     * nothing shown here sets them.
     */
    protected LocalVideo(Parcel in) {
        fileName = in.readString();
        length = in.readString();
        resolution = in.readString();
        sizeLabel = in.readString();
        selected = in.readByte() != 0;
        protectedFlag = in.readByte() != 0;
        filePath = in.readString();
        startTime = in.readLong();
        timeLabelCache = in.readString();
        type = in.readInt();
        width = in.readInt();
        height = in.readInt();
        fileSize = in.readLong();
        duration = in.readLong();
        timeLabel = in.readString();
    }

    public static final Parcelable.Creator<LocalVideo> CREATOR = new Parcelable.Creator<LocalVideo>() {
        @Override
        public LocalVideo createFromParcel(Parcel in) {
            return new LocalVideo(in);
        }

        @Override
        public LocalVideo[] newArray(int size) {
            return new LocalVideo[size];
        }
    };

    /**
     * Unlike the constructor's timeLabel, this label depends on the current day and on resources,
     * and is computed only when the cache is null or empty.
     */
    public String getTimeLabel(Context ctx) {
        if (this.timeLabelCache == null || this.timeLabelCache.isEmpty()) {
            long modifyTime = this.startTime / 1000;

            Date date = new Date();
            long currentTime = date.getTime() / 1000;

            final Date tempDate = new Date(modifyTime * 1000);
            final Date curDate = new Date(currentTime * 1000);
            String formatStr;
            // Any year difference, past or future, selects the format with a year.
            if (curDate.getYear() != tempDate.getYear()) {
                formatStr = ctx.getResources().getString(R.string.format_date_has_year);
                SimpleDateFormat format = new SimpleDateFormat(formatStr);
                this.timeLabelCache = format.format(tempDate);
            } else if (curDate.getYear() == tempDate.getYear()) {
                formatStr = ctx.getResources().getString(R.string.format_date_no_year);
                SimpleDateFormat format = new SimpleDateFormat(formatStr);
                if (curDate.getMonth() != tempDate.getMonth()) {
                    this.timeLabelCache = format.format(tempDate);
                } else {
                    //今天
                    int dayDistance = curDate.getDate() - tempDate.getDate();
                    if (dayDistance == 0) {
                        String textDay = "";
                        if (null != ctx) {
                            textDay = ctx.getString(R.string.dr_time_today) + " ";
                        }
                        this.timeLabelCache = textDay + format.format(tempDate);
                    } else if (dayDistance == 1) {
                        //昨天
                        String textDay = "";
                        if (null != ctx) {
                            textDay = ctx.getString(R.string.dr_time_yesterday) + " ";
                        }
                        this.timeLabelCache = textDay + format.format(tempDate);
                    } else {
                        this.timeLabelCache = format.format(tempDate);
                    }
                }
            }
        }
        // An empty result is recomputed on the next call because the cache check treats empty as
        // unset.
        if (this.timeLabelCache == null) {
            this.timeLabelCache = "";
        }
        return this.timeLabelCache;
    }

    private static String getThumbnailName(String videoPath) {
        return videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.lastIndexOf("."))
                + ".jpg";
    }

    /**
     * The cache directory string and the thumbnail name are joined with no separator added.
     */
    public String getThumbnailPath() {
        return DirectoryConfig.getInstance().getLocalVideoThumbnailCacheDir()
                + LocalVideo.getThumbnailName(filePath);
    }

    /**
     * Durations under one second are rounded: 0–499 ms give "00:00" and 500–999 ms give "00:01".
     * Longer values are truncated, so 61,999 ms gives "01:01". Minutes are not capped, so one hour
     * shows "60:00". The -1 failure value shows "00:00".
     */
    public static String formatDuration(long duration) {
        if (duration < 1000) {
            duration += 500;  //毫秒(小于1000ms), 四舍五入
        }
        duration = duration / 1000;
        long min = duration / 60;
        long sec = duration % 60;
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * 使用JPLAYER获取视频时长 毫秒，失败时返回-1
     */
    private static long queryDuration(String videoPath) {
        // Stays -1 if JPlayer throws. A value of 0 or less sends extractMediaInfo to the
        // retriever's duration instead.
        long duration = -1;
        long startTimeMillis = System.currentTimeMillis();
        try {
            MediaInfo mediaInfo = new MediaInfo();
            // Fills the passed MediaInfo in place; getDuration then reads the result in
            // milliseconds.
            JPlayer.getmediaInfo(videoPath, mediaInfo);
            duration = mediaInfo.getDuration();
        } catch (Throwable ex) {
            DRLog.e("LocalVideo", "getVideoDurationFromQHVC", ex);
        }
        long endTimeMillis = System.currentTimeMillis();
        DRLog.d("LocalVideo", "getVideoDurationFromQHVC duration = " + duration
                + " time consuming = " + (endTimeMillis - startTimeMillis)
                + " videoPath = " + DRLog.convertSecretLog(videoPath));
        return duration;
    }

    /**
     * 提取Video的MediaInfo
     * @param videoPath 文件路径
     * @return MediaMetadata
     */
    public static MediaMetadata extractMediaInfo(String videoPath) {
        // Any RuntimeException, such as a bad data source or a non-numeric metadata value, or a
        // failed release makes the whole result null rather than a partial one.
        MediaMetadata mediaMetadata = new MediaMetadata();
        try {
            long startTimeMillis = System.currentTimeMillis();
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // A path the retriever cannot open throws a RuntimeException here, so nothing else is
            // read.
            mediaMetadataRetriever.setDataSource(videoPath);

            //video duration, 毫秒
            mediaMetadata.duration = LocalVideo.queryDuration(videoPath);
            // JPlayer's value wins when positive; only a failure or a zero result falls back to
            // the retriever's duration string.
            if (mediaMetadata.duration <= 0) {
                String strDuration = mediaMetadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (null != strDuration) {
                    mediaMetadata.duration = Long.parseLong(strDuration);
                }
            }

            //width of the video
            String width = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (null != width) {
                mediaMetadata.width = Integer.parseInt(width);
            }
            //height of the video
            String height = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (null != height) {
                mediaMetadata.height = Integer.parseInt(height);
            }

            String date = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);

            // Logs the raw date string only for paths containing this one name.
            if(videoPath.contains("QT_20210222163402")){
                DRLog.d("LocalVideo", "getMediaInfo date = " + date);
            }

            if (null != date) {
                // parseMediaDate returns 0 for unparseable or too-early dates, so dateMillis stays
                // 0, meaning unknown.
                mediaMetadata.dateMillis = LocalVideo.parseMediaDate(date);
            }

            mediaMetadataRetriever.release();
            long endTimeMillis = System.currentTimeMillis();
            DRLog.d("LocalVideo","getMediaInfo time consuming = "
                    + (endTimeMillis - startTimeMillis));
        } catch (RuntimeException | IOException ex) {
            DRLog.e("LocalVideo","getMediaInfo error of file:" + videoPath);
            return null;
        }
        return mediaMetadata;
    }


    /**
     * Tries "yyyyMMdd'T'HHmmss" first and then "yyyy MM dd". Either one yields a time only if it
     * is not before the cutoff; otherwise the result is 0.
     */
    private static long parseMediaDate(String mediaDate) {
        long dateMillis = 0;
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so month 1 is February. The cutoff is 1 February 1970, local
        // time, and keeps the current seconds and milliseconds because set does not clear them.
        calendar.set(1970, 1, 1, 0, 0);
        Date dateOldest = calendar.getTime();
        DRLog.d("LocalVideo", "formatMediaDateFromMetadata dateOldest = " + dateOldest);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
            // parse(String) ignores text after the matched pattern, so "20200115T083000.000Z" is
            // read as 15 January 2020, 08:30:00, in the default time zone.
            Date date = sdf.parse(mediaDate);
            if (!date.before(dateOldest)){
                dateMillis = date.getTime();
            }
        } catch (Throwable e) {
            DRLog.e("LocalVideo", "formatMediaDateFromMetadata error parsing date1: ", e);
            try {
                // Fallback for strings like "2020 01 15", read as local midnight of that day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd", Locale.getDefault());
                Date date = sdf.parse(mediaDate);
                if (!date.before(dateOldest)){
                    dateMillis = date.getTime();
                }
            } catch (Throwable e2) {
                DRLog.e("LocalVideo", "formatMediaDateFromMetadata error parsing date2: ", e2);
            }
        }
        DRLog.d("LocalVideo", "formatMediaDateFromMetadata return time = " + dateMillis);
        return dateMillis;
    }

    /**
     * A plain result holder whose fields default to 0; a dateMillis of 0 means no usable date.
     */
    public static final class MediaMetadata {
        public long dateMillis;
        public long duration;
        public int width;
        public int height;

    }

    /**
     * Same behaviour as LocalFileItem.formatTimestamp: seconds in, default-zone text out.
     */
    public static String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp * 1000);
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return dateFormat.format(date);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(length);
        dest.writeString(resolution);
        dest.writeString(sizeLabel);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (protectedFlag ? 1 : 0));
        dest.writeString(filePath);
        dest.writeLong(startTime);
        dest.writeString(timeLabelCache);
        dest.writeInt(type);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(fileSize);
        dest.writeLong(duration);
        dest.writeString(timeLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prints resolution under the key "size" and shows the file path unmasked.
     */
    @Override
    public String toString() {
        return "LocalVideo{"
                + "mName='" + fileName + '\''
                + ", length='" + length + '\''
                + ", size='" + resolution + '\''
                + ", mPath='" + filePath + '\''
                + ", mDuration=" + duration
                + '}';
    }

}
