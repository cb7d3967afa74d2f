/*
 * Turns a filter index into a newly built effect filter and records it in a static array shared by
 * every caller, created the first time it is needed. Indexes 0 to 14 each map to one filter class
 * built with the given Context, and the method returns whatever the slot holds after the switch.
 * Only index 0 guards its constructor against failure.
 */
package app.forest.photocollagepipcascadeeffecteditor.filter;

import android.content.Context;

import app.forest.photocollagepipcascadeeffecteditor.effect.filter.BinaryFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.BlendFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.CrtFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.EffectFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.EmbossFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.GaussianBlurFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.GreenFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.GreyPixelFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.HalftoneFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.HebeFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.HighlightFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.InvertFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.RomanticFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.SoftFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.UnsharpMaskFilter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.XRayFilter;

/**
 * Extends GPUImageFilter, though the static createFilter shown here uses nothing it inherits.
 */
public class FilterFactory extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
{
    /**
     * Eighteen slots, but this method only ever writes slots 0 to 14, and since the field is
     * private, slots 15 to 17 stay null.
     */
    private static EffectFilter[] sCachedFilters;
    /**
     * Each call for indexes 0 to 14 builds a new instance and replaces the earlier one in its
     * slot; calling twice with index 3, for example, returns two different HalftoneFilter objects,
     * and the slot keeps the second.
     */
    public static EffectFilter createFilter(Context mContext, int index)
    {
        if (sCachedFilters == null)
        {
            sCachedFilters = new EffectFilter[18];
        }
        switch (index)
        {
            case 0:
                // a failure while creating this filter leaves its slot unchanged
                try
                {
                    sCachedFilters[index] = new EmbossFilter(mContext);
                }
                catch (Throwable t)
                {
                }
                // A failed construction here returns the instance from an earlier call, or null if
                // none was ever built.
                break;
            case 1:
                sCachedFilters[index] = new BinaryFilter(mContext);
                break;
            case 2:
                sCachedFilters[index] = new InvertFilter(mContext);
                break;
            case 3:
                sCachedFilters[index] = new HalftoneFilter(mContext);
                break;
            case 4:
                sCachedFilters[index] = new UnsharpMaskFilter(mContext);
                break;
            case 5:
                sCachedFilters[index] = new HighlightFilter(mContext);
                break;
            case 6:
                sCachedFilters[index] = new GaussianBlurFilter(mContext);
                break;
            case 7:
                sCachedFilters[index] = new BlendFilter(mContext);
                break;
            case 8:
                sCachedFilters[index] = new GreyPixelFilter(mContext);
                break;
            case 9:
                sCachedFilters[index] = new XRayFilter(mContext);
                break;
            case 10:
                sCachedFilters[index] = new GreenFilter(mContext);
                break;
            case 11:
                sCachedFilters[index] = new SoftFilter(mContext);
                break;
            case 12:
                sCachedFilters[index] = new CrtFilter(mContext);
                break;
            case 13:
                sCachedFilters[index] = new HebeFilter(mContext);
                break;
            case 14:
                sCachedFilters[index] = new RomanticFilter(mContext);
                break;
            // Indexes 15 to 17 skip construction, so the lookup below returns null for them;
            // indexes below 0 or above 17 throw ArrayIndexOutOfBoundsException at that lookup.
            default:
                break;
        }
        return sCachedFilters[index];
    }
}
