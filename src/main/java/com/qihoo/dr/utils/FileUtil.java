/*
 * Deletes files and directory trees, creates directories and measures file sizes on the local file
 * system, logging through DRLog. deleteFile turns a path into a File and passes it to
 * deleteRecursively, which deletes children depth-first before the directory itself.
 */
package com.qihoo.dr.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUtil {
    /**
     * @param filePath 路径
     * @return 是否删除
     */
    public static boolean deleteFile(String filePath) {
        if (filePath != null) {
            return deleteRecursively(new File(filePath));
        }
        return false;
    }

    /**
     * Returns true only if the target existed and it and every entry under it were deleted; a
     * missing target yields false. A failed child does not stop the walk, so the rest is still
     * removed, but the parent delete then fails because the directory is not empty.
     */
    public static boolean deleteRecursively(File selectedFile) {
        boolean bSuccess = false;

        if (selectedFile.exists()) {
            if (selectedFile.isFile()) {
                bSuccess = selectedFile.delete();
            } else {
                bSuccess = true;
                // listFiles returns null on an I/O error or for an unlistable path; the loop is
                // then skipped and only the directory delete is tried.
                File[] children = selectedFile.listFiles();
                if (children != null) {
                    for (File file : children) {
                        if (!deleteRecursively(file))
                            bSuccess = false;
                    }
                }
                if (!selectedFile.delete())
                    bSuccess = false;
            }
        }

        if (bSuccess) {
            DRLog.d("FileUtil", "deleteFile bSuccess=" + true + " filePath=" + selectedFile.getPath());
        }
        return bSuccess;
    }

    public static void ensureDirectory(File directory) {
        // The result of mkdirs is not checked, so callers cannot assume the directory exists
        // afterwards.
        if (directory.exists()) {
            return;
        }

        // Try to create the directory if it does not exist
        directory.mkdirs();
    }

    /**
     * Returns 0 when the file is missing or when opening or reading it fails; the stream is closed
     * in finally either way.
     */
    public static long getFileSize(String filePath) {
        long length = 0;
        FileInputStream stream = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                stream = new FileInputStream(file);
                length = stream.available();
            }
        } catch (IOException e) {
            DRLog.e("FileUtil", "getFileSize", e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                DRLog.e("FileUtil", "getFileSize", e);
            }
        }
        return length;
    }
}
