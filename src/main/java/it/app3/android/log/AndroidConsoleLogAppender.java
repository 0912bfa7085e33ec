/*
 * Forwards each log call to the Android system log, mapping the five levels of Log to the matching
 * android.util.Log priorities.
 */
package it.app3.android.log;

/**
 * Default log appender for android
 */
public class AndroidConsoleLogAppender implements ILogAppender {
    @Override
    public void log(int level, String key, String message) {
        // A level outside TRACE to ERROR matches no case and is dropped silently; Log.log calls
        // this only with non-null key and message at or above its current level.
        switch (level) {
            case Log.TRACE:
                android.util.Log.v(key, message);
                break;
            case Log.DEBUG:
                android.util.Log.d(key, message);
                break;
            case Log.INFORMATION:
                android.util.Log.i(key, message);
                break;
            case Log.WARNING:
                android.util.Log.w(key, message);
                break;
            case Log.ERROR:
                android.util.Log.e(key, message);
                break;
        }
    }
}
