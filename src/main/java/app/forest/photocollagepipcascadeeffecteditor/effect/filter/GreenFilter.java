/*
 * Multiplies red and blue by 0.8 and green by 1.2, so a pixel (100,100,100) becomes (80,120,80).
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

/**
 * A green tint: green raised, red and blue lowered.
 */
public class GreenFilter extends EffectFilter {

    public GreenFilter(Context context) {
        super(new GPUImageRGBFilter(0.8f, 1.2f, 0.8f));
    }
}
