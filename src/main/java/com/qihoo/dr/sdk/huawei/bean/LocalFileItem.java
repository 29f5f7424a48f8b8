/*
 * Describes one file on local storage for a list. The File constructor records path, name and
 * modification time, a date cut to the day, and a byte size. getTimeLabel turns the modification
 * time and string resources into a display label once, then returns the cached value. Instances
 * cross component boundaries as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order: path, lastModified, timeLabel, type, name, selected, hidden, size,
 * description. title and date are not written, so they are null after a round trip.
 */
package com.qihoo.dr.sdk.huawei.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.dr.sdk.huawei.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本地文件数据项
 *
 */
public final class LocalFileItem implements Parcelable {
    public int type;
    public String path;
    public long lastModified;
    public String title;
    public long size;
    public String description;

    private String timeLabel;
    private Date date;

    public String name;
    public boolean selected = false;
    private boolean hidden = false;

    public LocalFileItem(File file) {
        this.path = file.getPath();
        this.name = file.getName();
        this.lastModified = file.lastModified();
        // Integer division drops the time of day in UTC: 90,000,000 ms (one day plus one hour)
        // becomes 86,400,000. The constant 86,400,000 still fits in an int.
        long time = this.lastModified / (24 * 60 * 60 * 1000) * (24 * 60 * 60 * 1000);
        this.date = new Date(time);
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    // Size is the stream's available() count right after opening. If the file is
                    // missing or opening fails, the exception is swallowed and size stays 0.
                    this.size = fis.available();
                } finally {
                    // Closing in finally releases the stream even when available() throws.
                    fis.close();
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored in the other.
     */
    protected LocalFileItem(Parcel in) {
        path = in.readString();
        lastModified = in.readLong();
        timeLabel = in.readString();
        type = in.readInt();
        name = in.readString();
        selected = in.readByte() != 0;
        hidden = in.readByte() != 0;
        size = in.readLong();
        description = in.readString();
    }

    /**
     * A non-empty cached label is returned as is, so the label reflects the day the method was
     * first called, not the current day.
     */
    public String getTimeLabel(final Context context) {
        if (this.timeLabel == null || this.timeLabel.isEmpty()) {
            // Cuts both times to whole seconds before comparing calendar fields.
            long modifyTime = this.lastModified / 1000;
            Date date = new Date();
            long curTime = date.getTime() / 1000;
            Date modifiedDate = new Date(modifyTime * 1000);
            Date curDate = new Date(curTime * 1000);
            // getYear, getMonth and getDate use the default time zone. If the modification year is
            // later than the current year, neither branch runs and the label ends up empty.
            if (curDate.getYear() > modifiedDate.getYear()) {
                //修改时间与当前时间比较，显示年月日
                String format = context.getResources().getString(R.string.format_date_has_year);
                SimpleDateFormat mFormat = new SimpleDateFormat(format);
                this.timeLabel = mFormat.format(modifiedDate);
            } else if (curDate.getYear() == modifiedDate.getYear()) {
                String format = context.getResources().getString(R.string.format_date_no_year);
                SimpleDateFormat mFormat = new SimpleDateFormat(format);
                if (curDate.getMonth() != modifiedDate.getMonth()) {
                    this.timeLabel = mFormat.format(modifiedDate);
                } else {
                    // Only reached within the same year and month. For example, current day 15 and
                    // modified day 14 give 1, which adds the "yesterday" prefix. A negative value
                    // (a later day this month) gets the plain format.
                    int daysAgo = curDate.getDate() - modifiedDate.getDate();
                    if (daysAgo == 0) {
                        //今天
                        String textDay = "";
                        if (null != context) {
                            textDay = context.getString(R.string.dr_time_today) + " ";
                        }
                        this.timeLabel = textDay + mFormat.format(modifiedDate);
                    } else if (daysAgo == 1) {
                        //昨天
                        String textDay = "";
                        if (null != context) {
                            textDay = context.getString(R.string.dr_time_yesterday) + " ";
                        }
                        this.timeLabel = textDay + mFormat.format(modifiedDate);
                    } else {
                        this.timeLabel = mFormat.format(modifiedDate);
                    }
                }
            }
        }
        // An empty result is not treated as cached, so the next call computes the label again.
        if (this.timeLabel == null) {
            this.timeLabel = "";
        }
        return this.timeLabel;
    }

    /**
     * Takes the text between the last '/' and the last '.' and appends ".jpg": "/v/a.b.mp4" gives
     * "a.b.jpg". A path with no '.' makes substring throw StringIndexOutOfBoundsException.
     */
    public static String getThumbnailName(String videoPath) {
        return videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.lastIndexOf("."))
                + ".jpg";
    }

    /**
     * timestamp is in seconds, multiplied by 1000 and formatted in the default time zone.
     */
    public static String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp * 1000);
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return dateFormat.format(date);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(lastModified);
        dest.writeString(timeLabel);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeLong(size);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable so that receivers can rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<LocalFileItem> CREATOR = new Creator<LocalFileItem>() {
        @Override
        public LocalFileItem createFromParcel(Parcel in) {
            return new LocalFileItem(in);
        }

        @Override
        public LocalFileItem[] newArray(int size) {
            return new LocalFileItem[size];
        }
    };
}
