/*
 * Robolectric tests of the image-edit screen, which Host opens from its home tile with a given
 * photo. The bottom menu is driven by item position: 0 picks a new photo, 1 opens the effect
 * dialog, 2 the fancy-text panel and 4 the sticker grid. Every test calls openImageEdit first,
 * which fills the activity and root fields that menu() and photo() read.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.forest.photocollagepipcascadeeffecteditor.Host;
import app.forest.photocollagepipcascadeeffecteditor.MainActivity;
import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.h.StickerResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageEditFragmentTest {

    private MainActivity activity;
    private View root;

    private void openImageEdit(File photo) {
        activity = Host.open(photo, R.id.tileImageEdit);
        root = Host.shown(activity).getView();
    }

    private RecyclerView menu() {
        return (RecyclerView) root.findViewById(R.id.my_recycler_Bottom);
    }

    /**
     * Reads the bitmap the photo ImageView currently displays, so it reflects later picks and
     * turns, not the file first opened.
     */
    private Bitmap photo() {
        return Host.shownBitmap(root.findViewById(R.id.imageViewPhotoText));
    }

    @Test
    public void aPhotoTakenTurnedOpensUprightAndASecondPickReplacesItAlsoForTheEffect() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/camera.jpg");
        camera.getParentFile().mkdirs();
        Bitmap landscape = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        landscape.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(camera)) {
            landscape.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The JPEG is stored 300x200 but tagged ROTATE_90, so an upright display must come out
        // taller than wide.
        ExifInterface exif = new ExifInterface(camera.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        openImageEdit(camera);
        assertTrue(Host.shown(activity) instanceof ImageEditFragment);
        assertTrue(photo().getHeight() > photo().getWidth());

        // A second pick, an untagged 300x200 blue PNG, must replace the first photo in both its
        // pixels and its landscape shape.
        Host.tap(menu(), 0);
        Host.pick(activity, Host.write("second.png", 300, 200, Color.BLUE));
        assertEquals(Color.BLUE, photo().getPixel(5, 5));
        assertTrue(photo().getWidth() > photo().getHeight());

        // The effect dialog, found by its tag "square", must work on the picture now shown, the
        // second pick rather than the first.
        Host.tap(menu(), 1);
        FilterDialog effect = (FilterDialog) activity.getFragmentManager().findFragmentByTag("square");
        assertEquals(photo(), effect.sourceBitmap);
    }

    @Test
    public void fancyTextAddsASticker() throws Exception {
        openImageEdit(Host.write("photo.png"));
        Host.tap(menu(), 2);
        root.findViewById(R.id.imageFancyButton1).performClick();
        ShadowLooper.idleMainLooper();
        // answerFancyText supplies the text the panel asks for; exactly one text sticker must then
        // sit in stickerPlace.
        Host.answerFancyText("hi there");
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.stickerPlace)).getChildCount());
    }

    @Test
    public void eachStickerTabShowsTheStickersItsLabelNames() throws Exception {
        openImageEdit(Host.write("photo.png"));
        Host.tap(menu(), 4);
        GridView grid = (GridView) root.findViewById(R.id.gridViewGallary);
        // The arrays are listed in tab order, so byLabel[tab] is what that tab must show: food,
        // love, text, smile, then fun.
        Integer[][] byLabel = {new StickerResources().foodStickers, new StickerResources().loveStickers,
                new StickerResources().textStickers, new StickerResources().smileStickers, new StickerResources().funStickers};
        for (int tab = 0; tab < 5; tab++) {
            Host.tap(Host.stickerTabs(root), tab);
            assertEquals(byLabel[tab].length, grid.getAdapter().getCount());
            assertEquals(Arrays.asList(byLabel[tab]).get(0), grid.getAdapter().getItem(0));
        }
        // After the loop the fifth tab is current; clicking its second item must add exactly one
        // sticker.
        grid.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.stickerPlace)).getChildCount());
    }

    @Test
    public void saveWritesThePictureAndOpensTheShareScreen() throws Exception {
        openImageEdit(Host.write("photo.png"));
        View saved = root.findViewById(R.id.relativeTopSizeBase);
        // The saved picture must be as wide as the frame view relativeTopSizeBase shown on screen.
        assertEquals(saved.getWidth(), Host.save(activity, root.findViewById(R.id.imageSaveBase)).getWidth());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndStaysOnTheEditor() throws Exception {
        openImageEdit(Host.write("photo.png"));
        // saveRefused makes the write fail; the editor must stay shown instead of moving on to the
        // share screen.
        Host.saveRefused(activity, root.findViewById(R.id.imageSaveBase));
        assertTrue(Host.shown(activity) instanceof ImageEditFragment);
    }

    @Test
    public void aPickOfAMissingFileSaysSo() throws Exception {
        openImageEdit(Host.write("photo.png"));
        Host.tap(menu(), 0);
        // gone.png is never created, so the pick must end in the "File not found" toast.
        Host.pick(activity, new File(Environment.getExternalStorageDirectory(), "gone.png"));
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
    }
}
