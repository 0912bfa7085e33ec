package it.app3.mercury.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A white pad the user signs on with a finger. The strokes are drawn into a bitmap of the view's
 * size, which getImage returns once something has been drawn.
 */
public class SignatureView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path stroke = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private boolean signed;
    private float lastX;
    private float lastY;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * The signature drawn so far, or null while the pad is blank.
     */
    public Bitmap getImage() {
        return signed && bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
    }

    /**
     * Blanks the pad and, when image is not null, starts it from that image scaled to the pad.
     * redraw asks for the pad to be drawn again at once.
     */
    public void resetBitmap(Bitmap image, boolean redraw) {
        stroke.reset();
        signed = image != null;
        if (bitmap != null) {
            bitmap.eraseColor(Color.WHITE);
            if (image != null)
                bitmapCanvas.drawBitmap(image, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        }
        if (redraw)
            invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0)
            return;
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmapCanvas = new Canvas(bitmap);
        if (old != null && signed)
            bitmapCanvas.drawBitmap(old, null, new Rect(0, 0, w, h), null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(stroke, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A scrolling parent must not take the strokes for scrolling.
                getParent().requestDisallowInterceptTouchEvent(true);
                stroke.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                stroke.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                stroke.lineTo(x, y);
                bitmapCanvas.drawPath(stroke, paint);
                stroke.reset();
                signed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                stroke.reset();
                break;
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
