/*
 * Wraps one soft-light blend whose second input is the big_bg1 drawable, so the texture's light
 * and dark areas brighten or darken the photo.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import app.forest.photocollagepipcascadeeffecteditor.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;

/**
 * The photo soft-light blended with the first background texture.
 */
public class BlendFilter extends EffectFilter {

    public BlendFilter(Context context) {
        super(withTexture(context));
    }

    private static GPUImageFilter withTexture(Context context) {
        GPUImageSoftLightBlendFilter blend = new GPUImageSoftLightBlendFilter();
        // Decoded at full size on the calling thread every time a BlendFilter is constructed.
        blend.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.big_bg1));
        return blend;
    }
}
