/*
 * Wraps a single luminance threshold of 0.5 in the effect group: brighter pixels turn white, the
 * rest black.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceThresholdFilter;

/**
 * Pure black and white: each pixel by whether its luminance passes one half.
 */
public class BinaryFilter extends EffectFilter {

    public BinaryFilter(Context context) {
        super(new GPUImageLuminanceThresholdFilter(0.5f));
    }
}
