/*
 * Pairs a key string with a length that is kept as a string.
 */
package com.qihoo.dr.connector.j511.model;

import com.google.gson.annotations.SerializedName;

public class KeyLength {

    @SerializedName("key")
    public String key;

    @SerializedName("len")
    public String length;
}
