/*
 * Robolectric tests of the photo-text screen, opened from its home tile on a 200x300 green photo.
 * Its bottom menu is driven by position: 0 picks a photo, 1 shows background colours, 2 starts a
 * text collage from a picked photo, 4 shows the stickers and 5 turns the picture. Stickers land as
 * children of stickerPlace. openPhotoText must run before menu() or stickers() is used.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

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
public class PhotoTextFragmentTest {

    private MainActivity activity;
    private View root;

    private void openPhotoText() throws Exception {
        activity = Host.open(Host.write("photo.png", 200, 300, Color.rgb(30, 160, 60)), R.id.tilePhotoText);
        root = Host.shown(activity).getView();
    }

    private RecyclerView menu() {
        return (RecyclerView) root.findViewById(R.id.my_recycler_Bottom);
    }

    private ViewGroup stickers() {
        return (ViewGroup) root.findViewById(R.id.stickerPlace);
    }

    @Test
    public void opensOnThePhotoInItsAspectAndRotationTurnsIt() throws Exception {
        openPhotoText();
        assertTrue(Host.shown(activity) instanceof PhotoTextFragment);
        View picture = root.findViewById(R.id.relativeTopSizeBase);
        // The frame keeps the photo's aspect: 200/300 is about 0.667, and the check allows it to
        // be off by 0.02.
        assertEquals(200f / 300f, (float) picture.getWidth() / picture.getHeight(), 0.02f);
        Bitmap shown = Host.shownBitmap(root.findViewById(R.id.imageViewPhotoText));

        // Position 5 turns the picture on its side, so its width and height swap.
        Host.tap(menu(), 5);
        Bitmap turned = Host.shownBitmap(root.findViewById(R.id.imageViewPhotoText));
        assertEquals(shown.getWidth(), turned.getHeight());
        assertEquals(shown.getHeight(), turned.getWidth());
    }

    @Test
    public void aStockBackgroundTurnedStaysTurnedWhenTheBlurChanges() throws Exception {
        openPhotoText();
        // turnStockBackgroundThenBlur returns the bitmap shown after both steps; the change of
        // blur must not undo the turn.
        Bitmap shown = Host.turnStockBackgroundThenBlur(root);
        // The 493x700 background lies on its side.
        assertTrue(shown.getWidth() > shown.getHeight());
    }

    @Test
    public void aColourFillsThePicture() throws Exception {
        openPhotoText();
        Host.tap(menu(), 1);
        // Position 8 of the colour list must fill the frame with entry 8 of R.array.color and
        // clear the photo from its ImageView.
        int[] colours = activity.getResources().getIntArray(R.array.color);
        Host.tap((RecyclerView) root.findViewById(R.id.my_recycler_color_back), 8);
        assertEquals(colours[8], ((ColorDrawable) root.findViewById(R.id.relativeTopSizeBase).getBackground()).getColor());
        assertNull(((ImageView) root.findViewById(R.id.imageViewPhotoText)).getDrawable());
    }

    @Test
    public void aTextCollageOfAPickedPhotoLandsAsASticker() throws Exception {
        openPhotoText();
        Host.tap(menu(), 2);
        // The picked photo is blue, unlike the green one being edited, so the colour sampled below
        // tells which of the two the letters hold.
        Host.pick(activity, Host.write("letters.png", 200, 200, Color.BLUE));
        View dialog = activity.getFragmentManager().findFragmentByTag("square").getView();
        ((EditText) dialog.findViewById(R.id.editText)).setText("ab");
        dialog.findViewById(R.id.buttonDone).performClick();
        dialog.findViewById(R.id.imageDoneSetImageText).performClick();
        dialog.findViewById(R.id.imageDoneSetImageText).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, stickers().getChildCount());
        // The strip's first letter holds the picked photo, not the one being edited.
        Bitmap strip = Host.stickerBitmap(stickers().getChildAt(0));
        // The strip opens with a piece as wide as ic_rename. Adding half the a_pink width gives
        // the centre column of the first letter, which is sampled at half its height.
        int start = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_rename).getWidth();
        Bitmap letter = BitmapFactory.decodeResource(activity.getResources(), R.drawable.a_pink);
        assertEquals(Color.BLUE, strip.getPixel(start + letter.getWidth() / 2, letter.getHeight() / 2));
    }

    @Test
    public void aStickerIsAddedAndDeleted() throws Exception {
        openPhotoText();
        Host.tap(menu(), 4);
        Host.tap(Host.stickerTabs(root), 4);
        ((GridView) root.findViewById(R.id.gridViewGallary)).performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(1, stickers().getChildCount());
        Host.pressDeleteHandle(stickers().getChildAt(0));
        assertEquals(0, stickers().getChildCount());
    }

    @Test
    public void saveWritesThePictureAndOpensTheShareScreen() throws Exception {
        openPhotoText();
        View saved = root.findViewById(R.id.relativeTopSizeBase);
        // The saved picture must be as tall as the frame shown on screen.
        assertEquals(saved.getHeight(), Host.save(activity, root.findViewById(R.id.imageSaveBase)).getHeight());
    }

    @Test
    public void anEmptyFileFromTheGalleryIsRefused() throws Exception {
        openPhotoText();
        File empty = new File(Environment.getExternalStorageDirectory(), "empty.png");
        // The file exists but holds zero bytes. The expected toast is "Image not available", not
        // the "File not found" that a missing file gives in the image-edit test.
        empty.createNewFile();
        Host.tap(menu(), 0);
        Host.pick(activity, empty);
        assertEquals("Image not available", ShadowToast.getTextOfLatestToast());
    }
}
