/*
 * Checks StickerView's touch handling in isolation. A 40x40 bitmap sticker fills the activity's
 * content, and a listener records callback names in heard in the order they fire. Each touch is a
 * down and an up at one point. The tests locate the bitmap by assuming it is centred in the view.
 */
package app.forest.photocollagepipcascadeeffecteditor.sticker;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.forest.photocollagepipcascadeeffecteditor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> heard = new ArrayList<>();

    private StickerView showSticker() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StickerView sticker = new StickerView(activity);
        sticker.setBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                heard.add("delete");
            }

            @Override
            public void onSelect(StickerView s) {
                heard.add("select");
            }

            @Override
            public void onBringToFront(StickerView s) {
                heard.add("front");
            }
        });
        activity.addContentView(sticker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Lays the view out so that getWidth and getHeight are set before the tests work out the
        // bitmap's position.
        ShadowLooper.idleMainLooper();
        return sticker;
    }

    private static boolean touch(StickerView sticker, float x, float y) {
        long now = SystemClock.uptimeMillis();
        boolean taken = sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Returns only whether the down event was consumed; the up's result is ignored.
        return taken;
    }

    @Test
    public void touchSelectsAndTheDeleteHandleDeletes() {
        StickerView sticker = showSticker();
        float left = (sticker.getWidth() - 40) / 2f, top = (sticker.getHeight() - 40) / 2f;

        touch(sticker, left + 20, top + 20);
        // Selection is reported before the request to bring the sticker to the front.
        assertEquals("[select, front]", heard.toString());

        heard.clear();
        sticker.setInEdit(true);
        // In edit mode the bitmap's top-left corner is the delete handle, and a touch there
        // reports only delete.
        touch(sticker, left, top);
        assertEquals("[delete]", heard.toString());
    }

    @Test
    public void touchOutsideTheBitmapFallsThroughAndTheHandleIsOnlyThereInEdit() {
        StickerView sticker = showSticker();
        float left = (sticker.getWidth() - 40) / 2f, top = (sticker.getHeight() - 40) / 2f;

        // A point far from the bitmap is not consumed, so the touch would reach views underneath.
        assertEquals(false, touch(sticker, 2, 2));
        // Just outside the corner and out of edit mode, nothing fires: the handle answers only in
        // edit mode.
        touch(sticker, left - 3, top - 3);
        assertEquals("[]", heard.toString());
    }
}
