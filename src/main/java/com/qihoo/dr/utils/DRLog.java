/*
 * Static logging helper driven by two flags, both false until they are set: sPrintLog sends lines
 * to logcat and sSaveLog sends them to a file. Each level method turns null text into an empty
 * string, appends the calling thread id, prints the line if printing is on, then starts the shared
 * LogFile if needed and queues a formatted line. The Throwable overloads write the stack trace
 * into the text and then call the plain level method. The convertSecretLog overloads mask values
 * before they are logged.
 */
package com.qihoo.dr.utils;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.dr.connector.cam511.DrSdk;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK日志工具
 * 
 */
public class DRLog {
    /**
     * False by default, so nothing reaches logcat until setPrintLog(true) is called.
     */
    private static boolean sPrintLog;

    private static boolean sSaveLog;
    /**
     * Stays null until the first saved line, and stays null after a failed start, in which case
     * toFile drops lines.
     */
    private static LogFile mLogFile;

    public static boolean isPrintLog() {
        return sPrintLog;
    }

    public static void setPrintLog(boolean printLog) {
        DRLog.sPrintLog = printLog;
    }

    public static boolean isLog() {
        return isPrintLog() || isSaveLog();
    }

    /**
     * Synchronized so that concurrent first log calls create only one LogFile and start only one
     * thread. If the constructor throws, the error is swallowed and mLogFile stays null, so the
     * next log call tries again.
     */
    public static synchronized void startLogFileIfNeed() {
        try {
            if (isSaveLog() && mLogFile == null) {
                mLogFile = new LogFile(DrSdk.getContext());
                mLogFile.startThread();
            }
        } catch (Throwable e) {
            // 日志文件启动失败时忽略
        }
    }

    public static void toFile(String tag, String log) {
        // The field is read once into a local, so another thread cannot change it between the null
        // check and the add.
        LogFile logFile = mLogFile;
        if (logFile != null) {
            String log2 = LogFile.formatLogLine(tag, log);
            try {
                logFile.logQueue.add(log2);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For example, "connected" logged on thread 12 becomes "connected tid=12". The d, w, v and i
     * methods all print with Log.w; only e uses Log.e.
     */
    public static void d(String tag, String log) {
        if (log == null) {
            log = "";
        }
        log += " tid=" + Thread.currentThread().getId();

        if (sPrintLog) {
            Log.w(tag, log);
        }
        // The file is started before the line is queued, so the first saved line already has a
        // queue to land in.
        if (isSaveLog()) {
            startLogFileIfNeed();
            toFile(tag, log);
        }
    }

    public static void w(String tag, String log) {
        if (log == null) {
            log = "";
        }
        log += " tid=" + Thread.currentThread().getId();
        if (sPrintLog) {
            Log.w(tag, log);
        }
        if (isSaveLog()) {
            startLogFileIfNeed();
            toFile(tag, log);
        }
    }

    public static void v(String tag, String log) {
        if (log == null) {
            log = "";
        }
        log += " tid=" + Thread.currentThread().getId();
        if (sPrintLog) {
            Log.w(tag, log);
        }
        if (isSaveLog()) {
            startLogFileIfNeed();
            toFile(tag, log);
        }
    }

    public static void i(String tag, String log) {
        if (log == null) {
            log = "";
        }
        log += " tid=" + Thread.currentThread().getId();
        if (sPrintLog) {
            Log.w(tag, log);
        }
        if (isSaveLog()) {
            startLogFileIfNeed();
            toFile(tag, log);
        }
    }

    public static void e(String tag, String log) {
        if (log == null) {
            log = "";
        }
        log += " tid=" + Thread.currentThread().getId();
        if (sPrintLog) {
            Log.e(tag, log);
        }
        if (isSaveLog()) {
            startLogFileIfNeed();
            toFile(tag, log);
        }
    }


    /**
     * Produces "text tid=N  --  " followed by the stack trace, then passes it to e(tag, log),
     * which appends its own tid suffix. A null tr throws NullPointerException.
     */
    public static void e(String tag, String log, Throwable tr) {
        if (log == null) {
            log = "";
        }
        log += " tid=" + Thread.currentThread().getId();
        StringWriter sw = new StringWriter();
        sw.append(log);
        sw.append("  --  ");
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        e(tag, sw.toString());
    }

    /**
     * Works like the e overload, but puts no separator between the text and the stack trace.
     */
    public static void i(String tag, String log, Throwable tr) {
        if (log == null) {
            log = "";
        }
        log += " tid=" + Thread.currentThread().getId();
        StringWriter sw = new StringWriter();
        sw.append(log);
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        i(tag, sw.toString());
    }

    public static boolean isSaveLog() {
        return sSaveLog;
    }

    public static void setSaveLog(boolean saveLog) {
        DRLog.sSaveLog = saveLog;
    }

    ///////*******日志脱敏*******///////

    public static String convertSecretLog(boolean value){
        // The primitive overloads mask the String.valueOf form; any Throwable gives "" instead of
        // the value.
        try{
            return convertSecretLog(String.valueOf(value));
        }catch (Throwable ignored){
            return "";
        }
    }

    public static String convertSecretLog(double value){
        try{
            return convertSecretLog(String.valueOf(value));
        }catch (Throwable ignored){
            return "";
        }
    }

    public static String convertSecretLog(float value){
        try{
            return convertSecretLog(String.valueOf(value));
        }catch (Throwable ignored){
            return "";
        }
    }

    public static String convertSecretLog(long value){
        try{
            return convertSecretLog(String.valueOf(value));
        }catch (Throwable ignored){
            return "";
        }
    }

    public static String convertSecretLog(int value){
        try{
            return convertSecretLog(String.valueOf(value));
        }catch (Throwable ignored){
            return "";
        }
    }

    /**对日志内容脱敏**/
    public static String convertSecretLog(String value) {
        // Null or empty input is returned unchanged, so null stays null.
        if (TextUtils.isEmpty(value)) {
            return value;
        }

        String result = "";
        // The second argument to maskName depends on the length: length-4 for more than 4 chars,
        // length-2 for 3–4, length-1 for 2, and -1 for 1. For example, "abcdef" (6 chars) calls
        // maskName(value, 2).
        if (value.length() > 4) {
            result = CommonUtil.maskName(value, value.length() - 4);
        } else if (value.length() > 2) {
            result = CommonUtil.maskName(value, value.length() - 2);
        } else if (value.length() > 1) {
            result = CommonUtil.maskName(value, value.length() - 1);
        } else {
            result = CommonUtil.maskName(value, -1);
        }
        return result;
    }
}
