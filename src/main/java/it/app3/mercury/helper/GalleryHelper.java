/*
 * Photos are registered in MediaStore's external images table by their absolute path, and
 * removePhotoFromGallery deletes the matching row by that same path before deleting the file.
 * Gallery errors are logged and do not reach the caller.
 */
package it.app3.mercury.helper;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Keeps the damage photos the app writes in the device gallery in step with the files.
 */
public class GalleryHelper {

    private static final String TAG = GalleryHelper.class.getSimpleName();

    /**
     * mkdirs also creates missing parent folders; its result is ignored, so a failure shows up
     * only when a file is later written there.
     */
    public static void createFilePathIfNotExists(String path) {
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
    }

    /**
     * Lists the photo just written in the gallery under the given title and description.
     */
    public static void updateContentResolver(Context context, String title, String description, File photo) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The time of the insert in milliseconds, not the moment the shot was taken.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // The absolute path is what removePhotoFromGallery matches rows on, so both sides must use
        // getAbsolutePath.
        values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.w(TAG, "photo not listed in the gallery: " + photo, e);
        }
    }

    /**
     * Deletes the photo file and its gallery entry.
     */
    public static void removePhotoFromGallery(Context context, String path) {
        File photo = new File(path);
        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + " = ?", new String[]{photo.getAbsolutePath()});
        } catch (Exception e) {
            Log.w(TAG, "gallery entry not removed: " + photo, e);
        }
        // Runs whether or not the gallery delete worked, so the file goes even when its gallery
        // entry stays.
        photo.delete();
    }

    public static void removePhotoFromGallery(Context context, String folder, String fileName) {
        removePhotoFromGallery(context, new File(folder, fileName).getAbsolutePath());
    }
}
