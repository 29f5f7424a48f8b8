/*
 * Stand-in for the SDK's cloud config switches that are handed to the native stats: the fields
 * the Java side reads, parsed from the config JSON.
 */
package com.qihoo.livecloud.tools;

import com.google.gson.Gson;

public class CloudControlTrans {
    public int no_stats_upload;
    public int write_file_log;
    public int enable_authenticate;
    public int authenticate_delay;

    /**
     * Null when there is no config or it does not parse.
     */
    public static CloudControlTrans fromJsonString(String json) {
        try {
            return new Gson().fromJson(json, CloudControlTrans.class);
        } catch (Exception e) {
            return null;
        }
    }
}
