package it.app3.android.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for manage logs
 */
public final class Log {
    private static final String TAG = "log";

    public static final int TRACE       = 0;
    public static final int DEBUG       = 1;
    public static final int INFORMATION = 2;
    public static final int WARNING     = 3;
    public static final int ERROR       = 4;

    /**
     * Current log level
     */
    private static int level = Log.INFORMATION;

    /**
     * Every message that passes the level check goes to each appender here; with the list empty,
     * messages are discarded.
     */
    private static List<ILogAppender> appenders = new ArrayList<ILogAppender>();

    /**
     * Set log level
     * @param log_level new level
     */
    public static void setLevel(int log_level) {
        // Values outside TRACE (0) to ERROR (4) are ignored and the level stays as it was.
        if (log_level < Log.TRACE || log_level > Log.ERROR)
            return;
        level = log_level;
    }
    
    /**
     * Return the current level for logs
     * @return level 
     */
    public static int getLevel() {
    	return level;
    }

    public static List<ILogAppender> getAppenders() {
        return appenders;
    }

    /**
     * Check if isTrace level
     * @return true if level <= Log.TRACE
     */
    public static boolean isTrace() {
        // Lower levels are more verbose; each isX is true when messages of level X would be passed
        // on.
        return (level <= Log.TRACE);
    }

    /**
     * Check if isDebug level
     * @return true if level <= Log.DEBUG
     */
    public static boolean isDebug() {
        return (level <= Log.DEBUG);
    }

    /**
     * Check if isInformation level
     * @return true if level <= Log.INFORMATION 
     */
    public static boolean isInformation() {
        return (level <= Log.INFORMATION);
    }

    /**
     * Check if isWarning level
     * @return true if level <= Log.WARNING
     */
    public static boolean isWarning() {
        return (level <= Log.WARNING);
    }

    /**
     * Check if isError level
     * @return true if level <= Log.ERROR
     */
    public static boolean isError() {
        return (level <= Log.ERROR);
    }

    public static void t(final String key, final String message) {
        log(Log.TRACE, key, message);
    }

    /**
     * Send a debug message to log.
     * @param key - the key of message
     * @param message - the debug message to log.
     */
    public static void d(final String key, final String message) {
        log(Log.DEBUG, key, message);
    }

    /**
     * Send an information message to log.
     * @param key - the key of message
     * @param message - the information message to log.
     */
    public static void i(final String key, final String message) {
        log(Log.INFORMATION, key, message);
    }

    /**
     * Send a warning message to log.
     * @param key - the key of message
     * @param message - the warning message to log.
     */
    public static void w(final String key, final String message) {
        log(Log.WARNING, key, message);
    }

    /**
     * Send an error message to log.
     * @param key - the key of message
     * @param message - the error message to log.
     */
    public static void e(final String key, final String message) {
        log(Log.ERROR, key, message);
    }

    /**
     * Send an error exception message to log.
     * @param key - the key of message
     * @param e - Exception e
     */
    public static void e(final String key, final Exception e) {
        // Concatenating with "" turns a null exception message into "null", so it is not dropped
        // by the null check in log.
        log(Log.ERROR, key, "" + e.getMessage());

        StackTraceElement[] stack = e.getStackTrace();
        for (final StackTraceElement element : stack) {
            // Each stack frame becomes its own entry with the same key and level.
            log(Log.ERROR, key, element.toString());
        }
    }

    /**
     * Send an trace exception message to log.
     * @param key - the key of message
     * @param e - Exception e
     */
    public static void t(final String key, final Exception e) {
        log(Log.TRACE, key, "" + e.getMessage());

        StackTraceElement[] stack = e.getStackTrace();
        for (final StackTraceElement element : stack) {
            log(Log.TRACE, key, element.toString());
        }
    }

    public static void deviceInfo(Context context) {
        try {
            // A failed package lookup is skipped silently; the device lines below are still
            // logged.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.i(TAG, "Package name: " + pi.packageName);
            Log.i(TAG, "Version code: " + pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }

        Log.i(TAG, "Device Model Info: " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.DEVICE);
        Log.i(TAG, "Device OS Info: " + Build.VERSION.RELEASE + " " + Build.VERSION.CODENAME + ", SDK " + Build.VERSION.SDK_INT);
        Log.i(TAG, "Device ROM Info: " + Build.FINGERPRINT);
    }

    private static void log(int level, String key, String message) {
        // Messages below the current level are dropped before reaching any appender.
        if (Log.level > level)
            return;

        // A null key or message drops the entry, so appenders never receive nulls.
        if (key == null || message == null)
            return;

        for (ILogAppender appender : appenders) {
            appender.log(level, key, message);
        }
    }
}
