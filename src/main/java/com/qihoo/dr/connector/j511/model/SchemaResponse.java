/*
 * Reply whose param object is parsed into a SettingsSchema of per-setting options.
 */
package com.qihoo.dr.connector.j511.model;

import com.google.gson.annotations.SerializedName;

public class SchemaResponse extends BaseResponse {

    @SerializedName("type")
    private String type;

    @SerializedName("param")
    public SettingsSchema schema;
}
