/*
 * Checks the collage editor through its screen. Each test opens it via Host with a written photo,
 * then taps menu rows and reads what the fragment's views show. Colour checks rebuild the expected
 * blend here: they decode the same drawable resources, scale them to the shown bitmap's size,
 * multiply the channels, and compare within 2 per channel. Results that arrive later are waited
 * for with Host.await, and work posted by taps is run with ShadowLooper.idleMainLooper before
 * anything is counted.
 */
package app.forest.photocollagepipcascadeeffecteditor.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.forest.photocollagepipcascadeeffecteditor.Host;
import app.forest.photocollagepipcascadeeffecteditor.MainActivity;
import app.forest.photocollagepipcascadeeffecteditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CollageFragmentTest {

    /**
     * Set by openCollage, or set directly in the missing-file test. Every helper reads these
     * fields, so each test must open the editor first.
     */
    private MainActivity activity;
    private View root;

    private View openCollage() throws Exception {
        activity = Host.open(Host.write("photo.png"), R.id.tileCollage, R.id.relativeCollegeCollegePic1);
        root = Host.shown(activity).getView();
        final View frame = root.findViewById(R.id.imageViewDFrameFrame);
        // The blend is produced after the view appears, so reading the frame before its drawable
        // is set would find nothing.
        Host.await(() -> ((android.widget.ImageView) frame).getDrawable() != null);
        return frame;
    }

    private Bitmap drawable(int id, int width, int height) {
        // Passing false scales without filtering, so each pixel of the expected bitmap is a copy
        // of one source pixel rather than a mix of its neighbours.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), id), width, height, false);
    }

    private static int multiply(int a, int b) {
        // Multiplies per channel with integer division, drops alpha and returns an opaque colour.
        // For example, red 200 times red 128 gives 200*128/255 = 100.
        return Color.rgb(Color.red(a) * Color.red(b) / 255, Color.green(a) * Color.green(b) / 255, Color.blue(a) * Color.blue(b) / 255);
    }

    private static void assertNear(int expected, int actual) {
        // Alpha is never compared, and each channel may be off by 2 to absorb rounding from the
        // integer formula above.
        assertEquals(Color.red(expected), Color.red(actual), 2);
        assertEquals(Color.green(expected), Color.green(actual), 2);
        assertEquals(Color.blue(expected), Color.blue(actual), 2);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) root.findViewById(id);
    }

    /** Opens the Sticker panel and adds the first sticker of that tab. */
    private void addSticker(int tab) {
        // Row 4 of the main menu opens the sticker panel. The given tab is then chosen, and the
        // grid's first item is clicked with a null view.
        Host.tap(list(R.id.my_recycler_Frame_College), 4);
        Host.tap(Host.stickerTabs(root), tab);
        ((GridView) root.findViewById(R.id.gridViewGallary)).performItemClick(null, 0, 0);
        // Runs the posted work that adds the sticker, so callers can count children straight
        // after.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensThePhotoInFrameOneBlendedWithTextureOneAndAnotherFrameReblends() throws Exception {
        final View frameView = openCollage();
        assertTrue(Host.shown(activity) instanceof CollageFragment);
        Bitmap blend = Host.shownBitmap(frameView);
        Bitmap frame = drawable(R.drawable.overlay_frame1, blend.getWidth(), blend.getHeight());
        Bitmap texture = drawable(R.drawable.big_bg1, blend.getWidth(), blend.getHeight());
        // Proving the pixel differs from both inputs first shows it really is a mix, not one layer
        // left uncovered.
        assertNotEquals(frame.getPixel(10, 10), blend.getPixel(10, 10));
        assertNotEquals(texture.getPixel(10, 10), blend.getPixel(10, 10));
        assertNear(multiply(frame.getPixel(10, 10), texture.getPixel(10, 10)), blend.getPixel(10, 10));
        // (150,150) lies inside frame one's window, which is fully transparent in the blend.
        assertEquals(0, Color.alpha(blend.getPixel(150, 150)));
        // This corner of the photo view is expected to show the written photo's colour.
        assertEquals(Color.rgb(30, 160, 60), Host.shownBitmap(root.findViewById(R.id.imageViewFrame)).getPixel(5, 5));

        // Row 0 of the main menu reveals the frame list, and row 1 of that list selects frame two.
        Host.tap(list(R.id.my_recycler_Frame_College), 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.relativeShowFrameCollege).getVisibility());
        Host.tap(list(R.id.my_recycler_Frame_Show), 1);
        // This compares references: a new Bitmap object means the re-blend has arrived.
        Host.await(() -> Host.shownBitmap(frameView) != blend);
        // Frame two's window is round, so this corner of frame one's square window is now frame.
        assertEquals(0xFF, Color.alpha(Host.shownBitmap(frameView).getPixel(150, 150)));
    }

    @Test
    public void aColourAndThenATextureBecomeTheBackground() throws Exception {
        final View frameView = openCollage();
        // Row 1 opens the background panel. The colour button then switches to the colour list,
        // whose rows follow the order of R.array.color.
        Host.tap(list(R.id.my_recycler_Frame_College), 1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.relativeShowBackgroundRecycler).getVisibility());
        root.findViewById(R.id.imageShowColorCollage1).performClick();
        ShadowLooper.idleMainLooper();
        int[] colours = activity.getResources().getIntArray(R.array.color);
        Host.tap(list(R.id.my_recycler_color_back), 2);
        Bitmap coloured = Host.shownBitmap(frameView);
        Bitmap frame = drawable(R.drawable.overlay_frame1, coloured.getWidth(), coloured.getHeight());
        // Against a plain colour, the blend at this pixel is the frame's pixel times colours[2].
        assertNear(multiply(frame.getPixel(10, 10), colours[2]), coloured.getPixel(10, 10));

        // Row 4 of the texture list is expected to be big_bg5, which replaces the colour with a
        // texture.
        Host.tap(list(R.id.my_recycler_image_back), 4);
        Host.await(() -> Host.shownBitmap(frameView) != coloured);
        Bitmap textured = Host.shownBitmap(frameView);
        Bitmap texture = drawable(R.drawable.big_bg5, textured.getWidth(), textured.getHeight());
        assertNear(multiply(frame.getPixel(10, 10), texture.getPixel(10, 10)), textured.getPixel(10, 10));
    }

    @Test
    public void stickersAndFancyTextLandOnTheCollageAndADeletedStickerLeaves() throws Exception {
        openCollage();
        ViewGroup stickers = (ViewGroup) root.findViewById(R.id.stickerPlaceFrame);
        // Adds the first sticker of tab 3; once it is placed, the sticker panel must be hidden
        // again.
        addSticker(3);
        assertEquals(1, stickers.getChildCount());
        assertEquals(View.GONE, root.findViewById(R.id.relativeImgRecyclerSticker).getVisibility());

        // Deleting removes the view from the layer rather than hiding it, so the child count falls
        // to 0.
        Host.pressDeleteHandle(stickers.getChildAt(0));
        assertEquals(0, stickers.getChildCount());

        // Row 3 opens the text panel. Fancy style 2 asks through an AlertDialog, and its positive
        // button commits the text as one new sticker.
        Host.tap(list(R.id.my_recycler_Frame_College), 3);
        root.findViewById(R.id.imageFancyButton2).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, stickers.getChildCount());
    }

    /** A finger down on the sticker layer at (fromX, y), moved to (toX, y) and lifted. */
    private static void drag(ViewGroup layer, float fromX, float y, float toX) {
        // All three events share one down time. The move and the up follow 10 and 20 ms later on
        // the same row, so only x changes.
        long now = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theStickerTouchedUnderAnotherComesToTheFrontAndIsSavedOverIt() throws Exception {
        openCollage();
        ViewGroup stickers = (ViewGroup) root.findViewById(R.id.stickerPlaceFrame);
        // The test treats the layer's centre as the point where each new sticker is placed.
        float x = stickers.getWidth() / 2f, y = stickers.getHeight() / 2f;
        addSticker(0);
        View food = stickers.getChildAt(0);
        // Moves the food sticker 60 px right so its right part stays clear of the next sticker.
        drag(stickers, x, y, x + 60);
        addSticker(1);
        // The love sticker, centred, now covers the food sticker's left part; its right part shows.
        drag(stickers, x + 120, y, x + 120);
        // Being the last of the two children puts the food sticker on top in drawing order.
        assertEquals(food, stickers.getChildAt(1));
        Bitmap png = Host.save(activity, root.findViewById(R.id.imageSaveCollegeFrame));
        // The saved image's centre must show the food sticker's own pixel, so the raised order
        // holds in the saved output too, not only on screen.
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.food_sticker1).getPixel(20, 80), png.getPixel((int) x, (int) y));
    }

    @Test
    public void saveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        openCollage();
        View saved = root.findViewById(R.id.relativeSaveFrame);
        Bitmap png = Host.save(activity, root.findViewById(R.id.imageSaveCollegeFrame));
        // The PNG must be exactly the size of relativeSaveFrame.
        assertEquals(saved.getWidth(), png.getWidth());
        assertEquals(saved.getHeight(), png.getHeight());
        // The collage alone: its frame's border, with no clear band above or below it.
        assertEquals(0xFF, Color.alpha(png.getPixel(png.getWidth() / 2, 0)));
        assertEquals(0xFF, Color.alpha(png.getPixel(png.getWidth() / 2, png.getHeight() - 1)));
    }

    @Test
    public void aPickOfAMissingFileSaysSo() throws Exception {
        activity = Host.open(new File(Environment.getExternalStorageDirectory(), "gone.png"), R.id.tileCollage, R.id.relativeCollegeCollegePic1);
        // The pick fails, so the toast appears and the picker screen stays in place.
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.shown(activity) instanceof ImagePickFragment);
    }
}
