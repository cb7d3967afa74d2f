/*
 * Builds a fresh ImageView for each page from a file path and removes it when the pager drops that
 * page. Each file is decoded twice: once for its size only, then in full at a reduced sample size.
 */
package app.forest.photocollagepipcascadeeffecteditor.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page per saved picture, each shown whole on the screen, decoded no larger than the screen
 * needs.
 */
public class FullscreenPagerAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<String> imagePaths;

    public FullscreenPagerAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated, so the size is known before any memory is committed.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePaths.get(position), options);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The picture-to-screen width ratio, at least 1. A 4000-pixel-wide file on a 1080-pixel
        // screen gives 3, which the decoder rounds down to the power of two 2, so about 2000
        // pixels of width are decoded. A picture narrower than the screen gives 0, which is raised
        // to 1.
        options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, screenWidth));
        options.inJustDecodeBounds = false;

        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position), options));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
