/*
 * Holds the SDK's error codes as public static int fields, each equal to the negated number in its
 * name.
 */
package com.qihoo.dr.sdk.huawei.errorcode;

/* SDK 错误码 */
public final class ErrorCodes {
    public static int errorCode1000 = -1000;
    public static int errorCode1001 = -1001;
    public static int errorCode1002 = -1002;
    public static int errorCode1004 = -1004;
    public static int errorCode1007 = -1007;
    public static int errorCode2001 = -2001;
    public static int errorCode2004 = -2004;
}
