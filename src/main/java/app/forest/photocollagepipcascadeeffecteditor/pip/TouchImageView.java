/*
 * Shows a drawable fitted and centred in the view, then lets a pinch zoom it and one finger pan it
 * once zoomed. Two matrices are kept apart: fitMatrix maps the drawable into the view, and
 * zoomMatrix holds the user's zoom and pan in view coordinates. Every change goes through
 * applyMatrix, which composes the two into the image matrix. A new drawable or a new view size
 * calls fit, which rebuilds the fit and drops any zoom.
 */
package app.forest.photocollagepipcascadeeffecteditor.pip;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture whole and lets two fingers zoom it (up to four times) and
 * one finger move the zoomed picture.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound of the cumulative zoom over the fitted size; the lower bound is 1, the fitted
     * size itself.
     */
    private static final float MAX_ZOOM = 4f;
    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Product of all factors applied to zoomMatrix, kept so onScale can clamp each new factor.
     */
    private float zoom = 1f;
    private float lastX, lastY;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so zoom stays within 1 to MAX_ZOOM: at zoom 3 a raw factor of 2
                // becomes min(2, 4/3), giving zoom 4, and at zoom 1 a factor of 0.5 becomes max(1,
                // 0.5), leaving zoom at 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                // Scaling about the focus point keeps the spot between the fingers still on
                // screen.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Shows the whole picture, centred, and forgets any zoom. */
    private void fit() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0 and there is nothing to fit; onSizeChanged calls fit again
        // once the view has its size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoomMatrix.reset();
        zoom = 1f;
        applyMatrix();
    }

    private void applyMatrix() {
        // A copy, so composing never alters fitMatrix; postConcat applies the zoom after the fit,
        // which is why zoomMatrix works in view pixels.
        Matrix shown = new Matrix(fitMatrix);
        shown.postConcat(zoomMatrix);
        setImageMatrix(shown);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning waits until no pinch is running and the picture is larger than its fit;
                // the last position is still updated, so a pan that starts after a pinch does not
                // jump.
                if (!scaleDetector.isInProgress() && zoom > 1f) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Claims every event, so the view keeps getting the rest of the gesture after ACTION_DOWN.
        return true;
    }
}
