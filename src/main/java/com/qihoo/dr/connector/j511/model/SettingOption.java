/*
 * Describes one setting in the schema: options holds its allowed values as strings, next to the
 * type, default and permission keys.
 */
package com.qihoo.dr.connector.j511.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SettingOption {

    @SerializedName("type")
    private String type;

    @SerializedName("options")
    public List<String> options;

    @SerializedName("default")
    private String defaultValue;

    @SerializedName("permission")
    private String permission;
}
