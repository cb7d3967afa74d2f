/*
 * Inflates color_item for each cell and fills its viewColor view with one ARGB int from the given
 * array. The swatch at position i is colors[i], so a clicked position maps straight back to the
 * same index in the array the caller passed.
 */
package app.forest.photocollagepipcascadeeffecteditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.forest.photocollagepipcascadeeffecteditor.R;

/**
 * A row of colour swatches, one per colour, positions matching the array's indexes.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    Context context;
    int[] colors;

    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public static class ColorHolder extends RecyclerView.ViewHolder {
        View swatch;

        public ColorHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.viewColor);
        }
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        // Holders are recycled, so the colour is set on every bind rather than once when the
        // holder is created.
        holder.swatch.setBackgroundColor(colors[position]);
    }

    @Override
    public int getItemCount() {
        // The count is the array's length; a null array throws here.
        return colors.length;
    }
}
