/*
 * Order matters: greyscale comes first so the inversion yields a grey negative, then contrast 1.5
 * stretches it. A mid grey of 0.6 inverts to 0.4 and ends at 0.35.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

/**
 * Greyscale negative with raised contrast, as on an X-ray film.
 */
public class XRayFilter extends EffectFilter {

    public XRayFilter(Context context) {
        super(new GPUImageGrayscaleFilter(), new GPUImageColorInvertFilter(), new GPUImageContrastFilter(1.5f));
    }
}
