/*
 * Buffers log lines in an in-memory queue and appends them to rotating files from a background
 * writer thread. The constructor records the package version name and starts the thread. The
 * thread wakes every three seconds, picks or creates a target file through initLogFile and drains
 * the whole queue into it. Folder path, name prefix and suffix are static and shared by all
 * instances. Nothing is written while the folder is unset. Files dated in the future are deleted.
 * A file that reaches 10 MB is followed by a new timestamped file, and the oldest file is deleted
 * once maxLogFiles exist.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingDeque;

public final class LogFile {

    /**
     * With two, a full newest file plus at least two matching files means the oldest is deleted
     * before a new one is started.
     */
    private static int maxLogFiles = 2;
    /**
     * Max file size in bytes (10 MB).
     */
    private static final int MAX_FILE_SIZE = 1024 * 1024 * 10;

    private static String fileNamePrefix = "360drlog";
    private static String fileNameSuffix = ".log";

    /**
     * Must be set through setLogFolder before anything is written; while it is null or empty,
     * initLogFile returns null and lines stay queued.
     */
    private static String logFolderPath;

    /**
     * Set by every constructor, so the latest instance's package version is printed unless
     * customVersion is non-empty.
     */
    private static String versionName;
    private static String customVersion;

    private final Object writeLock = new Object();

    private Thread writerThread;

    /**
     * Read under stateLock by the writer loop; the loop also ends when the sleep is interrupted or
     * on any unexpected error.
     */
    boolean stopped = false;

    private final Object stateLock = new Object();

    /**
     * Thread-safe deque, so other threads can add lines while the writer takes them from the head.
     */
    LinkedBlockingDeque<String> logQueue;

    /**
     * @param context Ap context
     */
    public LogFile(Context context) {

        // The queue must exist before startThread runs, because the writer thread reads it.
        logQueue = new LinkedBlockingDeque<>();

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            versionName = "unknown";
        }

        startThread();
    }

    public static void setLogFolder(String folder) {
        logFolderPath = folder;
    }

    public static String getFileNamePrefix() {
        return fileNamePrefix;
    }

    public static void setCustomVersion(String customVersionName) {
        customVersion = customVersionName;
    }

    public static String getFileNameSuffix() {
        return fileNameSuffix;
    }

    public static void setFileNamePrefix(String logname) {
        fileNamePrefix = logname;
    }

    public static void setFileNameSuffix(String namesuffix) {
        fileNameSuffix = namesuffix;
    }

    /**
     * 启动线程
     *
     * @return 是否启动成功
     */
    public boolean startThread() {
        // Returns false, starting nothing, while the previous writer is alive; a dead writer is
        // replaced by a new thread.
        if (writerThread != null) {
            DRLog.d("LogFile", "start mThread.isAlive() = " + writerThread.isAlive());
            if (writerThread.isAlive()) {
                return false;
            }
        }
        writerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isStopped()) {
                    try {
                        // Lines gather for up to three seconds, then are written in one open,
                        // append, close cycle.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        break;
                    }

                    if (logQueue.isEmpty()) {// Prevent creation of log file if there is nothing in the queue.
                        continue;
                    }
                    FileWriter logWriter = null;
                    try {
                        File logFile = initLogFile();

                        if (logFile == null) {
                            // Null means the folder is unset or file selection failed; the queue
                            // is kept and the next cycle tries again.
                            continue;// loop and try again...
                        }
                        // Append mode keeps earlier content when the newest existing file is
                        // reused.
                        logWriter = new FileWriter(logFile, true);
                        try {
                            // Lines added while draining are written in the same batch; the catch
                            // covers the queue emptying between isEmpty and remove.
                            while (!logQueue.isEmpty()) {
                                logWriter.write(logQueue.remove());
                            }
                        } catch (NoSuchElementException e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable e) {
                        // Stop the writer thread on any other failure
                        break;
                    } finally {
                        if (logWriter != null) {
                            try {
                                logWriter.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        if (writerThread != null) {
            writerThread.start();
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null message. Otherwise it writes a millisecond timestamp, device model,
     * OS release, version, then pid and tid padded to five columns, then tag and message, ending
     * in a newline.
     */
    static String formatLogLine(String tag, String msg) {
        if (msg == null) {
            return null;
        }
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared across logging threads.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());
        String dateStr = dateFormatter.format(new Date(System.currentTimeMillis()));
        String ownerVersion = versionName;
        if (!TextUtils.isEmpty(customVersion)) {
            ownerVersion = customVersion;
        }
        return String.format("%s %s %s %s %5d %5d %s: %s\n", dateStr, Build.MODEL, Build.VERSION.RELEASE, ownerVersion,
            android.os.Process.myPid(), android.os.Process.myTid(), tag, msg);
    }

    /**
     * Removes files whose last-modified time is later than now; otherwise they would sort as
     * newest in initLogFile and keep receiving appends.
     */
    private static void deleteAbnormalFiles(File[] logFileList) {
        if (logFileList == null || logFileList.length <= 0) {
            return;
        }
        long currtime = new Date().getTime();
        for (File file : logFileList) {
            if (file == null) {
                continue;
            }
            //最后修改时间晚于当前时间的文件
            boolean isLargeModifyTime = file.lastModified() > currtime;
            if (isLargeModifyTime) {
                FileUtil.deleteRecursively(file);
                DRLog.i("LogFile", "deleteAllLogFileAbnormal file = " + file.getName());
            }
        }
    }

    private File[] listLogFiles(File folder) {
        // Returns null if the folder cannot be listed.
        File[] logFileList = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (TextUtils.isEmpty(filename)) {
                    return false;
                }
                String namePrefix = LogFile.getFileNamePrefix();
                String nameSuffix = LogFile.getFileNameSuffix();
                // With both prefix and suffix set, a name must match both; with one set, only that
                // one is checked; with neither, every entry in the folder matches.
                if (TextUtils.isEmpty(namePrefix) && TextUtils.isEmpty(nameSuffix)) {
                    return true;
                }
                if (!TextUtils.isEmpty(namePrefix) && !TextUtils.isEmpty(nameSuffix)) {
                    return (filename.startsWith(namePrefix) && filename.endsWith(nameSuffix));
                }
                if (TextUtils.isEmpty(namePrefix)) {
                    return filename.endsWith(nameSuffix);
                } else {
                    return filename.startsWith(namePrefix);
                }
            }
        });
        return logFileList;
    }

    private File initLogFile() {
        File logFile = null;
        try {
            String folderPath = LogFile.logFolderPath;
            if (TextUtils.isEmpty(folderPath)) {
                return null;
            }

            File folder = new File(folderPath);
            FileUtil.ensureDirectory(folder);

            File[] logFileList = null;

            //清理异常日志
            logFileList = listLogFiles(folder);
            deleteAbnormalFiles(logFileList);

            // list files again after delete the abnormal files item
            logFileList = listLogFiles(folder);
            if (logFileList != null && logFileList.length > 1) {
                // Sorts oldest first by last-modified time, so index 0 is deleted on rotation and
                // the last entry is the append target.
                Arrays.sort(logFileList, new Comparator() {
                    @Override
                    public int compare(Object object1, Object object2) {
                        long diff = ((File) object1).lastModified() - ((File) object2).lastModified();
                        if (diff > 0) {
                            return 1;
                        } else if (diff == 0) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
            }
            DRLog.d("LogFile", "initLogFile logFileList = " + fileListToString(logFileList));
            if (logFileList == null || logFileList.length <= 0) {
                // newLogFile only builds a File object; the writer's append-mode FileWriter
                // creates the file on the first write.
                logFile = newLogFile();
            } else {
                // Example: with older a and newer b at 10 MB, b is full and the count 2 reaches
                // maxLogFiles, so a is deleted and a new file takes its place.
                logFile = logFileList[logFileList.length - 1];
                if (!isFileUnderLimit(logFile)) {
                    if (logFileList.length >= maxLogFiles) {
                        // Too many log files, delete the oldest one.
                        FileUtil.deleteRecursively(logFileList[0]);
                    }
                    // Current file is full, open a new one.
                    logFile = newLogFile();
                }
                // else: current file is valid, just use it.
            }
            DRLog.d("LogFile", "initLogFile logFile = " + logFile);
        } catch (Exception exp) {
            // Any exception during selection gives null, so the writer retries on the next cycle.
            logFile = null;
        }
        return logFile;
    }

    private static String fileListToString(File[] files) {
        if (files == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < files.length; i++) {
            sb.append(files[i].getName());
            if (i != files.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * @return 时间戳
     */
    private static String createTimestamp() {
        // Gives six date digits, a dash and six time digits; newLogFile places this between prefix
        // and suffix.
        DateFormat dateFormatter = new SimpleDateFormat("yyMMdd-HHmmss", Locale.getDefault());
        return dateFormatter.format(new Date());
    }

    private static File newLogFile() {
        File logFile = new File(logFolderPath + "/" + fileNamePrefix + createTimestamp() + fileNameSuffix);
        return logFile;
    }

    /**
     * A file of exactly MAX_FILE_SIZE bytes counts as full; File.length returns 0 for a missing
     * file, which therefore counts as under the limit.
     */
    private static boolean isFileUnderLimit(File file) {
        try {
            if (file.length() < MAX_FILE_SIZE) {
                return true;
            }
        } catch (Exception exp) {
            return false;
        }
        return false;
    }

    private boolean isStopped() {
        // The lock lets the writer thread see changes made under stateLock by other threads.
        synchronized (stateLock) {
            return stopped;
        }
    }
}
