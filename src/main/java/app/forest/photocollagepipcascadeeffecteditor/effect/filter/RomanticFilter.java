/*
 * Runs three steps in order. First, a 4x4 colour matrix at full intensity mixes the channels to
 * warm the image. Contrast is then eased to 0.9, where 1 is unchanged. Last, a vignette centred on
 * the image fades toward the colour (0.3, 0.1, 0.15), starting at 0.4 and complete at 0.9.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * A warm pink grade with softened contrast and darkened corners.
 */
public class RomanticFilter extends EffectFilter {

    public RomanticFilter(Context context) {
        super(new GPUImageColorMatrixFilter(1f, new float[]{
                        1.1f, 0.05f, 0f, 0f,
                        0f, 0.9f, 0f, 0f,
                        0.05f, 0.05f, 0.95f, 0f,
                        0f, 0f, 0f, 1f}),
                new GPUImageContrastFilter(0.9f),
                new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.3f, 0.1f, 0.15f}, 0.4f, 0.9f));
    }
}
