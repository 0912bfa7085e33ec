package it.app3.android.ut.helper;

import android.app.Activity;

/**
 * Runs work on an activity's UI thread: at once when called there, posted to it from any other thread.
 */
public class UiThread {
    public static void run(Activity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }
}
