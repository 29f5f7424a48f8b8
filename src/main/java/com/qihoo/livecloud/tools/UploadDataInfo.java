package com.qihoo.livecloud.tools;

/**
 * Upload figures handed to the native stats.
 */
public class UploadDataInfo {
}
