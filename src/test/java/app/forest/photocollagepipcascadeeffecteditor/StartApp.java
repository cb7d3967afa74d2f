/*
 * Drives the app end to end to produce a screenshot. MainActivity is built and prepared through
 * Host, then each comma-separated label in the tile property is handled in turn: the view whose
 * text is exactly that label is found, the walk climbs to its nearest clickable ancestor, and that
 * ancestor is clicked. After each click the main looper is drained, and any activity started for a
 * result is answered with a picture file before the next label. Finally the decor view is drawn
 * into a bitmap and written out as a PNG.
 */
package app.forest.photocollagepipcascadeeffecteditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The README's start command: runs the real MainActivity on Robolectric's host, on a phone's
 * 1080x1920 screen with native graphics, and writes what its window shows to the PNG named by
 * the start.png property. With -Dtile=<label>[,<label>...] it taps those tiles in turn,
 * answering each gallery pick with the photo named by -Dphoto (a made-up one without).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    /** A sky, a sun and a hill, so that blur, frames and cuts show on it. */
    private static Bitmap madeUpPhoto() {
        // The 300-pixel height matches the gradient's end point, so CLAMP never has to extend the
        // edge colour inside the image.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0, 0, 0, 300, Color.rgb(70, 130, 180), Color.rgb(250, 220, 150), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, 400, 300, paint);
        paint.setShader(null);
        paint.setColor(Color.rgb(255, 140, 0));
        // With centre (280,100) and radius 50 the whole sun stays inside the image, spanning x 230
        // to 330 and y 50 to 150.
        canvas.drawCircle(280, 100, 50, paint);
        paint.setColor(Color.rgb(46, 125, 50));
        // The centre lies below the bottom edge, so with radius 220 the circle's top sits at y 200
        // and only a curved band across the lowest third is drawn.
        canvas.drawCircle(120, 420, 220, paint);
        return photo;
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.declareGlEs2(activity);
        Host.grantStorage(activity);
        // Runs work posted during setup and by the two Host calls before any view is searched.
        ShadowLooper.idleMainLooper();
        String tiles = System.getProperty("tile");
        // With no tile property there are no taps, and the screenshot shows the start screen.
        for (String tile : tiles == null ? new String[0] : tiles.split(",")) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText also returns views whose text merely contains the label, ignoring
            // case, so the loop below keeps only exact matches, and a later match overwrites an
            // earlier one.
            activity.getWindow().getDecorView().findViewsWithText(found, tile, View.FIND_VIEWS_WITH_TEXT);
            View target = null;
            for (View view : found) {
                if (((TextView) view).getText().toString().equals(tile)) {
                    target = view;
                }
            }
            // A label often sits in a non-clickable text view inside a clickable container, so the
            // walk climbs parents until one handles clicks.
            while (!target.isClickable()) {
                target = (View) target.getParent();
            }
            target.performClick();
            ShadowLooper.idleMainLooper();
            // A click that opened a picker leaves a started-for-result intent here, and answering
            // it lets the next label act on the updated screen.
            if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
                String photo = System.getProperty("photo");
                Host.pick(activity, photo != null ? new File(photo) : Host.write("photo.png", madeUpPhoto()));
            }
        }
        View window = activity.getWindow().getDecorView();
        // A 360x640 dp screen at xxhdpi (3x) gives a 1080x1920 pixel bitmap.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File png = new File(System.getProperty("start.png", "start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
