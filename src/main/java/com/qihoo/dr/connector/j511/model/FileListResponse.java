/*
 * Gson target for a file listing, where files holds the parsed MediaFile entries alongside prefix
 * and totalSize. It does not extend BaseResponse, so callers read rval directly, and files stays
 * null when the list key is absent.
 */
package com.qihoo.dr.connector.j511.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FileListResponse {

  @SerializedName("msg_id") private int msgId;

  @SerializedName("msg_index") private int msgIndex;

  @SerializedName("time_stamp") private String timeStamp;

  @SerializedName("type") private String type;

  @SerializedName("rval") public int returnValue;

  @SerializedName("param") private int param;

  @SerializedName("prefix") public String prefix;

  @SerializedName("list") public ArrayList<MediaFile> files;

  @SerializedName("total_size") public int totalSize;

}
