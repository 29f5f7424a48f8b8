/*
 * Gson target for media counts, with integer totals per category and a raw param string on top of
 * the base status fields.
 */
package com.qihoo.dr.connector.j511.model;

import com.google.gson.annotations.SerializedName;

public class MediaCountResponse extends BaseResponse {

  @SerializedName("param") public String param;
  /**
   * Any count the JSON leaves out stays 0.
   */
  @SerializedName("video_total") public int videoTotal;
  @SerializedName("nor_video") public int norVideo;
  @SerializedName("lock_video") public int lockVideo;
  @SerializedName("bt_video") public int btVideo;
  @SerializedName("bt_photo") public int btPhoto;
  @SerializedName("photo_total") public int photoTotal;
  @SerializedName("urg_video") public int urgVideo;

}
