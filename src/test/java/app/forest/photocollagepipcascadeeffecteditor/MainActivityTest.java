/*
 * Starts the app as the launcher would and checks that the container shows the home screen. It
 * then checks that each of the six tiles carries its label, in the same order as the ids
 * HomeFragment wires up.
 */
package app.forest.photocollagepipcascadeeffecteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.TextView;

import app.forest.photocollagepipcascadeeffecteditor.textimage.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeWithItsTiles() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof HomeFragment);
        int[] tiles = {R.id.tileCollage, R.id.tileCascade, R.id.tilePhotoText, R.id.tileImageEdit,
                R.id.tileFancyText, R.id.tileCreations};
        // Labels match the tiles array by position, so the two arrays must be kept in the same
        // order.
        String[] labels = {"Collage & Frame", "Cascade", "Photo Text", "Image Edit", "Fancy Text", "My Creations"};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(labels[i], ((TextView) shown.getView().findViewById(tiles[i])).getText().toString());
        }
    }
}
