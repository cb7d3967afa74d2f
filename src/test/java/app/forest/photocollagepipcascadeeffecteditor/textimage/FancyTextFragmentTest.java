/*
 * Exercises the fancy-text editor, opened on the photo written by Host.write. The tests cover the
 * picture's aspect and rotation, fancy-text stickers, colour backgrounds, saving, the stock
 * background's rotation across blur changes, and failed picks. Each test calls openFancyText
 * first. Menu rows are tapped through Host, and results are read from the fragment's views and
 * from ImagePaths.mainPath.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.forest.photocollagepipcascadeeffecteditor.Host;
import app.forest.photocollagepipcascadeeffecteditor.MainActivity;
import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.h.ImagePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FancyTextFragmentTest {

    private MainActivity activity;
    private View root;

    private void openFancyText() throws Exception {
        activity = Host.open(Host.write("photo.png"), R.id.tileFancyText);
        root = Host.shown(activity).getView();
    }

    private RecyclerView menu() {
        return (RecyclerView) root.findViewById(R.id.my_recycler_Bottom);
    }

    @Test
    public void opensOnThePhotoInItsAspectAndRotationTurnsIt() throws Exception {
        openFancyText();
        assertTrue(Host.shown(activity) instanceof FancyTextFragment);
        View picture = root.findViewById(R.id.relativeTopSizeBase);
        // The written photo is 300x200, so the picture area must keep a 1.5 ratio within 0.02.
        assertEquals(300f / 200f, (float) picture.getWidth() / picture.getHeight(), 0.02f);
        Bitmap shown = Host.shownBitmap(root.findViewById(R.id.imageViewPhotoText));

        // Row 5 of the bottom menu turns the photo a quarter turn, so width and height swap.
        Host.tap(menu(), 5);
        Bitmap turned = Host.shownBitmap(root.findViewById(R.id.imageViewPhotoText));
        assertEquals(shown.getWidth(), turned.getHeight());
        assertEquals(shown.getHeight(), turned.getWidth());
    }

    @Test
    public void fancyTextOfTheFourthStyleAddsItsLetterStrip() throws Exception {
        openFancyText();
        // Row 2 opens fancy text. Style 4 asks for text, which is answered with two letters.
        Host.tap(menu(), 2);
        root.findViewById(R.id.imageFancyButton4).performClick();
        ShadowLooper.idleMainLooper();
        Host.answerFancyText("ab");
        ViewGroup stickers = (ViewGroup) root.findViewById(R.id.stickerPlace);
        assertEquals(1, stickers.getChildCount());
        Bitmap strip = Host.stickerBitmap(stickers.getChildAt(0));
        int start = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_rename).getWidth();
        Bitmap tile = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4a);
        // The strip is ic_rename's width followed by one set4 tile per letter. With a 40-pixel
        // start and 60-pixel tiles, for example, "ab" gives 160.
        assertEquals(start + 2 * tile.getWidth(), strip.getWidth());
        assertEquals(tile.getHeight(), strip.getHeight());
    }

    @Test
    public void aColourBecomesThePicture() throws Exception {
        openFancyText();
        // Row 1 opens the colour list. Its row 5 fills the picture with colours[5] and clears the
        // photo.
        Host.tap(menu(), 1);
        int[] colours = activity.getResources().getIntArray(R.array.color);
        Host.tap((RecyclerView) root.findViewById(R.id.my_recycler_color_back), 5);
        assertEquals(colours[5], ((ColorDrawable) root.findViewById(R.id.relativeTopSizeBase).getBackground()).getColor());
        assertNull(((ImageView) root.findViewById(R.id.imageViewPhotoText)).getDrawable());
    }

    @Test
    public void saveWritesThePictureAndOpensTheShareScreen() throws Exception {
        openFancyText();
        View saved = root.findViewById(R.id.relativeTopSizeBase);
        assertEquals(saved.getWidth(), Host.save(activity, root.findViewById(R.id.imageSaveBase)).getWidth());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndStaysOnTheEditor() throws Exception {
        openFancyText();
        Host.saveRefused(activity, root.findViewById(R.id.imageSaveBase));
        assertTrue(Host.shown(activity) instanceof FancyTextFragment);
    }

    @Test
    public void aStockBackgroundTurnedStaysTurnedWhenTheBlurChanges() throws Exception {
        openFancyText();
        // The helper returns the bitmap shown after the blur changes.
        Bitmap shown = Host.turnStockBackgroundThenBlur(root);
        // The 493x700 background lies on its side.
        assertTrue(shown.getWidth() > shown.getHeight());
    }

    @Test
    public void aPickOfAMissingOrUndecodableFileSaysSoAndKeepsThePhoto() throws Exception {
        openFancyText();
        // Recorded before the failed picks, to show that they leave it unchanged.
        String photo = ImagePaths.mainPath;
        // Row 0 starts a gallery pick, and each pick needs its own tap.
        Host.tap(menu(), 0);
        Host.pick(activity, new File(Environment.getExternalStorageDirectory(), "gone.png"));
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());

        File broken = new File(Environment.getExternalStorageDirectory(), "broken.png");
        // Bytes that exist but decode to nothing give a different toast from a missing file.
        Files.write(broken.toPath(), "no picture".getBytes());
        Host.tap(menu(), 0);
        Host.pick(activity, broken);
        assertEquals("Please try again....", ShadowToast.getTextOfLatestToast());
        // What the editor reloads when its view is made again
        assertEquals(photo, ImagePaths.mainPath);
    }
}
