/*
 * A shadow amount of 0.5 lifts dark areas and a highlight amount of 0.8 pulls bright ones down; 0
 * and 1 would leave them unchanged.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

/**
 * Shadows lifted and highlights held back.
 */
public class HighlightFilter extends EffectFilter {

    public HighlightFilter(Context context) {
        super(new GPUImageHighlightShadowFilter(0.5f, 0.8f));
    }
}
