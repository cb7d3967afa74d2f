/*
 * Applies, in order, a Gaussian blur of size 0.6, contrast of 0.8 where 1 is unchanged, and
 * brightness raised by 0.05, so edges soften before the tones are flattened and lifted.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

/**
 * Soft focus: a light blur with gentler contrast and a little more light.
 */
public class SoftFilter extends EffectFilter {

    public SoftFilter(Context context) {
        super(new GPUImageGaussianBlurFilter(0.6f), new GPUImageContrastFilter(0.8f), new GPUImageBrightnessFilter(0.05f));
    }
}
