/*
 * Describes one video file through its text fields, a Date and a cached timestamp, and can be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same eleven values in the same order. The Date is not among them, so after a round
 * trip only timeCustom carries the time. getTime fills timeCustom from the date on first use,
 * getSizeLong and getSizeFromat turn the size string into a number and display text, and setVideo
 * copies every field from another instance.
 */
package com.qihoo.dr.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.FileSizeValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Video extends ParcelableBase {

    /**
     * Written to the parcel first, so it must also be read first.
     */
    public String videoMaskDataUrl;

    private String ID;

    private String name;

    private String length;

    private String size;

    private String resolution;

    private String resolutionFull;

    private String thumbnail;

    private String uri;

    private Date   date;

    /**
     * -1 means no time has been stored yet; getTime replaces it with the date's milliseconds on
     * the first call that finds a date.
     */
    private long   timeCustom = -1;

    private String timeDetail;

    /**
     * Rebuilds a Video through the Parcel constructor, which reads the values back in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(final Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(final int size) {
            return new Video[size];
        }
    };

    public Video() {

    }

    /**
     * Reads must mirror writeToParcel one for one. A new field must be added at the same position
     * in both methods, or every later value shifts into the wrong field. date is left null here.
     */
    protected Video(final Parcel in) {
        videoMaskDataUrl = in.readString();

        ID = in.readString();
        name = in.readString();
        length = in.readString();
        size = in.readString();
        resolution = in.readString();
        resolutionFull = in.readString();
        thumbnail = in.readString();
        uri = in.readString();
        timeCustom = in.readLong();
        timeDetail = in.readString();
    }

    /**
     * date is not written. Unless getTime or setTimeCustom set timeCustom beforehand, the
     * receiving copy gets -1 and has no time at all.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(videoMaskDataUrl);

        dest.writeString(ID);
        dest.writeString(name);
        dest.writeString(length);
        dest.writeString(size);
        dest.writeString(resolution);
        dest.writeString(resolutionFull);
        dest.writeString(thumbnail);
        dest.writeString(uri);
        dest.writeLong(timeCustom);
        dest.writeString(timeDetail);
    }

    public String getID() {
        return ID;
    }

    public void setID(final String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getLength() {
        return length;
    }

    public void setLength(final String length) {
        this.length = length;
    }

    public String getSize() {
        return size;
    }

    public void setSize(final String size) {
        this.size = size;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(final String resolution) {
        this.resolution = resolution;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(final String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }

    /**
     * Caches lazily. With a date at 1000 ms and timeCustom at -1, the first call stores and
     * returns 1000. After that, setDate no longer changes the result, because timeCustom is no
     * longer negative. Without a date it keeps returning -1.
     */
    public long getTime() {
        if (timeCustom < 0) {
            if (date != null) {
                timeCustom = date.getTime();
            }
        }
        return timeCustom;
    }

    public String getDate() {
        if (date == null) {
            return null;
        }
        // Builds a new formatter on each call in the default locale. Returns null when date is
        // unset, as it is on a freshly unparcelled copy.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date);
    }

    public void setDate(final Date date) {
        this.date = date;
    }

    public String getTimeOfDay() {
        if (date == null) {
            return null;
        } else {
            return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
        }
    }

    public String getTimeDetail() {
        return timeDetail;
    }

    public void setTimeDetail(final String timeDetail) {
        this.timeDetail = timeDetail;
    }

    /**
     * Copies references, including the cached timeCustom, so the copy's getTime agrees with the
     * source's even if only the source had cached it. A null argument throws NullPointerException.
     */
    public void setVideo(final Video video) {
        ID = video.ID;
        name = video.name;
        length = video.length;
        size = video.size;
        resolution = video.resolution;
        resolutionFull = video.resolutionFull;
        thumbnail = video.thumbnail;
        uri = video.uri;
        date = video.date;
        videoMaskDataUrl = video.videoMaskDataUrl;
        timeCustom = video.timeCustom;
        timeDetail = video.getTimeDetail();
    }

    public long getTimeCustom() {
        return timeCustom;
    }

    public void setTimeCustom(final long timeCustom) {
        this.timeCustom = timeCustom;
    }

    /**
     * Parses size as a decimal long, so "2048" gives 2048. A null, empty or non-numeric value such
     * as "2 MB" throws; the error is logged and 0 is returned.
     */
    public long getSizeLong() {
        try {
            return Long.parseLong(this.size);
        } catch (final Throwable error) {
            DRLog.e("Video", "getSizeLong", error);
            return 0;
        }
    }

    @Override
    public String toString() {
        // super.toString() is Object's class-and-hash text, since ParcelableBase does not override
        // it.
        return "Video{" +
                "videoMaskDataUrl='" + videoMaskDataUrl + '\'' +
                ", id='" + ID + '\'' +
                ", name='" + name + '\'' +
                ", length='" + length + '\'' +
                ", size='" + size + '\'' +
                ", resolution='" + resolution + '\'' +
                ", resolutionFull='" + resolutionFull + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", uri='" + uri + '\'' +
                ", mDate=" + date +
                ", timeCustom=" + timeCustom +
                ", timeDetail='" + timeDetail + '\'' +
                "} " + super.toString();
    }

    public String getResolutionFull() {
        return resolutionFull;
    }

    public void setResolutionFull(final String resolutionFull) {
        this.resolutionFull = resolutionFull;
    }

    /**
     * A null or empty size gives an empty string. Otherwise the parsed value goes to
     * FileSizeValue, so an unparseable size is formatted as 0.
     */
    public String getSizeFromat() {
        return TextUtils.isEmpty(size) ? "" : new FileSizeValue(getSizeLong()).
                toString();
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
