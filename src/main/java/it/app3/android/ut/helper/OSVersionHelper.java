/*
 * Sets an ImageView's opacity from a 0 to 1 fraction, using the int 0-255 setter below API 11 and
 * the float setter otherwise; for example, 0.5 becomes 127.
 */
package it.app3.android.ut.helper;

import android.os.Build;
import android.widget.ImageView;

public class OSVersionHelper {
    public static void setAlpha(ImageView imageView, float alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            imageView.setAlpha((int) (255.0f * alpha));
        } else {
            imageView.setAlpha(alpha);
        }
    }
}
