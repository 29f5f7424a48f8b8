/*
 * Saves bitmaps to files and keeps the media store and gallery in step with files that are added
 * or removed. Media store rows are inserted and deleted through the RePlugin plugin provider
 * client, and gallery refreshes go out as media-scanner broadcasts. deleteMediaFile removes the
 * row and then the file, and the file delete leads to a DELETE broadcast; updateGallery with ADD
 * inserts a row first and broadcasts its content Uri. Failures are logged and absorbed, and show
 * only through return values.
 */
package com.qihoo.dr.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.MediaInfoReader.ImageInfo;
import com.qihoo.dr.MediaInfoReader.VideoInfo;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具类
 */
public final class ImageUtil {

    /**
     * image save to file.
     *
     * @param bitmap   bitmap file.
     * @param format   bitmap format.
     * @param fileName file full path.
     * @return saved succeed or not.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format, String fileName) {
        boolean result = false;
        // A null bitmap returns false before any file or folder is touched.
        if (bitmap == null) {
            return false;
        }

        FileOutputStream fileOutputStream = null;
        try {
            File f = new File(fileName);
            // If fileName has no parent folder, getParent is null, the File constructor throws,
            // and the catch turns that into false.
            File folder = new File(f.getParent());
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            fileOutputStream = new FileOutputStream(f);
            // Quality 90 applies to lossy formats such as JPEG and is ignored for PNG; result is
            // compress's own flag, and a later flush failure does not reset it.
            result = bitmap.compress(format, 90, fileOutputStream);
            fileOutputStream.flush();
        } catch (Throwable e) {
            DRLog.e("ImageUtil", "saveBitmapToFile ", e);
        } finally {
            // The stream is closed in finally so the file handle is released even when compress or
            // flush throws.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * remove local file with filePath.
     *
     * @param isVideo  whether is video file.
     * @param filePath file full path.
     * @param context  Context.
     * @return deleted succeed or not.
     */
    public static boolean deleteMediaFile(boolean isVideo, String filePath, Context context) {
        // An empty path or a null context returns false without touching the media store or the
        // file.
        if (TextUtils.isEmpty(filePath) || context == null) {
            return false;
        }
        int delete = 0;
        try {
            // remove item from mediaStore database
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                ContentResolver cr = context.getContentResolver();
                // The resolver is only checked for null; the delete itself goes through
                // PluginProviderClient with the plugin context.
                if (cr != null) {
                    if (isVideo) {
                        // Deletes rows whose DATA column equals the full path; delete holds the
                        // number of rows removed.
                        delete = PluginProviderClient.delete(RePlugin.getPluginContext(),
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?", new String[]{filePath});

                    } else {
                        delete = PluginProviderClient.delete(RePlugin.getPluginContext(),
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + "=?", new String[]{filePath});
                    }
                    DRLog.d("ImageUtil", "deleteMediaFile contentResolver.delete--isVideo=" + isVideo + "--filePath = " + filePath + "--delete=" + delete);
                }
            }
        } catch (Throwable e1) {
            DRLog.e("ImageUtil", "deleteMediaFile", e1);
        }

        // remove the file itself
        boolean deleteResult = deleteFileAndUpdateGallery(filePath, context);

        // True when either a row or the file was removed, so a file that is already gone but still
        // listed reports success.
        return delete > 0 || deleteResult;
    }

    /**
     * remove the file and notify the gallery.
     *
     * @param filePath file full path.
     * @param context  Context.
     * @return deleted succeed or not.
     */
    private static boolean deleteFileAndUpdateGallery(String filePath, Context context) {
        boolean deleteResult = false;
        if (!TextUtils.isEmpty(filePath) && context != null) {
            try {
                File fdelete = new File(filePath);
                // A missing file leaves deleteResult false, so no broadcast is sent for it.
                if (fdelete.exists()) {
                    deleteResult = fdelete.getAbsoluteFile().delete();
                }
                // The gallery refresh needs API 21 or later and a delete that succeeded.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    if (deleteResult) {
                        DRLog.d("ImageUtil", "deleteMediaFile2 updateGallery");
                        updateGallery(context, filePath, UpdateGalleryType.DELETE);
                    }
                }
            } catch (Throwable e1) {
                DRLog.e("ImageUtil", "deleteMediaFile2", e1);
            }
        }
        return deleteResult;
    }

    /**
     * UpdateGallery type.
     */
    public enum UpdateGalleryType {
        /**
         * ADD inserts a media store row before the scan broadcast; DELETE only broadcasts the file
         * Uri.
         */
        ADD,
        DELETE
    }

    /**
     * UpdateGallery of media type.
     *
     * @param context  Context.
     * @param filePath file full path.
     * @param type     whether the file was added or deleted.
     */
    public static void updateGallery(Context context, String filePath, UpdateGalleryType type) {
        DRLog.d("ImageUtil", "updateGallery file = " + filePath);
        // A null context skips everything; filePath is not checked, so a null path throws inside
        // the try and is only logged.
        if (context != null) {
            Uri contentUri = null;
            try {
                File file = new File(filePath);
                if (type == UpdateGalleryType.ADD) {
                    contentUri = insertToMediaStore(context, filePath);
                }
                if (contentUri == null) {
                    contentUri = Uri.fromFile(file);
                }
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
            } catch (Exception e) {
                DRLog.e("ImageUtil", "updateGallery filePath=" + filePath, e);
            }
        }

    }

    /**
     * @param context  Context.
     * @param filePath filePath file full path.
     * @return Uri.
     */
    private static Uri insertToMediaStore(Context context, String filePath) {
        DRLog.d("ImageUtil", "insertToMediaStore file = " + filePath);
        Uri contentUri = null;
        if (context != null) {
            try {
                File file = new File(filePath);
                Uri fileUri = Uri.fromFile(file);
                // The MIME type comes from the path's extension only, not the file contents; an
                // unknown extension gives an empty or null type, nothing is inserted, and null is
                // returned.
                String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                DRLog.d("ImageUtil", "insertToMediaStore mimeType = " + mimeType);
                ContentValues values = new ContentValues();
                if (!TextUtils.isEmpty(mimeType)) {
                    // Any type containing "video" is stored as video; every other known type,
                    // including ones that are not images, goes to the images table.
                    if (mimeType.contains("video")) {
                        DRLog.d("ImageUtil", "insertToMediaStore media is video");
                        values.put(MediaStore.Video.Media.DATA, filePath);
                        // lastModified is in milliseconds and MediaStore dates are in seconds,
                        // hence the division: 12,345 ms becomes 12.
                        values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
                        values.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
                        values.put(MediaStore.Video.Media.SIZE, file.length());
                        // Duration and dimensions come from the media info provider if one is set;
                        // without it the row holds only path, dates and size.
                        if (DrSdk.getMediaInfoProvider() != null) {
                            VideoInfo videoInfo = DrSdk.getMediaInfoProvider().getVideoInfo(filePath);
                            DRLog.d("ImageUtil", "insertToMediaStore videoInfo = " + videoInfo);
                            if (videoInfo != null) {
                                // A non-positive duration or dimension is left out rather than
                                // stored.
                                if (videoInfo.duration > 0) {
                                    values.put(MediaStore.Video.Media.DURATION, videoInfo.duration);
                                }
                                if (videoInfo.width > 0 && videoInfo.height > 0) {
                                    values.put(MediaStore.Video.Media.WIDTH, videoInfo.width);
                                    values.put(MediaStore.Video.Media.HEIGHT, videoInfo.height);
                                }
                            }
                        }
                        // Returns the new row's content Uri, which updateGallery uses as the scan
                        // target.
                        contentUri = PluginProviderClient.insert(RePlugin.getPluginContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        DRLog.d("ImageUtil", "insertToMediaStore media is image");
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
                        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
                        values.put(MediaStore.Images.Media.SIZE, file.length());
                        if (DrSdk.getMediaInfoProvider() != null) {
                            ImageInfo imageInfo = DrSdk.getMediaInfoProvider().getImageInfo(filePath);
                            DRLog.d("ImageUtil", "insertToMediaStore imageInfo = " + imageInfo);
                            // Width and height are written together only when both are positive.
                            if (imageInfo != null && imageInfo.width > 0 && imageInfo.height > 0) {
                                values.put(MediaStore.Images.Media.WIDTH, imageInfo.width);
                                values.put(MediaStore.Images.Media.HEIGHT, imageInfo.height);
                            }
                        }
                        contentUri = PluginProviderClient.insert(RePlugin.getPluginContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
            } catch (Exception e) {
                DRLog.e("ImageUtil", "insertToMediaStore filePath=" + filePath, e);
            }
        }
        DRLog.d("ImageUtil", "insertToMediaStore contentUri = " + contentUri);
        return contentUri;
    }

    /**
     * find out the imgType.
     * @param _imgPath the path of image
     * @return type of the image .
     * */
    public static String getImageType(String _imgPath) {
        String imgType = "";
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header, so no pixel memory is allocated;
            // decodeFile then returns null but fills outMimeType.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(_imgPath, options);
            // outMimeType is null when the file cannot be decoded, so callers can get null here;
            // the empty string comes back only when an exception is thrown.
            imgType = options.outMimeType;
            DRLog.d("ImageUtil", imgType);
        } catch (Throwable e) {
            DRLog.e("ImageUtil", "getImageType", e);
        }
        return imgType;
    }
}
