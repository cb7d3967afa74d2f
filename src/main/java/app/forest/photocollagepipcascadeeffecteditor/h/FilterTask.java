/*
 * Builds a ColorMatrix for the chosen style, then in doInBackground draws the source through it
 * into a new bitmap. onPostExecute hands that bitmap to callback. Styles 0 to 2 first desaturate
 * and then scale and offset the channels. Styles 3 and 4 only scale them.
 */
package app.forest.photocollagepipcascadeeffecteditor.h;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;

/**
 * Paints one of the effect dialog's five artistic styles over a copy of the bitmap off the main
 * thread: 0 sepia, 1 black and white, 2 vintage, 3 cool, 4 warm. The copy goes to callback on the
 * main thread, so callback may be set just after execute().
 */
public class FilterTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Read only on the main thread once the work is done; if it is still null, the result is
     * dropped.
     */
    public BitmapCallback callback;
    private final Bitmap source;
    private final int style;

    public FilterTask(Context context, Bitmap source, int style) {
        this.source = source;
        this.style = style;
    }

    private ColorMatrix styleMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        // Any style outside 0 to 4 leaves the identity matrix, which gives a plain copy.
        switch (style) {
            case 0:
                matrix.setSaturation(0f);
                // postConcat applies the scale after the greying, so a grey of 100 becomes red
                // 107, green 95 and blue 80.
                matrix.postConcat(scale(1.07f, 0.95f, 0.8f, 0f));
                break;
            case 1:
                matrix.setSaturation(0f);
                // Stretches contrast around the greys: 100 becomes 86 and 200 becomes 236, and
                // anything below about 43 clamps to 0.
                matrix.postConcat(scale(1.5f, 1.5f, 1.5f, -64f));
                break;
            case 2:
                matrix.setSaturation(0.6f);
                // Partly desaturates, then dims and adds 30, so a grey of 100 becomes 115, 110 and
                // 100.
                matrix.postConcat(scale(0.85f, 0.8f, 0.7f, 30f));
                break;
            case 3:
                // set replaces the whole matrix, so styles 3 and 4 keep full saturation.
                matrix.set(scale(0.9f, 1f, 1.15f, 0f));
                break;
            case 4:
                matrix.set(scale(1.15f, 1f, 0.85f, 0f));
                break;
            default:
                break;
        }
        return matrix;
    }

    /** Multiplies red, green and blue by their factors, then adds offset to each. */
    private static ColorMatrix scale(float red, float green, float blue, float offset) {
        return new ColorMatrix(new float[]{
                red, 0, 0, 0, offset,
                0, green, 0, 0, offset,
                0, 0, blue, 0, offset,
                0, 0, 0, 1, 0});
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // A new bitmap of the same size, so nothing is ever drawn onto the source.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(styleMatrix()));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (callback != null) {
            callback.onBitmapReady(bitmap);
        }
    }
}
