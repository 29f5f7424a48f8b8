/*
 * Singleton that builds storage paths from strings and caches each one the first time it is asked
 * for. Most paths sit under a base cache directory made of the external storage root plus a folder
 * name; the media directory sits under DCIM instead. Once a path is cached it is never rebuilt, so
 * setBaseFolderName and the setters must be called before the first getter that uses them. Getters
 * handle directories in three ways: some create them on a background thread, some create them at
 * once, and some never create them.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件存储目录配置
 * 
 */
public class DirectoryConfig {
    private static final String TAG = "DirectoryConfig";

    /**sd卡根目录**/
    private static String mExternalStorageDirectory = null;
    /**DCIM目录下CAMERA目录**/
    public static final String SYS_ALBUM_DIR_DEFALUT = "/DCIM/Camera/";
    /**相册目录**/
    private String mSystemAlbumDir = null;

    /**保存图片、视频、短视频目录**/
    private String mLocalMediaDir;
    
    /** 存放应用图片缩略图缓存目录*/
    private String mLocalPhotoThumbnailCacheDir;
    
    /** 存放应用视频缩略图缓存目录*/
    private String mLocalVideoThumbnailCacheDir;

    /** 存放分享图片缓存目录*/
    private String mSharePhotoCacheDir;

    /** 存放公共文件缓存目录*/
    String mCommonCacheDir;
    /** xsz ocr文件目录*/
    String mXSZOcrCacheDir;

    /** vp8文件目录*/
    String mVp8VideoCacheDir;
    /**缓存目录**/
    private String mBaseCacheDir;

    /**应用名称作为目录名称**/
    private String mAppName;

    private Context mContext;

    /**
     * Created on demand by getInstance; each getter uses this one shared instance.
     */
    private static DirectoryConfig mInstance;

    /** 视频存储目录 */
    private String mVideoCacheDir;

    /**
     * 获取目录配置实例
     */
    public static synchronized DirectoryConfig getInstance() {
        // Synchronized, so concurrent first calls still create only one instance.
        if (mInstance == null) {
            mInstance = new DirectoryConfig();
        }
        return mInstance;
    }
    
    public static String getExternalStorageDirectory() {
        // Cached without locking; if two threads call this first at the same time, both compute
        // the same string.
        if (mExternalStorageDirectory == null) {
            mExternalStorageDirectory = Environment.getExternalStorageDirectory().getPath();
        }
        return mExternalStorageDirectory;
    }

    public void init(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * 返回系统相机目录
     */
    public String getSystemAlbumDir() {
        if (mSystemAlbumDir == null) {
            try {
                // Built once. If the public DCIM lookup throws, it falls back to the storage root
                // plus "/DCIM/Camera/".
                mSystemAlbumDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
            } catch (Throwable e1) {
                DRLog.e(TAG, "getSystemAlbumDir", e1);
                mSystemAlbumDir = new StringBuilder(getExternalStorageDirectory())
                        .append(SYS_ALBUM_DIR_DEFALUT).toString();
            }
        }
        // Every call starts a new thread that creates the directory, and the method returns before
        // that thread has finished. Callers cannot assume the directory exists yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                makePathIfNeed(mSystemAlbumDir);
            }
        }).start();

        return mSystemAlbumDir;
    }

    public String getLocalMediaDir() {
        if (mLocalMediaDir == null) {
            // For example, a root of "/storage/emulated/0" and the default folder give
            // "/storage/emulated/0/DCIM/<folder>/".
            mLocalMediaDir = new StringBuilder(getExternalStorageDirectory()).append("/DCIM/")
                    .append(getBaseFolderName()).append("/").toString();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread reads the field when it runs, so a setLocalMediaDir made in the
                // meantime decides which path is created.
                makePathIfNeed(mLocalMediaDir);
                
            }
        }).start();
        return mLocalMediaDir;
    }

    /**
     * Does not create the directory, and does not change a share directory that is already cached.
     */
    public void setLocalMediaDir(String storeDir) {
        this.mLocalMediaDir = storeDir;
        
    }
    
    /**
     * The result of mkdirs is ignored, so a failure to create the directory goes unnoticed.
     */
    private void makePathIfNeed(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public String getSharePhotoCacheDir() {
        if (mSharePhotoCacheDir == null) {
            // No separator is added, because the default media directory already ends with "/". A
            // media directory set without a trailing slash yields ".../mediashare".
            mSharePhotoCacheDir = getLocalMediaDir() + "share";
        }
        return mSharePhotoCacheDir;
    }

    public void setSharePhotoCacheDir(String sharePhotoDir) {
        this.mSharePhotoCacheDir = sharePhotoDir;
    }

    public String getLocalPhotoThumbnailCacheDir() {
        if (mLocalPhotoThumbnailCacheDir == null) {
            // Only the path string is built here; this getter never creates the directory.
            mLocalPhotoThumbnailCacheDir = getBaseCacheDir() + "LocalPhotoThumbnail/";
        }
        return mLocalPhotoThumbnailCacheDir;
        
    }
    
    public String getCommonCacheDir() {
        if (mCommonCacheDir == null) {
            mCommonCacheDir = getBaseCacheDir() + ".common/";
        }
        // Checked and created on the calling thread at every call, unlike the media getters, which
        // use background threads.
        File file = new File(mCommonCacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return mCommonCacheDir;

    }

    public String getXSZOcrCacheDir() {
        if (mXSZOcrCacheDir == null) {
            // Nested under .common; mkdirs also creates .common if it is missing.
            mXSZOcrCacheDir = getBaseCacheDir() + ".common/xszocr/";
        }
        File file = new File(mXSZOcrCacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return mXSZOcrCacheDir;
    }

    public String getVp8VideoCacheDir() {
        if (mVp8VideoCacheDir == null) {
            mVp8VideoCacheDir = getBaseCacheDir() + ".vp8/";
        }
        File file = new File(mVp8VideoCacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return mVp8VideoCacheDir;
    }

    /** 视频遮罩数据目录 */
    String mVideoMaskDataCacheDir;
    public String getVideoMaskDataCacheDir() {
        if (mVideoMaskDataCacheDir == null) {
            mVideoMaskDataCacheDir = getBaseCacheDir() + ".vmd/";
        }
        File file = new File(mVideoMaskDataCacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return mVideoMaskDataCacheDir;
    }

    String mRecVideoCacheDir;
    /**
     * Only the path is built; nothing creates this directory.
     */
    public String getRecVideoCacheDir() {
        if (mRecVideoCacheDir == null) {
            mRecVideoCacheDir = getBaseCacheDir() + ".RecVideo/";
        }
        return mRecVideoCacheDir;
    }

    public String getLocalVideoThumbnailCacheDir() {
        if (mLocalVideoThumbnailCacheDir == null) {
            mLocalVideoThumbnailCacheDir = getBaseCacheDir() + "LocalVideoThumbnail/";
        }
        return mLocalVideoThumbnailCacheDir;
    }

    public void setLocalVideoThumbnailCacheDir(String storeDir) {
        this.mLocalVideoThumbnailCacheDir = storeDir;
    }

    /**
     * 返回视频缓存目录
     */
    public String getVideoCacheDir() {
        if (mVideoCacheDir == null) {
            // Unlike the other cache paths, this one has no trailing slash.
            mVideoCacheDir = getBaseCacheDir() + "VideoCache";
        }
        return mVideoCacheDir;
    }
    
    public void setVideoCacheDir(String videoCacheDir) {
        this.mVideoCacheDir = videoCacheDir;
    }

    /**
     * 获取缓存基本目录
     */
    public String getBaseCacheDir() {
        if (mBaseCacheDir == null) {
            // For example, root "/sdcard" and folder "X" give "/sdcard/X/". Later calls to
            // setBaseFolderName do not change it once it is cached.
            mBaseCacheDir = getExternalStorageDirectory() + "/" + getBaseFolderName() + "/";
        }
        return mBaseCacheDir;
    }

    private String getBaseFolderName() {
        if (mAppName == null) {
            // Falls back to a fixed default name when setBaseFolderName was never called.
            mAppName = "360 Dash Cam SDK";
        }
        // Writes a debug line on every call, including calls made from the cached-path getters.
        DRLog.d(TAG, "getBaseFolderName mAppName = " + mAppName);

        return mAppName;
    }

    /**
     * Takes effect only for paths that have not been cached yet.
     */
    public void setBaseFolderName(String appName) {
        this.mAppName = appName;
    }

    /**
     * Public and non-final, and read on each call, so reassigning it changes getHttpCacheDir right
     * away.
     */
    public static String HTTP_CACHE_FOLDER = "HttpCache";
    /**
     * 网络缓存目录
     */
    public String getHttpCacheDir() {
        // The base directory ends with "/", so the result is base + "HttpCache", with no trailing
        // slash.
        return getBaseCacheDir() + HTTP_CACHE_FOLDER;
    }

    public static String FRAME_JPG_FOLDER = ".framejpg";

    /**
     * 抽帧浏览目录
     */
    public String getFrameJpgCacheDir() {
        return getBaseCacheDir() + FRAME_JPG_FOLDER;
    }
}
