package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows the logo over the video's first frame; a pinch makes it larger or smaller.
 */
public class LogoOverlayView extends View {

    private Bitmap bitmap;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public LogoOverlayView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale compounds with each step and is not bounded. For example, 1.0 × 1.1 ×
                // 1.1 = 1.21.
                scale *= detector.getScaleFactor();
                invalidate();
                return true;
            }
        });
    }

    // Draws this bitmap instead, at the size the pinch has set.
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    // The logo as it looks now, at its current size and opacity.
    public Bitmap getBitmap() {
        // The result is rounded and kept at least 1 px, since createScaledBitmap rejects a zero
        // size. A 200 px logo at scale 1.3 gives 260 px.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so the second finger's events arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The logo is drawn centered and scaled about the view's center.
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
        canvas.restore();
    }
}
