/*
 * Inflates thumbnail_item for each id and sets that drawable on the cell's imageThumbnail view.
 * ScaledThumbnailAdapter extends this class and swaps out only the bind step.
 */
package app.forest.photocollagepipcascadeeffecteditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.forest.photocollagepipcascadeeffecteditor.R;

/**
 * A row of drawables, each shown whole in a thumbnail cell.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

    /**
     * Package-private so that the subclass can read the resources and the ids.
     */
    Context context;
    Integer[] imageIds;

    public ThumbnailAdapter(Integer[] imageIds, Context context) {
        this.imageIds = imageIds;
        this.context = context;
    }

    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageThumbnail);
        }
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        // Loads the drawable at its full decoded size; the subclass exists to decode large
        // drawables smaller.
        holder.image.setImageResource(imageIds[position]);
    }

    @Override
    public int getItemCount() {
        return imageIds.length;
    }
}
