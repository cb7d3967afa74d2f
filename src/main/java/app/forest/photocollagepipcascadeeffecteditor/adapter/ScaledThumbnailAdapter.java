/*
 * Reuses the parent's holders and item count and replaces only the bind step. Bind does a two-pass
 * decode: bounds first, then the full decode at a sample size taken from the shorter side.
 */
package app.forest.photocollagepipcascadeeffecteditor.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * A row of large drawables (frames, textures, shapes, effect icons), each decoded down to about
 * the cell's size rather than at full size. With cropToSquare the picture fills its cell, cut to
 * a square; without, it is shown whole.
 */
public class ScaledThumbnailAdapter extends ThumbnailAdapter {

    private static final int THUMBNAIL_SIZE = 128;
    boolean cropToSquare;

    public ScaledThumbnailAdapter(Integer[] imageIds, Context context, boolean cropToSquare) {
        super(imageIds, context);
        this.cropToSquare = cropToSquare;
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), imageIds[position], options);
        // The shorter side divided by 128, at least 1. A 1000x1500 drawable gives 7, which the
        // decoder rounds down to 4, yielding 250x375. A drawable whose shorter side is under 256
        // decodes at full size.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
        options.inJustDecodeBounds = false;
        holder.image.setScaleType(cropToSquare ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), imageIds[position], options));
    }
}
