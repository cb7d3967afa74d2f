/*
 * Wraps one sharpen filter at 1.5; 0 leaves the image unchanged and larger values sharpen more.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Sharpened edges.
 */
public class UnsharpMaskFilter extends EffectFilter {

    public UnsharpMaskFilter(Context context) {
        super(new GPUImageSharpenFilter(1.5f));
    }
}
