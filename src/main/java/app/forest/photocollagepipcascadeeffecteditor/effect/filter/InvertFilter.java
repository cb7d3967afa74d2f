/*
 * Wraps one colour invert, so each channel c becomes 1 minus c and white turns black.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;

/**
 * The colour negative.
 */
public class InvertFilter extends EffectFilter {

    public InvertFilter(Context context) {
        super(new GPUImageColorInvertFilter());
    }
}
