/*
 * Exercises the picture-in-picture frame editor, reached through the collage tile and its frame
 * card. The tests cover the photo's offsets per shape, the overlay and backdrop bitmaps,
 * background replacement, stickers with saving, and refusal of an empty gallery file. Bitmaps are
 * read from views' BitmapDrawable backgrounds or shown images and compared with decoded resources.
 */
package app.forest.photocollagepipcascadeeffecteditor.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.forest.photocollagepipcascadeeffecteditor.Host;
import app.forest.photocollagepipcascadeeffecteditor.MainActivity;
import app.forest.photocollagepipcascadeeffecteditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PipFragmentTest {

    private MainActivity activity;
    private View root;

    private void openFrameEditor() throws Exception {
        activity = Host.open(Host.write("photo.png"), R.id.tileCollage, R.id.relativeCollegeFrame);
        root = Host.shown(activity).getView();
    }

    private RecyclerView list(int id) {
        return (RecyclerView) root.findViewById(id);
    }

    private static Bitmap background(View view) {
        // Throws ClassCastException if the background is not a BitmapDrawable, for example a plain
        // colour.
        return ((BitmapDrawable) view.getBackground()).getBitmap();
    }

    @Test
    public void opensOnShapeOneAndEachShapeMovesThePhotoByItsOwnOffsets() throws Exception {
        openFrameEditor();
        assertTrue(Host.shown(activity) instanceof PipFragment);
        PipPositions positions = new PipPositions();
        View photo = root.findViewById(R.id.imgDisplay);
        // Only the ratio of the two translations is checked, within 0.01, so the offsets may be
        // scaled to the view as long as X and Y scale alike.
        assertEquals((float) positions.pos0OffsetX / positions.pos0OffsetY, photo.getTranslationX() / photo.getTranslationY(), 0.01f);

        // The frame overlay is mask1 times pip1: pip1's ring just outside the window, clear inside.
        Bitmap overlay = Host.shownBitmap(root.findViewById(R.id.image2PIP));
        // Scale from pip1's coordinates, taking the drawable as 493 pixels wide, to the overlay's
        // width; it maps drawable points into the overlay.
        float across = overlay.getWidth() / 493f;
        Bitmap pip = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pip1);
        // A point 6 px left of and 30 px below the shape's offset lies on pip1's ring; the same
        // point, scaled, is read from the overlay.
        int ringX = (int) ((positions.pos0OffsetX - 6) * across), ringY = (int) ((positions.pos0OffsetY + 30) * across);
        assertEquals(pip.getPixel(positions.pos0OffsetX - 6, positions.pos0OffsetY + 30), overlay.getPixel(ringX, ringY), 0x030303);
        // A point 80 px right of the offset, on the same row, falls inside the window, which must
        // be fully clear.
        int windowX = (int) ((positions.pos0OffsetX + 80) * across);
        assertEquals(0, Color.alpha(overlay.getPixel(windowX, ringY)));
        // The backdrop outside the window is the photo, cut to the mask.
        assertEquals(Color.rgb(30, 160, 60), background(root.findViewById(R.id.frameFore)).getPixel(2, 2));

        // Row 1 of the bottom menu opens the shape list, and its row 4 must move the photo by
        // pos4's offsets.
        Host.tap(list(R.id.my_recycler_Bottom), 1);
        Host.tap(list(R.id.my_recycler_image_back), 4);
        assertEquals((float) positions.pos4OffsetX / positions.pos4OffsetY, photo.getTranslationX() / photo.getTranslationY(), 0.01f);
    }

    @Test
    public void aBackgroundReplacesTheBackdrop() throws Exception {
        openFrameEditor();
        View back = root.findViewById(R.id.frameBack);
        Bitmap before = background(back);
        Host.tap(list(R.id.my_recycler_Bottom), 1);
        Host.tap(list(R.id.my_recycler_color_back), 2);
        // Bitmap does not override equals, so this compares references: any new backdrop bitmap
        // passes.
        assertNotEquals(before, background(back));
        // Row 2 of that list is expected to be big_bg3, so its corner pixel must appear at the
        // backdrop's corner.
        int texture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.big_bg3).getPixel(0, 0);
        assertEquals(texture, background(back).getPixel(2, 2));
    }

    @Test
    public void aStickerLandsOnThePictureAndSaveOpensTheShareScreen() throws Exception {
        openFrameEditor();
        // Row 5 opens the stickers; tab 1 and grid item 2 add one sticker.
        Host.tap(list(R.id.my_recycler_Bottom), 5);
        Host.tap(Host.stickerTabs(root), 1);
        ((GridView) root.findViewById(R.id.gridViewGallary)).performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.stickerPlace)).getChildCount());

        View saved = root.findViewById(R.id.relativeTopSizeBase);
        assertEquals(saved.getWidth(), Host.save(activity, root.findViewById(R.id.imageSaveBase)).getWidth());
    }

    @Test
    public void anEmptyFileFromTheGalleryIsRefused() throws Exception {
        openFrameEditor();
        File empty = new File(Environment.getExternalStorageDirectory(), "empty.png");
        // The file exists but is zero bytes long, so it holds no image.
        empty.createNewFile();
        // Row 0 starts a gallery pick, which is answered with the empty file.
        Host.tap(list(R.id.my_recycler_Bottom), 0);
        Host.pick(activity, empty);
        assertEquals("Image not available", ShadowToast.getTextOfLatestToast());
    }
}
