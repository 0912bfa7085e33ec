/*
 * Decodes a downloaded byte array into a Bitmap: the subclass gives path and sample size, and
 * parseRawResponse decodes with that size.
 */
package it.app3.android.blowfish;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.app3.android.blowfish.exception.ConsumeRawResponseError;

/**
 * Downloads an image and decodes it, downscaled by mScale (2 halves each side).
 */
public abstract class BitmapRequest extends Request<Bitmap> {

    protected final int mScale;

    public BitmapRequest(String path, int scale) {
        setPath(path);
        mScale = scale;
    }

    @Override
    public Bitmap parseRawResponse(byte[] rawResponse, boolean validate) throws ConsumeRawResponseError {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = mScale;
        Bitmap bitmap = BitmapFactory.decodeByteArray(rawResponse, 0, rawResponse.length, options);
        // decodeByteArray returns null for bytes it cannot decode, so that case ends as
        // ConsumeRawResponseError instead of a null result.
        if (bitmap == null) {
            throw new ConsumeRawResponseError();
        }
        return bitmap;
    }
}
