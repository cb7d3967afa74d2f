/*
 * Runs three steps in order: brightness raised by 0.08, saturation cut to 0.75 of the original,
 * then red multiplied by 0.95 and blue by 1.08.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * A bright, cool pastel grade: more light, less saturation, a touch of blue.
 */
public class HebeFilter extends EffectFilter {

    public HebeFilter(Context context) {
        super(new GPUImageBrightnessFilter(0.08f), new GPUImageSaturationFilter(0.75f), new GPUImageRGBFilter(0.95f, 1f, 1.08f));
    }
}
