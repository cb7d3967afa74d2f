/*
 * Wraps one GPUImage halftone filter at its default dot size in the effect group.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;

/**
 * A printed dot screen.
 */
public class HalftoneFilter extends EffectFilter {

    public HalftoneFilter(Context context) {
        super(new GPUImageHalftoneFilter());
    }
}
