/*
 * Base group: the constructor adds each filter in argument order, so a subclass defines its effect
 * just by listing filters.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * One effect of the effect dialog's preset tab: GPUImage filters that the preview runs in turn.
 */
public abstract class EffectFilter extends GPUImageFilterGroup {

    protected EffectFilter(GPUImageFilter... filters) {
        // Order matters, because each filter reads the previous one's output.
        for (GPUImageFilter filter : filters) {
            addFilter(filter);
        }
    }
}
