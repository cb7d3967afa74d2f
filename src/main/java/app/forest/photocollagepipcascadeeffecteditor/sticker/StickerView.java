/*
 * Draws one bitmap through a matrix that maps bitmap pixels to view pixels, and edits that matrix
 * from touches. The frame, the handles, the hit tests and the centre are all computed from this
 * matrix, so they follow any move, scale or turn. On ACTION_DOWN, onTouchEvent picks a mode from
 * where the finger lands: delete handle, resize handle, bitmap body, or nothing. A second finger
 * switches to pinch. Moves then change the matrix until the fingers lift. placeBitmap sets the
 * first placement only once for each bitmap and only after the view has a size.
 */
package app.forest.photocollagepipcascadeeffecteditor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over a picture: its bitmap, moved by a finger and scaled and turned by two fingers
 * or by the handle at its bottom-right corner. While in edit it draws a frame, the delete handle
 * at its top-left and that handle. A touch on the bitmap selects it and brings it to the front
 * of the layer that holds it. Touches outside the bitmap fall through to what lies below.
 */
public class StickerView extends View {

    /**
     * Callbacks to the layer that owns the sticker: removing it, marking it as the one being
     * edited, and putting it above its siblings.
     */
    public interface OperationListener {
        void onDelete();

        void onSelect(StickerView sticker);

        void onBringToFront(StickerView sticker);
    }

    /**
     * Which change ACTION_MOVE applies; chosen on ACTION_DOWN and ACTION_POINTER_DOWN and cleared
     * when the gesture ends.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_HANDLE = 2, MODE_PINCH = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Set once the first placement is done, so later size changes don't undo where the user moved
     * the sticker; setBitmap clears it.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of both handles in pixels (12 dp); touches count as hitting a handle within 1.5 times
     * this.
     */
    private final float handleRadius;

    private int mode = MODE_NONE;
    /**
     * Values from the previous event. Moves apply only the change since then, so each step builds
     * on the current matrix.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.rgb(211, 47, 47));
        handlePaint.setColor(Color.rgb(25, 118, 210));
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        placeBitmap();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBitmap();
    }

    /** Centres the bitmap, shrunk to fit half of the view if it is larger. */
    private void placeBitmap() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Never enlarges the bitmap. For a 1000x800 view and an 800x200 bitmap, scale is min(1,
        // min(500/800, 400/200)) = 0.625, so the bitmap shows at 500x125 and is moved by (250,
        // 337.5).
        float scale = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /** The bitmap's corners on the view: left-top, right-top, right-bottom, left-bottom. */
    private float[] corners() {
        // Pairs in clockwise order: indices 0-1 are the delete corner and 4-5 the resize corner
        // used by onDraw and onTouchEvent.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private float[] center() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back into bitmap pixels makes the test follow rotation and scale,
        // where an axis-aligned bounding box would not.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private boolean isNear(float x, float y, float pointX, float pointY) {
        // With density 2 the radius is 24 px, so a touch within 36 px of the point counts.
        return Math.hypot(x - pointX, y - pointY) <= handleRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // Wrapping with % 8 joins the last corner back to the first, closing the frame.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            float arm = handleRadius / 2f;
            // These two diagonals of half-radius length draw the cross on the delete circle.
            canvas.drawLine(c[0] - arm, c[1] - arm, c[0] + arm, c[1] + arm, markPaint);
            canvas.drawLine(c[0] - arm, c[1] + arm, c[0] + arm, c[1] - arm, markPaint);
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
            canvas.drawCircle(c[4], c[5], arm, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested first, so it wins where it overlaps the resize
                // handle or the body; the mode is cleared so later moves change nothing.
                if (inEdit && isNear(x, y, c[0], c[1])) {
                    mode = MODE_NONE;
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                // Records distance and angle from the bitmap's centre as the baseline for
                // turnAndScale.
                if (inEdit && isNear(x, y, c[4], c[5])) {
                    mode = MODE_HANDLE;
                    float[] m = center();
                    lastDistance = (float) Math.hypot(x - m[0], y - m[1]);
                    lastAngle = angle(m[0], m[1], x, y);
                } else if (isOnBitmap(x, y)) {
                    mode = MODE_DRAG;
                    // Reorders this view inside its parent; the listener is told as well, so the
                    // owner can update its own state.
                    bringToFront();
                    if (operationListener != null) {
                        operationListener.onSelect(this);
                        operationListener.onBringToFront(this);
                    }
                } else {
                    mode = MODE_NONE;
                    // Declining ACTION_DOWN means this view gets no more events from this gesture,
                    // letting the parent hand the touch to views below.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only for a gesture this sticker already claimed, and only with
                // exactly two fingers, measured between pointers 0 and 1.
                if (mode != MODE_NONE && event.getPointerCount() == 2) {
                    mode = MODE_PINCH;
                    lastDistance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // Moves by the change since the last event, in view pixels.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_HANDLE) {
                    float[] m = center();
                    // Scaling and turning about the centre leaves the centre where it is, so the
                    // same pivot is used on every step of the handle drag.
                    turnAndScale((float) Math.hypot(x - m[0], y - m[1]), angle(m[0], m[1], x, y), m[0], m[1]);
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float[] m = center();
                    turnAndScale((float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)),
                            angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)), m[0], m[1]);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down goes on dragging from where it is now.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                mode = MODE_DRAG;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return mode != MODE_NONE;
        }
    }

    private void turnAndScale(float distance, float angle, float pivotX, float pivotY) {
        // Skips scaling when either distance is zero, which avoids dividing by zero or collapsing
        // the matrix; rotation still applies.
        if (lastDistance > 0 && distance > 0) {
            float scale = distance / lastDistance;
            matrix.postScale(scale, scale, pivotX, pivotY);
        }
        // The plain difference can jump across the ±180 boundary, e.g. 179 to -179 gives -358,
        // which turns the same as +2.
        matrix.postRotate(angle - lastAngle, pivotX, pivotY);
        lastDistance = distance;
        lastAngle = angle;
    }

    private static float angle(float fromX, float fromY, float toX, float toY) {
        // Degrees from atan2, in -180 to 180; with y growing downward, a larger angle is clockwise
        // on screen.
        return (float) Math.toDegrees(Math.atan2(toY - fromY, toX - fromX));
    }
}
