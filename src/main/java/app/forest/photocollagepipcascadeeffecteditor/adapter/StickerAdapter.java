/*
 * Lists sticker categories in a RecyclerView, each row a text label from the caller's list with a
 * preview drawable from a fixed resource array at the same index, and tracks a single selected
 * row. Tapping an unselected row's container stores its position in selectedPosition and asks
 * RecyclerView to rebind both the old and the new row. The rebind runs bindView again, which gives
 * every row but the selected one a click listener.
 */
package app.forest.photocollagepipcascadeeffecteditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.forest.photocollagepipcascadeeffecteditor.R;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter
{

    Context context;
    ArrayList<String> labels ;
    /**
     * 500 matches no bindable position, so until a row is tapped every row gets a click listener.
     */
    int selectedPosition = 500;

    /**
     * Preview images in label order, so the label at position i is shown with the drawable at
     * index i.
     */
    public Integer[] stickerResIds = {R.drawable.food_sticker11,
            R.drawable.love_sticker21,
            R.drawable.text_sticker19,
            R.drawable.smiley_sticker2,
            R.drawable.animal_sticker19};
    @Override
    public int getItemCount() {
        return labels.size();
    }

    /**
     * Using the position as the view type gives every row its own type, so a holder is only
     * recycled into the position it was made for, and onCreateViewHolder receives that position as
     * its type argument.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public StickerAdapter( ArrayList<String> labels , Context context) {

        this.labels = labels;
        this.context=context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return this.inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int i) {
        this.bindView((StickerViewHolder) vHolder, i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public static class StickerViewHolder extends RecyclerView.ViewHolder
    {
        TextView label;
        ImageView image;
        LinearLayout container;
        public StickerViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.textCrop);
            image = (ImageView) itemView.findViewById(R.id.imageBottom);
            container = (LinearLayout)itemView.findViewById(R.id.lay);

        }
    }

    /**
     * The second argument is the view type, which equals the adapter position because of
     * getItemViewType, so each row view's id is its position. Turning off focus in touch mode lets
     * the first tap act as a click instead of first moving focus.
     */
    public StickerViewHolder inflateViewHolder(ViewGroup parent, int position) {

        StickerViewHolder holder = new StickerViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_adapter, parent, false));
        holder.itemView.setId(position);
        holder.itemView.setFocusable(false);
        holder.itemView.setFocusableInTouchMode(false);
        return holder;
    }


    /**
     * Example: with selectedPosition 500, tapping row 2 notifies 500 and then 2, and the rebind of
     * row 2 clears its listener; a later tap on row 4 notifies 2 and 4, so row 2 gets its listener
     * back.
     */
    public void bindView(StickerViewHolder holder, final int position)
    {

        holder.label.setText(labels.get(position));
        holder.image.setImageResource(stickerResIds[position]);


        if(selectedPosition != position) {

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // refresh the previously selected item and the new one
                    notifyItemChanged(selectedPosition);
                    // The old index is notified before being overwritten so the previously
                    // selected row rebinds too.
                    selectedPosition = position;

                    notifyItemChanged(selectedPosition);
                }
            });
        }
        else {
            // The selected row needs none: this clears the one it kept from an earlier bind.
            holder.container.setOnClickListener(null);
        }


    }
}
