/*
 * Applies a custom font to TextViews based on the typefaceName XML attribute. The constructor
 * reads that attribute once. setTypeface then loads "fonts/<name>" from assets through a static
 * cache shared by every instance, so each font file is created at most once per process.
 */
package it.app3.android.ut.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import it.app3.android.ut.R;

import java.util.Hashtable;

public class TypefaceHelper {
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();
    private final Context context;
    private String typefaceName;

    public TypefaceHelper(Context context, AttributeSet attributeSet) {
        this.context = context;
        this.typefaceName = null;
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TypeFaceView);
        // Only the typefaceName attribute is read. recycle must come after the loop, because the
        // TypedArray cannot be used once it is returned.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case R.styleable.TypeFaceView_typefaceName:
                    this.typefaceName = typedArray.getString(index);
                    break;
            }
        }
        typedArray.recycle();
    }

    public void setTypeface(TextView textView) {
        // Nothing is applied in the layout editor preview or when the attribute was absent.
        if (textView.isInEditMode() || this.typefaceName == null) {
            return;
        }
        textView.setTypeface(get(this.context, "fonts/" + this.typefaceName));
    }

    private static Typeface get(Context context, String path) {
        synchronized (cache) {
            // Failed loads are not cached, so a missing asset is retried on each call. null then
            // reaches setTypeface, which falls back to the default typeface.
            if (!cache.containsKey(path)) {
                try {
                    cache.put(path, Typeface.createFromAsset(context.getAssets(), path));
                } catch (Exception e) {
                    return null;
                }
            }
            return cache.get(path);
        }
    }
}
