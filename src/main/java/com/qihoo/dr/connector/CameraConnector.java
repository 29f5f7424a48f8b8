package com.qihoo.dr.connector;

import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraSetting;
import com.qihoo.dr.pojo.CameraSettingSupport;
import com.qihoo.dr.pojo.CameraStatus;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.DeviceInfo;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.PhotoInfo;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.pojo.SignInfo;
import com.qihoo.dr.pojo.VideoInfo;

import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * 该接口是相机通信接口
 */

public interface CameraConnector {
    /**
     * 获得相机版本号
     *
     * @return
     */
    ErrorResponse getVersion();

    /**
     * 获得相机基本信息
     *
     * @param camera com.qihoo.dr.pojo.Camera
     * @return
     */
    DeviceInfo getCameraInfo(Camera camera);

    /**
     * 获得相机对应Wi-Fi和蓝牙状态信息
     *
     * @return
     */
    CameraStatus getCameraStatus();

    /**
     * 获得相机对应设置信息
     *
     * @return
     */
    CameraSetting getCameraSetting();

    /**
     * 获得相机文件数量（视频和照片总数）
     *
     * @return
     */
    CameraFileInfo getMediaCounts();

    /**
     * 获得相机支持的设置项
     * @return CameraSettingSupport
     */
    CameraSettingSupport getCameraSettingSupport();

    /**
     * 获得 com.qihoo.dr.pojo.SignInfo Sign状态 信息
     *
     * @return com.qihoo.dr.pojo.SignInfo
     */
    SignInfo getAuthSign();

    /**
     * 获得事件（紧急）录像列表（相机文件类型 "event"）
     *
     * @param startUid   起始文件 uid，为空时从头开始
     * @param numPerPage 每页数量
     * @return
     */
    VideoInfo listEventVideos(String startUid, int numPerPage);

    /**
     * 获得循环录像列表（相机文件类型 "record"）
     *
     * @param startUid   起始文件 uid，为空时从头开始
     * @param numPerPage 每页数量
     * @return
     */
    VideoInfo listLoopVideos(String startUid, int numPerPage);

    /**
     * 获得缩时录像列表（相机文件类型 "secvideo"）
     *
     * @param startUid   起始文件 uid，为空时从头开始
     * @param numPerPage 每页数量
     * @return
     */
    VideoInfo listTimelapseVideos(String startUid, int numPerPage);

    /**
     * 获得违章录像列表（相机文件类型 "peccancy_video"）
     *
     * @param startUid   起始文件 uid，为空时从头开始
     * @param numPerPage 每页数量
     * @return
     */
    VideoInfo listViolationVideos(String startUid, int numPerPage);

    /**
     * 获得蓝牙遥控录像列表（相机文件类型 "bt_video"）
     *
     * @param startUid   起始文件 uid，为空时从头开始
     * @param numPerPage 每页数量
     * @return
     */
    VideoInfo listRemoteVideos(String startUid, int numPerPage);

    /**
     * 获得后路事件（紧急）录像列表（相机文件类型 "hurg_video"）
     *
     * @param startUid   起始文件 uid，为空时从头开始
     * @param numPerPage 每页数量
     * @return
     */
    VideoInfo listRearEventVideos(String startUid, int numPerPage);

    /**
     * 获得后路循环录像列表（相机文件类型 "rear_video"）
     *
     * @param startUid   起始文件 uid，为空时从头开始
     * @param numPerPage 每页数量
     * @return
     */
    VideoInfo listRearLoopVideos(String startUid, int numPerPage);

    /**
     * 获得停车守护录像列表（相机文件类型 "guard_video"）
     *
     * @param startUid   起始文件 uid，为空时从头开始
     * @param numPerPage 每页数量
     * @return
     */
    VideoInfo listGuardVideos(String startUid, int numPerPage);

    /**
     * 获得后路缩时录像列表（相机文件类型 "hsec_video"）
     *
     * @param startUid   起始文件 uid，为空时从头开始
     * @param numPerPage 每页数量
     * @return
     */
    VideoInfo listRearTimelapseVideos(String startUid, int numPerPage);

    /**
     * 获得照片列表（相机文件类型 "bt_photo"）
     *
     * @param startUid   起始文件 uid，为空时从头开始
     * @param numPerPage 每页数量
     * @return
     */
    PhotoInfo listPhotos(String startUid, int numPerPage);

    /**
     * 解析固件版本号
     *
     * @param version 版本字符串
     * @return 版本号，无效时小于0
     */
    long parseVersionCode(String version);

    /**
     * 探测相机（7880 端口，无需登录）
     *
     * @param camera com.qihoo.dr.pojo.Camera
     * @return com.qihoo.dr.pojo.ErrorResponse
     */
    ErrorResponse probeCamera(Camera camera);

    /**
     * 移动相机上的多个文件
     *
     * @param paths 文件路径集合
     * @return com.qihoo.dr.pojo.ErrorResponse
     */
    ErrorResponse moveFiles(List<String> paths);

    /**
     * 让相机拍照或录像；拍照时把照片下载到 destFile
     *
     * @param destFile 照片本地保存路径
     * @param fileType "photo" 或 "video"
     * @param callback ProgressCallback 回调
     * @return com.qihoo.dr.pojo.ErrorResponse
     */
    ErrorResponse captureAndDownload(String destFile, String fileType, ProgressCallback callback);

    /**
     * 下载文件
     *
     * @param url      文件地址
     * @param destFile 本地保存路径
     * @param callback ProgressCallback callback
     * @return com.qihoo.dr.pojo.ErrorResponse
     */
    ErrorResponse downloadFile(String url, String destFile, ProgressCallback callback);

    /**
     * 比较两个固件版本号
     *
     * @param newVersion 新版本
     * @param oldVersion 旧版本
     * @return newVersion 大于 oldVersion 时为 true，任一无效时为 false
     */
    boolean isVersionNewer(String newVersion, String oldVersion);

    /**
     * 同步相机和应用时间
     *
     * @param timeStamp 应用时间
     * @return
     */
    ErrorResponse syncTime(Calendar timeStamp);

    /**
     * 连接Socket
     *
     * @param client        httpClient
     * @param resultCallback ResultCallback 回调
     * @return true 执行成功 false 失败
     */
    boolean connect(OkHttpClient client, ResultCallback resultCallback);

    /**
     * 设置相机热点（AP）密码
     *
     * @param password 新密码
     * @return
     */
    ErrorResponse setApPassword(String password);

    /**
     * 依据指定名称的发送相机指令
     *
     * @param module
     * @param message 命令参数
     * @return
     */
    ErrorResponse sendCommandWithParam(String module, String message);

    /**
     * 依据指定的名称发送相机指令
     *
     * @param module
     * @param mode   true：开 false:关
     * @return
     */
    ErrorResponse sendCommandWithFlag(String module, boolean mode);

    /**
     * 删除相机上的多个文件
     *
     * @param fileIds
     * @return
     */
    RemoteControlResponse deleteFiles(List<String> fileIds);

    /**
     * 直播地址的路径
     */
    String getLivePath();

    /**
     * 执行指定组合键指令
     *
     * @param controlAction 指定组合键任务
     * @return
     */
    RemoteControlResponse executeAction(RemoteControlAction controlAction);

    /**
     * Returns the firmware upgrade handle for this connection. After an upgrade ends or is
     * cancelled, call clearCallback on it so the listener passed to updateFirmware is no longer
     * referenced and can be reclaimed.
     */
    IFirmwareUpdate getFirmwareUpdater();

    /**
     * 断开相机通信
     */
    void release();

    /**
     * 注册相机监听器
     *
     * @param camera    com.qihoo.dr.pojo.Camera
     * @param listener  StateListener
     * 关注和处理返回的@LoginResponse
     */
    LoginResponse registerListener(Camera camera, final StateListener listener);
}
