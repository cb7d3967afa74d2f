/*
 * Converts to greyscale first, then pixelates at the pixelation filter's default block size, so
 * every block takes a single grey value.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;

/**
 * Greyscale in large square pixels.
 */
public class GreyPixelFilter extends EffectFilter {

    public GreyPixelFilter(Context context) {
        super(new GPUImageGrayscaleFilter(), new GPUImagePixelationFilter());
    }
}
