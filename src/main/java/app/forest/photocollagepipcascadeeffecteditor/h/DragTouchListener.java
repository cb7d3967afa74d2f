/*
 * On down, records where the finger and the view are. Once the finger passes the touch slop, the
 * view follows it by translation. On up, calls performClick if the view never moved.
 */
package app.forest.photocollagepipcascadeeffecteditor.h;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Dragging a view moves it with the finger. A touch that does not move is a tap, handed on to
 * the view's click listener.
 */
public class DragTouchListener implements View.OnTouchListener {

    /**
     * Raw screen coordinates are used because coordinates relative to the view shift as the view
     * itself moves.
     */
    private float startX, startY;
    private float startTranslationX, startTranslationY;
    private boolean moved;

    public DragTouchListener() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                startTranslationX = view.getTranslationX();
                startTranslationY = view.getTranslationY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - startX;
                float dy = event.getRawY() - startY;
                // Once the finger leaves the slop circle, moved stays true until the next down,
                // even if the finger comes back. With a 24-pixel slop, a 10-pixel wobble still
                // counts as a tap.
                if (Math.hypot(dx, dy) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (moved) {
                    // Offsets are always taken from the positions recorded at down, so repeated
                    // moves never accumulate drift.
                    view.setTranslationX(startTranslationX + dx);
                    view.setTranslationY(startTranslationY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    view.performClick();
                }
                break;
            default:
                break;
        }
        // Consuming every event, down included, is what makes move and up arrive here. It also
        // bypasses the view's own click handling, which is why a tap calls performClick.
        return true;
    }
}
