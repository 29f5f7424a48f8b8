package com.qihoo.dr.camera;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.dr.CameraServiceMgr;
import com.qihoo.dr.connector.base.R;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.DeviceIdentity;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.DrToast;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.videomask.VideoMaskUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Downloads each listed file in the background. When it finishes, it adds every file that now
 * exists to the gallery and reports the last local path it reached.
 */
public final class DownloadFileTask extends AsyncTask<Object, String, String> {
    private Context context;
    private DownloadListener listener;
    private Type type;

    public enum Type {
        VIDEO,
        PHOTO
    }

    private List<? extends DeviceIdentity> fileList = null;

    @Override
    protected final String doInBackground(Object[] params) {
        return this.downloadFiles();
    }

    /**
     * A file counts as saved only if something exists at its local path. A toast appears
     * only when at least one file is missing.
     */
    @Override
    protected final void onPostExecute(String dst) {
        super.onPostExecute(dst);
        this.listener.onFileResult(dst);
        int fileCount = 0;
        int saveSuccessCount = 0;
        for (int i = 0; i < this.fileList.size(); i++) {
            fileCount++;
            String fileName = this.fileList.get(i).getLocalPath();
            if (fileName != null && new File(fileName).exists()) {
                saveSuccessCount++;
                ImageUtil.updateGallery(this.context, fileName, ImageUtil.UpdateGalleryType.ADD);
                DRLog.i("DownloadFileTask", "downLoadSelectionFiles updateGallery CarVideoList index:" + i + ",fileName:" + fileName);
            }
        }
        if (fileCount != saveSuccessCount) {
            if (saveSuccessCount == 0) {
                DrToast.showToast(R.string.ID_FileSaveFail);
            } else {
                DrToast.showToast(R.string.ID_FileSaveSomeOK);
            }
        }
    }

    @Override
    protected final void onProgressUpdate(String[] values) {
        super.onProgressUpdate(values);
        this.listener.onProgressUpdate(values);
    }

    public DownloadFileTask(Context context, List<? extends DeviceIdentity> fileList, Type type, DownloadListener listener) {
        this.context = context;
        this.type = type;
        this.fileList = fileList;
        this.listener = listener;
    }

    /**
     * The listener is marked first so that the download, which receives the listener, can see the flag
     * during a transfer. The task then cancels without interrupting, and the loop stops before the
     * next file.
     */
    public final void cancelDownload() {
        if (this.listener != null) {
            this.listener.markCancelled();
        }
        super.cancel(false);
    }

    /**
     * Returns the local path of the last entry reached. Returns null if the list is null, or if
     * an entry has a null path, which also ends the loop. Null entries are skipped without
     * counting progress.
     */
    private String downloadFiles() {
        String dst = null;
        if (this.fileList == null) {
            dst = null;
        } else {
            int size = this.fileList.size();
            int indexCount = 0;
            for (DeviceIdentity deviceIdentity : this.fileList) {
                if (isCancelled()) {
                    DRLog.e("DownloadFileTask", "downLoadSelectionFiles isCancelled() !!!");
                    break;
                }
                if (deviceIdentity != null) {
                    String remoteUrl = deviceIdentity.getRemoteUrl();
                    dst = deviceIdentity.getLocalPath();
                    if (dst == null) {
                        dst = null;
                        break;
                    }
                    // The listener gets the zero-based index before the download starts. Published
                    // progress is one-based, so the first of three files publishes "1" and "3".
                    this.listener.onFileProgress(indexCount, size);
                    indexCount++;
                    publishProgress(Integer.toString(indexCount), Integer.toString(size));
                    try {
                        CameraServiceMgr cameraService = DrSdk.getCameraService();
                        // The download runs while this log message is built, so removing the log line
                        // would also remove the download.
                        DRLog.i("DownloadFileTask", "downLoadSelectionFiles download:" + dst + " return:"
                                + (cameraService.connector == null ? null
                                        : cameraService.connector.downloadFile(remoteUrl, dst, this.listener)).getResultStatus());
                        // Mask data is fetched only when its URL is non-empty and the camera
                        // supports masks.
                        String videoMaskDataUrl = deviceIdentity.getMaskDataUrl();
                        if (!TextUtils.isEmpty(videoMaskDataUrl)) {
                            CameraServiceMgr maskCameraService = DrSdk.getCameraService();
                            if (maskCameraService.camera != null && maskCameraService.camera.isSupportVideoMask()) {
                                // The mask data is cached as "<video file name>.vmd"
                                String maskFilePath;
                                // For example, dst "/x/a.mp4" becomes the cache dir plus
                                // "a.mp4.vmd", so the cache dir string must end with a separator.
                                if (TextUtils.isEmpty(dst)) {
                                    maskFilePath = dst;
                                } else {
                                    String name = new File(dst).getName();
                                    maskFilePath = DirectoryConfig.getInstance().getVideoMaskDataCacheDir() + name + ".vmd";
                                }
                                // A null result makes getBytes throw. The outer catch logs it, and
                                // the old mask file has already been deleted.
                                String maskData = VideoMaskUtils.fetchVideoMaskData(this.context, videoMaskDataUrl);
                                try {
                                    if (!TextUtils.isEmpty(maskFilePath)) {
                                        File file = new File(maskFilePath);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        byte[] bytes = maskData.getBytes();
                                        FileOutputStream stream = null;
                                        try {
                                            File maskFile = new File(maskFilePath);
                                            if (!maskFile.exists()) {
                                                // Parent directories must exist before the
                                                // FileOutputStream is opened.
                                                maskFile.getParentFile().mkdirs();
                                            }
                                            stream = new FileOutputStream(maskFile);
                                            stream.write(bytes);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (stream != null) {
                                                try {
                                                    stream.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    DRLog.e("VideoMaskUtils", "saveVideoMaskData2File", e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one file is logged, and the loop moves on to the next file.
                        DRLog.e("DownloadFileTask", "downLoadSelectionFiles ", e);
                    }
                }
            }
        }
        return dst;
    }

    /**
     * This runs instead of onPostExecute after a cancel, so onFileResult and the gallery update
     * are skipped.
     */
    @Override
    protected final void onCancelled() {
        super.onCancelled();
        try {
            this.listener.onCancelled();
        } catch (Exception e) {
            DRLog.e("DownloadFileTask", "onCancelled", e);
        }
    }
}
