/*
 * Wraps one GPUImage emboss filter at its default intensity in the effect group.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;

/**
 * Raised relief: a 3x3 emboss convolution.
 */
public class EmbossFilter extends EffectFilter {

    public EmbossFilter(Context context) {
        super(new GPUImageEmbossFilter());
    }
}
