/*
 * One-method interface through which a producer such as FilterTask delivers its finished bitmap.
 */
package app.forest.photocollagepipcascadeeffecteditor.h;

import android.graphics.Bitmap;

/**
 * Hands a finished bitmap from a dialog or a background task back to the screen that asked.
 */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
