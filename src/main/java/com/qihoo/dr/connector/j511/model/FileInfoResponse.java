/*
 * Reply that carries one file's name and prefix on top of the base status fields.
 */
package com.qihoo.dr.connector.j511.model;

import com.google.gson.annotations.SerializedName;

public class FileInfoResponse extends BaseResponse {

  @SerializedName("uid") private long uid;

  @SerializedName("name") public String name;

  @SerializedName("prefix") public String prefix;

}
