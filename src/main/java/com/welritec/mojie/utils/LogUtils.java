/*
 * Static logging helper that records the caller's file, method and line from a fresh stack trace.
 * It routes messages for two specific tags to a dated log file, which is appended on a pool
 * thread. Static fields carry the caller details from getMethodNames to createLog. They also hold
 * the path, file-name pattern and retention days that writeLogtoFile, delFile and getDateBefore
 * must agree on. Every tagged logging method first checks isDebuggable, and since that returns
 * false they return immediately.
 */
package com.welritec.mojie.utils;

import android.os.Environment;
import android.util.Log;

import com.welritec.mojie.base.BaseApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogUtils {

    /**
     * Filled by getMethodNames and read by createLog, and by the one-argument w and wtf as their
     * tag.
     */
    public static String className;
    public static String methodName;
    public static int lineNumber;

    /**
     * Daily files are named date + "--" + this name, as in yyyy-MM-dd--MsgLog.txt; delFile
     * rebuilds the same pattern to find the file it removes.
     */
    public static String mLogFileName = "MsgLog.txt";
    /**
     * Retention used by getDateBefore: the file dated exactly this many days ago is the one
     * delFile removes.
     */
    public static int mLogFileSaveDays = 7;
    public static String mLogPath = "/sdcard/xxgj/log";
    public static char mLogType = 'v';

    public static Boolean mLogSwitch = true;
    /**
     * Off by default, so writeLogtoFile queues nothing until this is set to true.
     */
    public static Boolean mLogWriteToFile = false;

    public static SimpleDateFormat mLogSdf = new SimpleDateFormat("MM-dd HH:mm:ss");
    public static SimpleDateFormat mLogFileDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static boolean isDebuggable() {
        return false;
    }

    /**
     * Produces "method(File.java:42)" directly followed by the message, with no separator, using
     * whatever the static caller fields last held.
     */
    public static String createLog(String log) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(methodName);
        buffer.append("(").append(className).append(":").
                append(lineNumber).append(")");
        buffer.append(log);
        return buffer.toString();
    }

    public static void e(String log) {
        e(null, createLog(log));
    }

    public static void e(String tag, String log) {
        if (!isDebuggable()) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        createLog(log);
        switchWriteLog(tag, log);
    }

    public static void i(String log) {
        i(null, createLog(log));
    }

    public static void i(String tag, String log) {

        if (!isDebuggable()) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        createLog(log);
        switchWriteLog(tag, log);
    }

    public static void d(String log) {
        d(null, createLog(log));
    }

    public static void d(String tag, String log) {
        if (!isDebuggable()) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        createLog(log);
        switchWriteLog(tag, log);
    }

    public static void v(String log) {
        v(null, createLog(log));
    }

    public static void v(String tag, String log) {
        if (!isDebuggable()) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        createLog(log);
        switchWriteLog(tag, log);
    }

    public static void w(String log) {
        w(className, createLog(log));
    }

    public static void w(String tag, String log) {
        if (!isDebuggable()) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        createLog(log);
        switchWriteLog(tag, log);
    }

    public static void wtf(String log) {
        wtf(className, createLog(log));
    }

    public static void wtf(String tag, String log) {
        if (!isDebuggable()) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        // Only wtf passes text to android.util.Log; the other levels just hand the raw message to
        // switchWriteLog.
        Log.wtf(tag != null ? tag : className, createLog(log));
        switchWriteLog(tag, log);
    }

    public static void switchWriteLog(String tag, String log) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (tag == null) {
            return;
        }
        // Only these two tags reach the file; every other tag stops here.
        switch (tag) {
            case "MinaClient":
            case "ClientHandler_Log":
                writeLogtoFile(log);
                break;
        }
    }

    /**
     * Clears the shared writer reference and removes the log file that has just passed the
     * retention window.
     */
    public static void clean() {
        mFileWriter = null;
        delFile();
    }

    public static FileWriter mFileWriter = null;

    /**
     * 在 ThreadPoolManager 中异步追加写入当天的日志文件
     */
    public static void writeLogtoFile(final String logString) {
        if (mLogWriteToFile) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        Date now = new Date();
                        String strDate = mLogFileDateFormat.format(now);
                        String line = mLogSdf.format(now) + "    " + logString;
                        String logTemp = "--";

                        // When external storage is not mounted, the path switches to the app's
                        // internal files directory. The reassignment persists, so later writes and
                        // delFile also use that directory.
                        if (!Environment.getExternalStorageState().equals("mounted")) {
                            mLogPath = BaseApplication.getContext().getFilesDir().getAbsolutePath() + File.separator +
                                    "xxgj/log";
                        }

                        File dir = new File(mLogPath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(dir, strDate + logTemp + mLogFileName);
                        // The true flag opens the file in append mode, so each task adds one
                        // timestamped line to the current day's file.
                        mFileWriter = new FileWriter(file, true);

                        BufferedWriter writer = new BufferedWriter(mFileWriter);
                        writer.write(line);//写入到文件中
                        writer.newLine();
                        writer.close();
                        mFileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
            };
            ThreadPoolManager.getInstance().addTask(r);
        }
    }

    //删除前 N 天日志文件
    public static void delFile() {
        // Only the single file for the date from getDateBefore is deleted; older files are not
        // searched for.
        String oldPath = mLogFileDateFormat.format(getDateBefore()) + "--" + mLogFileName;
        File file = new File(mLogPath, oldPath);
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    /**
     * Returns the date mLogFileSaveDays days before today. On the 20th with 7 days, day is 20 and
     * DATE becomes 13. On the 3rd, after a 30-day month, day is 3 + 30 = 33 and the previous
     * month's calendar is set to 26, which is seven days back.
     */
    public static Date getDateBefore() {
        Date d = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        int day;
        if (now.get(Calendar.DATE) >= mLogFileSaveDays) {
            day = now.get(Calendar.DATE);
        } else {
            // 上个月的最后一天
            Calendar lastMonth = Calendar.getInstance();
            lastMonth.setTime(d);
            lastMonth.set(Calendar.DATE, 1);
            lastMonth.add(Calendar.DATE, -1);
            day = now.get(Calendar.DATE) + lastMonth.getActualMaximum(Calendar.DATE);
            // 目标日期落在上个月
            now = lastMonth;
        }
        // When day equals mLogFileSaveDays this sets DATE to 0, which the lenient Calendar rolls
        // to the last day of the previous month.
        now.set(Calendar.DATE, day - mLogFileSaveDays);
        return now.getTime();
    }

    public static void getMethodNames(StackTraceElement[] sElements) {
        // Element 0 is the method that created the Throwable, so element 1 is the code that called
        // it.
        className = sElements[1].getFileName();
        methodName = sElements[1].getMethodName();
        lineNumber = sElements[1].getLineNumber();
    }

    public static void writeMsgtoFile(Date d, String msgStr) {
        writeLogtoFile(mLogSdf.format(d) + "    " + msgStr);
    }

}
