/*
 * Robolectric tests of the filter dialog and its background task. The dialog is shown on a decoded
 * photo in a real MainActivity, and its tab buttons swap the contents of one RecyclerView. Its
 * pixel helpers are called directly on two-pixel bitmaps, so each channel can be checked by hand.
 * FilterTask is started and then polled until its callback gets the filtered copy.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.forest.photocollagepipcascadeeffecteditor.MainActivity;
import app.forest.photocollagepipcascadeeffecteditor.Host;
import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.h.BitmapCallback;
import app.forest.photocollagepipcascadeeffecteditor.h.FilterTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class FilterDialogTest {

    @Test
    public void opensOnThePhotoWithBothTabsAndTheirLists() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.declareGlEs2(activity);
        FilterDialog dialog = new FilterDialog(BitmapFactory.decodeFile(Host.write("photo.png", 120, 80, Color.BLUE).getPath()));
        dialog.show(activity.getFragmentManager(), "square");
        // show() only schedules a fragment transaction; idling the main looper commits it, or
        // getView() below would still be null.
        ShadowLooper.idleMainLooper();
        View root = dialog.getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.my_recycler_filter);

        // The preview's layout width must equal the 120-pixel width of the photo, not a fixed
        // size.
        assertEquals(120, root.findViewById(R.id.gpuImage).getLayoutParams().width);
        // Stylish, with 15 filters, is the list shown on opening; Artistic swaps in 8 and moves
        // the bottom marker, and Stylish brings the 15 back.
        assertEquals(15, list.getAdapter().getItemCount());
        root.findViewById(R.id.buttonArtistic).performClick();
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.imageBottomArtist).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.imageBottomStylish).getVisibility());
        root.findViewById(R.id.buttonStylish).performClick();
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void aDialogRecreatedWithoutItsPhotoClosesInsteadOfFailing() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.declareGlEs2(controller.get());
        new FilterDialog(BitmapFactory.decodeFile(Host.write("photo.png").getPath())).show(controller.get().getFragmentManager(), "square");
        ShadowLooper.idleMainLooper();

        // recreate() rebuilds the activity, and the fragment manager restores the dialog without
        // the bitmap its constructor took; the dialog must then remove itself rather than throw.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("square"));
    }

    @Test
    public void artisticBrightnessSaturationAndHue() throws Exception {
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.rgb(230, 10, 100));
        source.setPixel(1, 0, Color.rgb(100, 150, 100));
        FilterDialog dialog = new FilterDialog(source);

        // The expected pixel is each channel plus 35, capped at 255: 230+35=265 gives 255,
        // 10+35=45 and 100+35=135.
        Bitmap brighter = dialog.adjustBrightness(source, 35);
        assertEquals(Color.rgb(255, 45, 135), brighter.getPixel(0, 0));

        // adjustSaturation is private, so it is reached by reflection with its exact parameter
        // types.
        Method adjustSaturation = FilterDialog.class.getDeclaredMethod("adjustSaturation", Bitmap.class, float.class);
        adjustSaturation.setAccessible(true);
        Bitmap stronger = (Bitmap) adjustSaturation.invoke(dialog, source, 2f);
        // Pixel (1,0) starts with green 150 and red 100, a gap of 50; doubling the saturation must
        // widen that gap past 90.
        int green = stronger.getPixel(1, 0);
        // Twice the saturation pushes green further from the grey of its luminance.
        assertTrue(Color.green(green) - Color.red(green) > 50 + 40);

        Bitmap turned = FilterDialog.applyHue(source, 50);
        assertNotEquals(source.getPixel(0, 0), turned.getPixel(0, 0));
        assertEquals(0xFF, Color.alpha(turned.getPixel(0, 0)));
        // Luma with weights 30/59/11 in integer arithmetic: (6900 + 590 + 1100) / 100 = 85. The
        // hue turn must change the pixel, but keep it opaque and within 12 of that value.
        int before = (230 * 30 + 10 * 59 + 100 * 11) / 100;
        int after = turned.getPixel(0, 0);
        assertEquals(before, (Color.red(after) * 30 + Color.green(after) * 59 + Color.blue(after) * 11) / 100, 12);
    }

    @Test
    public void filterTaskHandsTheStyledCopyToItsCallback() throws Exception {
        Bitmap source = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 60, 40));
        final Bitmap[] result = {null};
        // Filter index 0 must give the sepia that is checked at the end.
        FilterTask task = new FilterTask(null, source, 0);
        task.execute();
        // The callback is set only after execute(). It is still reached here because the result
        // only comes through once the loop below idles the main looper.
        task.callback = new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                result[0] = bitmap;
            }
        };
        // The loop allows at most 100 rounds of 20 ms, about two seconds. If nothing arrives,
        // result[0] stays null and the width check throws a NullPointerException.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(30, result[0].getWidth());
        assertEquals(20, result[0].getHeight());
        int sepia = result[0].getPixel(5, 5);
        // Sepia: no longer red, a warm grey with red above blue.
        assertTrue(Color.red(sepia) > Color.blue(sepia) && Color.red(sepia) < 200);
    }
}
