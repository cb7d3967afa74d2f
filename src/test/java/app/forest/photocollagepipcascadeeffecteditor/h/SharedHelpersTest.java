/*
 * Covers three helpers of the h package on a live MainActivity: RecyclerItemClickHelper reporting
 * the tapped row, LetterBitmapLoader's per-set letter tiles and pink letters, and ImageFileScanner
 * listing a folder. Each test builds its own activity, so no state crosses tests.
 */
package app.forest.photocollagepipcascadeeffecteditor.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.forest.photocollagepipcascadeeffecteditor.Host;
import app.forest.photocollagepipcascadeeffecteditor.MainActivity;
import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.adapter.TextIconAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    @Test
    public void tapOnARowReportsThatRow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new TextIconAdapter(new Integer[]{R.drawable.food_sticker1, R.drawable.love_sticker1, R.drawable.text_sticker1},
                new ArrayList<>(Arrays.asList("Food", "Love", "Text")), activity));
        // One-element arrays let the anonymous listener store results for the test to read
        // afterwards, since captured locals must be effectively final.
        final int[] tapped = {-1};
        final View[] tappedView = {null};
        list.addOnItemTouchListener(new RecyclerItemClickHelper(activity, new RecyclerItemClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                tapped[0] = position;
                tappedView[0] = view;
            }
        }));
        // The list must be attached and laid out before a tap can find the row at position 2.
        activity.addContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper();

        Host.tap(list, 2);
        assertEquals(2, tapped[0]);
        // The reported view must be the row's own view, the one the layout manager holds for
        // position 2.
        assertEquals(list.getLayoutManager().findViewByPosition(2), tappedView[0]);
    }

    @Test
    public void everySetHasATileForEachLetterAndPinkLettersOnlyForLetters() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int set = 0; set < 5; set++) {
            // Set indices run from 0 to 4, and the lowercase 'a' tile fixes the height that every
            // capital in that set must match.
            int height = LetterBitmapLoader.loadSetLetter(activity, 'a', set).getHeight();
            for (char letter = 'A'; letter <= 'Z'; letter++) {
                Bitmap tile = LetterBitmapLoader.loadSetLetter(activity, letter, set);
                // The failure message numbers the set from 1.
                assertEquals("set " + (set + 1) + " " + letter, height, tile.getHeight());
                // Pink letters are looked up in lower case only.
                assertNotNull(LetterBitmapLoader.loadPinkLetter(activity, Character.toLowerCase(letter)));
            }
        }
        // A digit has no pink letter and yields null rather than throwing.
        assertNull(LetterBitmapLoader.loadPinkLetter(activity, '7'));
    }

    @Test
    public void scannerListsOnlyTheImageFilesOfTheFolder() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the folder the scanner is expected to read.
        File folder = new File(Environment.getExternalStorageDirectory(), "Text Fun");
        folder.mkdirs();
        File picture = new File(folder, "image1.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, "notes.txt"))) {
            out.write("not a picture".getBytes());
        }
        // A .jpg name over non-image bytes shows the scanner must not trust the extension alone.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "broken.jpg"))) {
            out.write("not a picture either".getBytes());
        }

        // Only the valid PNG is listed, by its absolute path.
        assertEquals(Collections.singletonList(picture.getAbsolutePath()), new ImageFileScanner(activity).listImagePaths());
    }
}
