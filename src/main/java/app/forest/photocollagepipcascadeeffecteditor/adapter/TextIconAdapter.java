/*
 * Inflates text_icon_item for each entry and binds iconIds[position] to its image and
 * labels.get(position) to its text. The two lists are parallel, so entry i always pairs the i-th
 * icon with the i-th label.
 */
package app.forest.photocollagepipcascadeeffecteditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.forest.photocollagepipcascadeeffecteditor.R;

import java.util.ArrayList;

/**
 * A menu row: an icon above its label for each entry.
 */
public class TextIconAdapter extends RecyclerView.Adapter<TextIconAdapter.TextIconHolder> {

    /**
     * Must hold at least as many ids as labels has entries.
     */
    Integer[] iconIds;
    ArrayList<String> labels;
    Context context;

    public TextIconAdapter(Integer[] iconIds, ArrayList<String> labels, Context context) {
        this.iconIds = iconIds;
        this.labels = labels;
        this.context = context;
    }

    public static class TextIconHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public TextIconHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imageMenuIcon);
            label = (TextView) itemView.findViewById(R.id.textMenuLabel);
        }
    }

    @Override
    public TextIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextIconHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.text_icon_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TextIconHolder holder, int position) {
        // setImageResource loads the drawable on the main thread at its full resource size.
        holder.icon.setImageResource(iconIds[position]);
        holder.label.setText(labels.get(position));
    }

    @Override
    public int getItemCount() {
        // The count comes from labels alone. A shorter iconIds makes onBindViewHolder throw at the
        // first missing index, and extra ids are never shown.
        return labels.size();
    }
}
