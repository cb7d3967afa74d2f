/*
 * Serves a GridView: each cell is an ImageView showing imageIds[position], and a recycled view is
 * reused whenever the grid offers one.
 */
package app.forest.photocollagepipcascadeeffecteditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The sticker grid: one square cell per drawable id, positions matching the array's indexes.
 */
public class GridAdapter extends BaseAdapter {

    Context context;
    Integer[] imageIds;

    public GridAdapter(Context context, Integer[] imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // Layout and scale type are set only on new views; recycled views keep theirs and only get
        // a new image.
        if (imageView == null) {
            imageView = new ImageView(context);
            // The parent must be a GridView or the cast throws. Height equals the column width, so
            // cells come out square. Before the grid has measured itself the width can be 0, and
            // the cell then falls back to WRAP_CONTENT.
            int side = ((GridView) parent).getColumnWidth();
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    side > 0 ? side : AbsListView.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageResource(imageIds[position]);
        return imageView;
    }
}
