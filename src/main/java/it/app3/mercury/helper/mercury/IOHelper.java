/*
 * Deletes the file at a path and returns File.delete's result, or returns true and logs a warning
 * when nothing exists there.
 */
package it.app3.mercury.helper.mercury;

import android.util.Log;

import java.io.File;

public class IOHelper {

    private static final String TAG = IOHelper.class.getSimpleName();

    public static boolean removeFile(String path) {
        File file = new File(path);
        boolean result = true;
        if (file.exists()) {
            result = file.delete();
        } else {
            Log.w(TAG, "file " + path + " does not exist");
        }
        return result;
    }
}
