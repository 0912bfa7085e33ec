package it.app3.mercury.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import it.app3.android.blowfish.NetworkConfig;
import it.app3.android.blowfish.auth.Credentials;
import it.app3.mercury.application.MercuryApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Vehicle photos: where the server serves them, Glide's cache, and the scaled copies of camera
 * shots that are uploaded.
 */
public class ImageHelper {

    private static final String TAG = ImageHelper.class.getSimpleName();

    private static final int JPEG_QUALITY = 85;

    /**
     * Empties Glide's memory cache at once and its disk cache in the background.
     */
    public static void clearImageCache(Context context) {
        final Glide glide = Glide.get(context);
        glide.clearMemory();
        new Thread(glide::clearDiskCache).start();
    }

    /**
     * The address of the vehicle's photo in slot index (0 to 12, as in images_file_names), on the
     * server of MercuryApplication.getServerConfig.
     */
    public static String getImagePath(String idVeicolo, int index) {
        NetworkConfig server = MercuryApplication.getServerConfig();
        return server.getScheme() + "://" + server.getHost() + ":" + server.getPort() + server.getBaseUrl()
                + "/photo?IdVeicolo=" + Uri.encode(idVeicolo) + "&Index=" + index;
    }

    /**
     * The photo request, signed with Basic authentication when there are credentials.
     */
    public static GlideUrl getGlideUrl(String url, Credentials credentials) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        if (credentials != null && credentials.getUsername() != null && credentials.getPassword() != null) {
            String userAndPassword = credentials.getUsername() + ":" + credentials.getPassword();
            headers.addHeader("Authorization", "Basic " + Base64.encodeToString(userAndPassword.getBytes(), Base64.NO_WRAP));
        }
        return new GlideUrl(url, headers.build());
    }

    /**
     * Writes source, turned upright, as a JPEG of exactly width x height (height x width for a
     * portrait shot): scaled to cover that size and cut to it around the centre.
     */
    public static void scaleAndRotateBitmap(File source, File destination, int width, int height) {
        scaleAndRotate(source, destination, width, height, true);
    }

    /**
     * Writes source, turned upright, as a JPEG within width x height (height x width for a
     * portrait shot), keeping its proportions. A smaller picture keeps its size.
     */
    public static void scaleAndRotateBitmapWithoutCropping(File source, File destination, int width, int height) {
        scaleAndRotate(source, destination, width, height, false);
    }

    private static void scaleAndRotate(File source, File destination, int width, int height, boolean crop) {
        Bitmap bitmap = decodeUpright(source, width, height);
        if (bitmap == null)
            return;
        boolean portrait = bitmap.getHeight() > bitmap.getWidth();
        int targetWidth = portrait ? height : width;
        int targetHeight = portrait ? width : height;
        float widthScale = (float) targetWidth / bitmap.getWidth();
        float heightScale = (float) targetHeight / bitmap.getHeight();
        float scale = crop ? Math.max(widthScale, heightScale) : Math.min(1f, Math.min(widthScale, heightScale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (crop)
            scaled = Bitmap.createBitmap(scaled, Math.max(0, (scaled.getWidth() - targetWidth) / 2),
                    Math.max(0, (scaled.getHeight() - targetHeight) / 2),
                    Math.min(targetWidth, scaled.getWidth()), Math.min(targetHeight, scaled.getHeight()));
        write(scaled, destination);
    }

    /**
     * Decodes no larger than needed for width x height and turns the picture as its EXIF
     * orientation says. Returns null when the file cannot be read as a picture.
     */
    private static Bitmap decodeUpright(File source, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (shortSide / (options.inSampleSize * 2) >= Math.min(width, height)
                && longSide / (options.inSampleSize * 2) >= Math.max(width, height))
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            Log.w(TAG, "not a picture: " + source);
            return null;
        }
        int degrees = 0;
        try {
            switch (new ExifInterface(source.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            Log.w(TAG, "orientation unknown: " + source, e);
        }
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads the file as a plain stream (not through its descriptor, which BitmapFactory.decodeFile
     * would use).
     */
    private static Bitmap decode(File source, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(source))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(Bitmap bitmap, File destination) {
        try (OutputStream out = new FileOutputStream(destination)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Log.w(TAG, "picture not written: " + destination, e);
        }
    }
}
