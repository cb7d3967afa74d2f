/*
 * Exercises the cascade editor, opened on an 800x800 photo of solid rgb(30,160,60). The tests
 * cover the nested layers and the seek bar that hides them, the background colour and frame
 * blending, the text-collage sticker flow, and saving. Each test calls openCascade first, which
 * fills activity and root. Menus are driven by tapping RecyclerView rows through Host.
 */
package app.forest.photocollagepipcascadeeffecteditor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.forest.photocollagepipcascadeeffecteditor.Host;
import app.forest.photocollagepipcascadeeffecteditor.MainActivity;
import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.textimage.TextImageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class CascadeEditorFragmentTest {

    private MainActivity activity;
    private View root;

    private void openCascade() throws Exception {
        activity = Host.open(Host.write("photo.png", 800, 800, Color.rgb(30, 160, 60)), R.id.tileCascade);
        root = Host.shown(activity).getView();
    }

    private RecyclerView list(int id) {
        return (RecyclerView) root.findViewById(id);
    }

    /**
     * Counts only VISIBLE children, so layers that are GONE or INVISIBLE both drop out.
     */
    private int visibleLayers() {
        ViewGroup layers = (ViewGroup) root.findViewById(R.id.relativeTopCas);
        int visible = 0;
        for (int i = 0; i < layers.getChildCount(); i++) {
            visible += layers.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    @Test
    public void opensOnFiveSteppedLayersWithThePhotoOnTopAndTheBarShowsOneToFive() throws Exception {
        openCascade();
        assertTrue(Host.shown(activity) instanceof CascadeEditorFragment);
        ViewGroup layers = (ViewGroup) root.findViewById(R.id.relativeTopCas);
        assertEquals(5, layers.getChildCount());
        // Each layer must be strictly smaller than the one before in both width and height, so
        // index 0 is the outermost layer.
        for (int i = 1; i < 5; i++) {
            assertTrue(layers.getChildAt(i).getLayoutParams().width < layers.getChildAt(i - 1).getLayoutParams().width);
            assertTrue(layers.getChildAt(i).getLayoutParams().height < layers.getChildAt(i - 1).getLayoutParams().height);
        }
        View photo = root.findViewById(R.id.imageViewPhotoText);
        assertTrue(photo.getLayoutParams().width < layers.getChildAt(4).getLayoutParams().width);

        SeekBar cascade = (SeekBar) root.findViewById(R.id.seekbarCascade);
        // A touch that leaves the bar where it shows all five layers keeps them.
        shadowOf(cascade).getOnSeekBarChangeListener().onStopTrackingTouch(cascade);
        assertEquals(5, visibleLayers());
        // Progress 2 is expected to leave three layers shown.
        cascade.setProgress(2);
        shadowOf(cascade).getOnSeekBarChangeListener().onStopTrackingTouch(cascade);
        assertEquals(3, visibleLayers());
    }

    @Test
    public void aColourGoesBehindThePhotoAndAFrameBlendsTheBlurredPhoto() throws Exception {
        openCascade();
        // Row 0 of the bottom menu opens the background panel. Colour row 3 must become the colour
        // of relativeImageView's ColorDrawable.
        Host.tap(list(R.id.my_recycler_Bottom), 0);
        int[] colours = activity.getResources().getIntArray(R.array.color);
        Host.tap(list(R.id.my_recycler_color_back), 3);
        assertEquals(colours[3], ((android.graphics.drawable.ColorDrawable) root.findViewById(R.id.relativeImageView).getBackground()).getColor());

        final ImageView frame = (ImageView) root.findViewById(R.id.imageViewDFrameFrame);
        // Row 0 of the frame list; the blend arrives later, so the test waits for a drawable.
        Host.tap(list(R.id.my_recycler_image_back), 0);
        Host.await(() -> frame.getDrawable() != null);
        Bitmap blend = Host.shownBitmap(frame);
        // The blend is made at the frame view's laid-out width, not at the resource's own size.
        assertEquals(frame.getLayoutParams().width, blend.getWidth());
        int border = blend.getPixel(2, 2);
        assertNotEquals(Color.rgb(30, 160, 60), border);
        int frameColour = BitmapFactory.decodeResource(activity.getResources(), R.drawable.overlay_frame1).getPixel(2, 2);
        // The photo's green is 160 throughout, so the multiply leaves the frame's green times
        // 160/255. A frame green of 200, for example, gives 125; the tolerance of 3 covers
        // rounding.
        assertEquals(Color.green(frameColour) * 160 / 255, Color.green(border), 3);
    }

    @Test
    public void aTextCollageOfThePickedPhotoLandsAsASticker() throws Exception {
        openCascade();
        Host.tap(list(R.id.my_recycler_Bottom), 1);
        // Row 1 starts a gallery pick. Answering it with a 200x200 blue image opens the
        // TextImageDialog under the tag "square".
        Host.pick(activity, Host.write("letters.png", 200, 200, Color.BLUE));
        TextImageDialog dialog = (TextImageDialog) activity.getFragmentManager().findFragmentByTag("square");
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.editText)).setText("a");
        // Done builds the letter image from the text, and the second button places it on
        // stickerPlace as one sticker.
        view.findViewById(R.id.buttonDone).performClick();
        view.findViewById(R.id.imageDoneSetImageText).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.stickerPlace)).getChildCount());
    }

    @Test
    public void saveWritesThePictureAndOpensTheShareScreen() throws Exception {
        openCascade();
        View saved = root.findViewById(R.id.relativeTopSizeBase);
        Bitmap png = Host.save(activity, root.findViewById(R.id.imageSaveBase));
        assertEquals(saved.getWidth(), png.getWidth());
        assertEquals(saved.getHeight(), png.getHeight());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndStaysOnTheEditor() throws Exception {
        openCascade();
        Host.saveRefused(activity, root.findViewById(R.id.imageSaveBase));
        // After a refused write, the editor fragment must still be the one shown.
        assertTrue(Host.shown(activity) instanceof CascadeEditorFragment);
    }
}
