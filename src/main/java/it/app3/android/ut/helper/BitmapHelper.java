/*
 * Produces bitmaps of an exact target size by scaling the source until it covers the box and then
 * cropping around the center, optionally with rounded corners, plus a width-only proportional
 * resize. The public overloads all funnel into one private method. The path overloads first read
 * only the image bounds, pick a power-of-two subsample, then decode and hand off. The filter flag
 * is true only when the source is smaller than the target in width or height, so upscaling is
 * smoothed.
 */
package it.app3.android.ut.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapHelper {
    private static final String TAG = "BitmapHelper";

    public static Bitmap resizeAndCropImage(Bitmap bitmap, int width, int height) {
        return resizeAndCropImage(bitmap, width, height, 0);
    }

    public static Bitmap resizeAndCropImage(Bitmap bitmap, int width, int height, int cornerRadius) {
        if (bitmap == null) {
            return null;
        }
        return resizeAndCropImage(bitmap, width, height, cornerRadius, bitmap.getWidth() < width || bitmap.getHeight() < height);
    }

    public static Bitmap resizeAndCropImage(String path, int width, int height) {
        return resizeAndCropImage(path, width, height, 0);
    }

    public static Bitmap resizeAndCropImage(String path, int width, int height, int cornerRadius) {
        int sampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, options);
        boolean filter = options.outWidth < width || options.outHeight < height;
        // largest power-of-two sample size that still keeps the image larger than the target
        while (true) {
            int nextSampleSize = sampleSize * 2;
            // Source 2000x1000 and target 300x200: at 2, 1000/2=500 and 2000/2=1000 are both
            // larger, so the size becomes 2; at 4, 250 and 500 are larger, so it becomes 4; at 8,
            // 200>=125 stops the loop, and the image decodes at about 500x250.
            if (height >= options.outHeight / nextSampleSize || width >= options.outWidth / nextSampleSize) {
                break;
            }
            sampleSize = nextSampleSize;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        return resizeAndCropImage(decoded, width, height, cornerRadius, filter);
    }

    private static Bitmap resizeAndCropImage(Bitmap bitmap, int width, int height, int cornerRadius, boolean filter) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height && cornerRadius == 0) {
            return bitmap;
        }
        // scale so the image covers the target, then crop around the center
        int scaledWidth = (bitmap.getWidth() * height) / bitmap.getHeight();
        int scaledHeight = (bitmap.getHeight() * width) / bitmap.getWidth();
        Bitmap scaledBitmap;
        if (scaledWidth >= width) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, height, filter);
        } else {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, scaledHeight, filter);
        }
        if (scaledBitmap.getWidth() == width && scaledBitmap.getHeight() == height && cornerRadius == 0) {
            return scaledBitmap;
        }
        int left = (scaledBitmap.getWidth() / 2) - (width / 2);
        int top = (scaledBitmap.getHeight() / 2) - (height / 2);
        // Clamping keeps the crop window inside the scaled bitmap if integer halving gives a
        // negative offset.
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        if (cornerRadius == 0) {
            return Bitmap.createBitmap(scaledBitmap, left, top, width, height);
        }
        // ARGB_8888 keeps an alpha channel. The rounded rectangle is drawn first as a mask, and
        // SRC_IN then draws the cropped bitmap only where that mask is opaque, so the corners stay
        // transparent.
        Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0.0f, 0.0f, width, height);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, new Rect(left, top, left + width, top + height), new Rect(0, 0, width, height), paint);
        return roundedBitmap;
    }

    public static Bitmap resizeAndFitImage(Bitmap bitmap, int width) {
        // Keeps the aspect ratio and truncates the height, with no filtering: 400x300 at width 200
        // gives 0.75*200 = 150.
        return bitmap.getWidth() == width ? bitmap : Bitmap.createScaledBitmap(bitmap, width, (int) (((float) bitmap.getHeight() / bitmap.getWidth()) * width), false);
    }
}
