/*
 * Feeds every intercepted event to a GestureDetector. When the detector reports a single tap over
 * a child view, calls the listener with that child and its adapter position.
 */
package app.forest.photocollagepipcascadeeffecteditor.h;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on a row of a RecyclerView as that row's view and adapter position; scrolls and
 * flings pass on to the list.
 */
public class RecyclerItemClickHelper implements RecyclerView.OnItemTouchListener {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final ItemClickListener listener;
    private final GestureDetector tapDetector;

    public RecyclerItemClickHelper(Context context, ItemClickListener listener) {
        this.listener = listener;
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true makes the detector's onTouchEvent return true for the up event that
            // completes a tap; other events return false.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && tapDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION while the child is being removed or is
            // not yet laid out.
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Never intercepting leaves scrolling to the list, so onTouchEvent here is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
