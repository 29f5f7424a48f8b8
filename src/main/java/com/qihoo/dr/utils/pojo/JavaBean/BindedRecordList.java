/*
 * Gson-mapped response that adds a result list to the errorCode and errorMsg fields inherited from
 * BaseResponse. The nested Version is a Serializable record of project id, app id, version code
 * and version string, and its toString prints every field with the two strings quoted.
 */
package com.qihoo.dr.utils.pojo.JavaBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class BindedRecordList extends BaseResponse {

    /**
     * The JSON key "result" maps onto this field; with Object as the element type, Gson builds
     * each element as a generic JSON value.
     */
    @SerializedName("result")
    public List<Object> results;

    public static class Version implements Serializable {

        @SerializedName("projectId")
        public int projectId;

        @SerializedName("appId")
        public String appId;

        @SerializedName("versionCode")
        public int versionCode;

        @SerializedName("version")
        public String version;

        @Override
        public String toString() {
            return "Version{" +
                    "projectId=" + projectId +
                    ", appId='" + appId + '\'' +
                    ", versionCode=" + versionCode +
                    ", version='" + version + '\'' +
                    '}';
        }
    }
}
