/*
 * One media entry that Gson parses from the list array of FileListResponse, with name, prefix,
 * size, time, thumbnail and resolution fields.
 */
package com.qihoo.dr.connector.j511.model;

import com.google.gson.annotations.SerializedName;

public final class MediaFile {

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("reso")
    public String resolution;

    @SerializedName("uid")
    public int uid;

    @SerializedName("time")
    public long time;

    @SerializedName("name")
    public String name;

    /**
     * Held as an int, so a JSON number beyond the int range makes Gson fail the parse.
     */
    @SerializedName("size")
    public int size;

    @SerializedName("prefix")
    public String prefix;

    @SerializedName("ts")
    public String timestamp;

    @SerializedName("fps")
    private int fps;

}
