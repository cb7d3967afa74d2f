/*
 * Robolectric tests of the My Creations viewer. openCreations writes blank PNGs into the Text Fun
 * folder of external storage before building the activity, then opens the viewer from its home
 * tile. The tests read the "i / n" counter and the next arrow, and use the share button and the
 * confirmed delete. The delete test takes ImageFileScanner's order to be the viewer's, so the
 * first listed path is the picture shown first.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.forest.photocollagepipcascadeeffecteditor.Host;
import app.forest.photocollagepipcascadeeffecteditor.MainActivity;
import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.h.ImageFileScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerFragmentTest {

    /**
     * Delete asks first: idling shows the AlertDialog, and its positive button confirms. The
     * second idle lets the deletion and the pager update run before the caller checks.
     */
    private static void delete(View root) {
        root.findViewById(R.id.imgPagerDelete).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Saves that many pictures and opens My Creations from the home screen. */
    private static MainActivity openCreations(int saved) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Text Fun");
        folder.mkdirs();
        // Files are numbered from 1, image1.png to imageN.png, each a blank 10x10 PNG; with saved
        // 0 the folder exists but stays empty.
        for (int i = 1; i <= saved; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "image" + i + ".png"))) {
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tileCreations).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void nextShowsTheSecondOfTwoPictures() throws Exception {
        View root = Host.shown(openCreations(2)).getView();
        root.findViewById(R.id.next_navigation).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2 / 2", ((TextView) root.findViewById(R.id.textViewPagerCount)).getText().toString());
        // On the last picture the next arrow is INVISIBLE, not GONE, so it still keeps its place
        // in the layout.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.next_navigation).getVisibility());
    }

    @Test
    public void shareWithNoPictureSavedSendsNothing() throws Exception {
        MainActivity activity = openCreations(0);
        Host.shown(activity).getView().findViewById(R.id.imgPagerShare).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deletingRemovesThePictureShownAndTheNextDeleteTheOneShownThen() throws Exception {
        MainActivity activity = openCreations(3);
        View root = Host.shown(activity).getView();
        TextView counter = (TextView) root.findViewById(R.id.textViewPagerCount);
        assertEquals("1 / 3", counter.getText().toString());
        // The paths are listed before any delete, so shown.get(0) names the picture on screen at
        // "1 / 3".
        ImageFileScanner scanner = new ImageFileScanner(activity);
        List<String> shown = scanner.listImagePaths();

        delete(root);
        assertFalse(new File(shown.get(0)).exists());
        assertEquals("1 / 2", counter.getText().toString());

        // The list is taken again after the first delete: the second delete must remove the
        // picture now first and spare the one after it.
        List<String> left = scanner.listImagePaths();
        delete(root);
        assertFalse(new File(left.get(0)).exists());
        assertTrue(new File(left.get(1)).exists());
    }
}
