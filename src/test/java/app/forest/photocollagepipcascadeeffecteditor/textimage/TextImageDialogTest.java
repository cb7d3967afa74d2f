/*
 * Robolectric tests of the dialog that builds a strip of letter pieces cut from a square photo.
 * openDialog points ImagePaths.squareImagePath at a 200x200 green PNG, shows the dialog under the
 * tag "square" and keeps in strip whatever bitmap its callback receives. Each test calls
 * openDialog first, which also builds a fresh controller.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import app.forest.photocollagepipcascadeeffecteditor.MainActivity;
import app.forest.photocollagepipcascadeeffecteditor.Host;
import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.h.BitmapCallback;
import app.forest.photocollagepipcascadeeffecteditor.h.ImagePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TextImageDialogTest {

    /**
     * Set only by the dialog's callback, so it stays null until the last letter is done.
     */
    private Bitmap strip;
    private ActivityController<MainActivity> controller;

    private View openDialog() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The photo reaches the dialog through the static ImagePaths.squareImagePath, which is set
        // before the dialog is created.
        ImagePaths.squareImagePath = Host.write("square.png", 200, 200, Color.GREEN).getPath();
        TextImageDialog dialog = new TextImageDialog();
        dialog.callback = new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                strip = bitmap;
            }
        };
        dialog.show(activity.getFragmentManager(), "square");
        ShadowLooper.idleMainLooper();
        return dialog.getView();
    }

    @Test
    public void eachDoneCutsOneLetterAndTheLastHandsOnTheStrip() throws Exception {
        View view = openDialog();
        ((EditText) view.findViewById(R.id.editText)).setText("hi");
        // Done accepts the text. Each press of the letter-done button then cuts one letter, and
        // only the press for the last letter, here the second of "hi", hands the strip to the
        // callback.
        view.findViewById(R.id.buttonDone).performClick();
        ShadowLooper.idleMainLooper();
        view.findViewById(R.id.imageDoneSetImageText).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(strip);
        view.findViewById(R.id.imageDoneSetImageText).performClick();

        Bitmap start = android.graphics.BitmapFactory.decodeResource(view.getResources(), R.drawable.ic_rename);
        Bitmap mask = android.graphics.BitmapFactory.decodeResource(view.getResources(), R.drawable.h_pink);
        // The expected width is one leading piece as wide as ic_rename plus two letter pieces,
        // each taken to be as wide as the h_pink mask.
        assertEquals(start.getWidth() + 2 * mask.getWidth(), strip.getWidth());
        // Each piece holds the photo where its letter's mask is clear and nothing elsewhere.
        int centre = start.getWidth() + mask.getWidth() / 2;
        assertEquals(Color.GREEN, strip.getPixel(centre, strip.getHeight() / 2));
        // One pixel in from the first piece's top-left corner the mask is not clear, so the strip
        // must be fully transparent there.
        assertEquals(0, Color.alpha(strip.getPixel(start.getWidth() + 1, 1)));
        // The second piece's centre lies one mask width to the right of the first's.
        assertEquals(Color.GREEN, strip.getPixel(centre + mask.getWidth(), strip.getHeight() / 2));
    }

    @Test
    public void blankTextIsRefused() throws Exception {
        View view = openDialog();
        EditText editText = (EditText) view.findViewById(R.id.editText);
        // Three spaces count as blank: the field shows the error, and the letter-done button stays
        // INVISIBLE.
        editText.setText("   ");
        view.findViewById(R.id.buttonDone).performClick();
        assertEquals("Field is blank", editText.getError().toString());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.imageDoneSetImageText).getVisibility());
    }

    @Test
    public void theDialogComesBackAfterARotation() throws Exception {
        openDialog();
        // Unlike the filter dialog, this dialog must come back after recreate() with a view of its
        // own.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("square").getView());
    }
}
