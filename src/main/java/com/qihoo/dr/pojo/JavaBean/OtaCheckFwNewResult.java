/*
 * Holds a firmware update check reply: an error code and message plus a nested Result with
 * version, model, size, publish time, md5, download link and description. Both classes are
 * Serializable and implement INoProguard, and their toString methods build debug text, with
 * downUrl and snCustom passed through DRLog.convertSecretLog first.
 */
package com.qihoo.dr.pojo.JavaBean;

import com.qihoo.dr.pojo.INoProguard;
import com.qihoo.dr.utils.DRLog;

import java.io.Serializable;

public class OtaCheckFwNewResult implements INoProguard, Serializable {

    public int errorCode;
    public String errorMsg;
    public Result result;

    @Override
    public String toString() {
        // String concatenation calls Result.toString here, so nested fields appear inline; a null
        // result prints as null.
        return "OtaCheckFwNewResult{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", result=" + result +
                '}';
    }

    public static class Result implements INoProguard, Serializable {
        public String version;
        public String versionCode;
        public String model;
        public String size;
        public String publishTime;
        public String md5;
        public String downUrl;
        public String description;
        public int hasNew;
        public String snCustom;
        public int projectIdCustom;

        @Override
        public String toString() {
            // Null string fields print as 'null' inside the quotes.
            return "Result{" +
                    "version='" + version + '\'' +
                    ", versionCode='" + versionCode + '\'' +
                    ", model='" + model + '\'' +
                    ", size='" + size + '\'' +
                    ", publishTime='" + publishTime + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", downUrl='" + DRLog.convertSecretLog(downUrl) + '\'' +
                    ", description='" + description + '\'' +
                    ", hasNew=" + hasNew +
                    ", snCustom='" + DRLog.convertSecretLog(snCustom) + '\'' +
                    ", projectIdCustom=" + projectIdCustom +
                    '}';
        }
    }
}
