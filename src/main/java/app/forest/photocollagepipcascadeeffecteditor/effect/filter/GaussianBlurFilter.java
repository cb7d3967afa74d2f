/*
 * Wraps one Gaussian blur with a blur size of 2 in the effect group; larger sizes blur more.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

/**
 * A Gaussian blur.
 */
public class GaussianBlurFilter extends EffectFilter {

    public GaussianBlurFilter(Context context) {
        super(new GPUImageGaussianBlurFilter(2f));
    }
}
