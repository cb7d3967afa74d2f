/*
 * Shows a full-screen dialog that previews a photo through a GPU image view, lets the user pick an
 * effect from a horizontal thumbnail strip, then saves the rendered picture and hands it back
 * through resultListener. Two tabs swap the strip between preset icons and style icons. On the
 * preset tab a click picks a GPU filter from FilterFactory by position. On the style tab a click
 * replaces the preview image with a bitmap made on the CPU or by an asynchronous FilterTask. The
 * tab handlers and the item listener share presetMode, adapter and filterTask, and each of them
 * cancels a pending task before changing the preview. The dialog needs the bitmap from its
 * one-argument constructor; without it, the dialog closes itself in onCreate.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.adapter.ScaledThumbnailAdapter;
import app.forest.photocollagepipcascadeeffecteditor.effect.filter.EffectFilter;
import app.forest.photocollagepipcascadeeffecteditor.filter.FilterFactory;
import app.forest.photocollagepipcascadeeffecteditor.h.BitmapCallback;
import app.forest.photocollagepipcascadeeffecteditor.h.FilterTask;
import app.forest.photocollagepipcascadeeffecteditor.h.RecyclerItemClickHelper;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterDialog extends DialogFragment {

    GPUImageView imageView;
    RecyclerView filterList;
    /**
     * Receives the saved picture. It is null by default, so a caller must assign it before a save
     * completes, because SaveResultCallback calls it inside a try that only prints the exception,
     * and the dialog then stays open.
     */
    public BitmapCallback resultListener = null;

    ScaledThumbnailAdapter adapter;
    FilterTask filterTask;
    /**
     * True on the preset tab, where an item position selects a factory filter. False on the style
     * tab, where positions 0 to 7 select a task, brightness, saturation or hue effect.
     */
    boolean presetMode = true;


    /**
     * Fifteen preset thumbnails; a click passes the position in this array unchanged to
     * FilterFactory.createFilter, so the order must match the factory's numbering.
     */
    Integer[] presetIcons = new Integer[]{R.drawable.sca1, R.drawable.sca2, R.drawable
            .sca3, R.drawable.sca4,
            R.drawable.sca5, R.drawable.sca6, R.drawable.sca7, R.drawable.sca8, R.drawable
            .sca9, R.drawable.sca10, R.drawable.sca11, R.drawable.sca12, R.drawable
            .sca13, R.drawable.sca14, R.drawable.sca15};

    /**
     * Style-tab thumbnails; FilterItemListener maps positions 0 to 4 to FilterTask, 5 to
     * brightness, 6 to saturation and 7 to hue.
     */
    Integer[] styleIcons = new Integer[]{R.drawable.scb1, R.drawable.scb2, R.drawable
            .scb3, R.drawable.scb4,
            R.drawable.scb5, R.drawable.scb6, R.drawable.scb7, R.drawable.scb7};


    /**
     * The unfiltered photo. Every style effect starts from it rather than from the current
     * preview, so effects never stack.
     */
    Bitmap sourceBitmap;

    /**
     * Leaves sourceBitmap null. The framework recreates a shown dialog through it (rotation,
     * process restore), and onCreate then closes it, as the photo and resultListener are gone.
     */
    public FilterDialog() { }

    /**
     * Used by callers to pass the photo; the framework can't recreate the fragment through this
     * constructor, hence the lint suppression and the empty constructor above.
     */
    @SuppressLint("ValidFragment")
    public FilterDialog(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    /**
     * Draws baseMap onto a new ARGB_8888 bitmap through a saturation ColorMatrix, leaving the
     * input untouched: 0 gives grey, 1 keeps the colours, and above 1 boosts them (the style tab
     * passes 2).
     */
    private Bitmap adjustSaturation(Bitmap baseMap, float value) {
        Bitmap bmOut = Bitmap.createBitmap(baseMap.getWidth(), baseMap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmOut);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(value);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(baseMap, 0, 0, paint);
        return bmOut;
    }

    // Rotates the hue of every pixel by the given angle in degrees.
    public static Bitmap applyHue(Bitmap bm, int degrees) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] pix = new int[w * h];

        // Copies the whole image into one int array of w*h ARGB values, row by row, so index = y *
        // w + x.
        bm.getPixels(pix, 0, w, 0, 0, w, h);

        // Degrees to radians with an approximate pi; 50 degrees gives about 0.8727.
        double rad = 3.14159 * degrees / 180.0D;

        // Sine and cosine in fixed point scaled by 256; for 50 degrees hR = (int)(256 * 0.766) =
        // 196 and hG = (int)(256 * 0.643) = 164.
        int hR = (int) (256.0D * Math.sin(rad));
        int hG = (int) (Math.cos(rad) * 256.0D);

        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {

                int index = y * w + x;

                int r = pix[index] >> 16 & 0xFF;

                int g = pix[index] >> 8 & 0xFF;

                int b = pix[index] & 0xFF;

                // Splits the pixel into a luminance lumRef (30/59/11 percent weights) and offsets
                // from it; integer division truncates toward zero, so pure red (255,0,0) gives
                // lumR 178, lumB -76, lumRef 76.
                int lumR = (r * 70 - g * 59 - b * 11) / 100;

                int lumG = (r * -30 + g * 41 - b * 11) / 100;

                int lumB = (r * -30 - g * 59 + b * 89) / 100;

                int lumRef = (r * 30 + g * 59 + b * 11) / 100;

                // Rotates the (lumR, lumB) pair by the angle; for that red at 50 degrees, r2 =
                // (196*-76 + 164*178)/256 = 55 and b2 = (164*-76 - 196*178)/256 = -184.
                int r2 = (hR * lumB + hG * lumR) / 256;

                int b2 = (hG * lumB - hR * lumR) / 256;

                // Green is derived from the rotated red and blue instead of being rotated; for the
                // example, g2 = (55*-51 + 184*19)/100 = 6.
                int g2 = (r2 * -51 - b2 * 19) / 100;

                // Each channel is lumRef plus its offset, clamped to 0..255; the red example ends
                // as (131, 82, 0), with blue clamped up from -108.
                int rOut = r2 + lumRef < 0 ? 0 : r2 + lumRef > 255 ? 255 : r2 + lumRef;

                int gOut = lumRef + g2 < 0 ? 0 : lumRef + g2 > 255 ? 255 : lumRef + g2;

                int bOut = lumRef + b2 < 0 ? 0 : lumRef + b2 > 255 ? 255 : lumRef + b2;

                // Alpha is forced to 255, so transparent pixels come out opaque.
                pix[index] = (0xFF000000 | rOut << 16 | gOut << 8 | bOut);

            }

        // A new bitmap of the same config receives the pixels; bm itself is not changed.
        Bitmap result = Bitmap.createBitmap(w, h, bm.getConfig());

        result.setPixels(pix, 0, w, 0, 0, w, h);

        return result;

    }

    /**
     * Adds value to each RGB channel and clamps to 0..255, keeping alpha. With 35, a channel of
     * 100 becomes 135 and 230 becomes 255. Works one pixel at a time through getPixel and
     * setPixel, column by column.
     */
    public Bitmap adjustBrightness(Bitmap src, int value) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
        int A, R, G, B;
        int pixel;

        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                pixel = src.getPixel(x, y);
                A = Color.alpha(pixel);
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);
                R += value;
                if (R > 255) {
                    R = 255;
                } else if (R < 0) {
                    R = 0;
                }

                G += value;
                if (G > 255) {
                    G = 255;
                } else if (G < 0) {
                    G = 0;
                }

                B += value;
                if (B > 255) {
                    B = 255;
                } else if (B < 0) {
                    B = 0;
                }
                bmOut.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }
        return bmOut;
    }

    /**
     * Binds the strip to whichever adapter is current. Clicks reach FilterItemListener through
     * RecyclerItemClickHelper, which reads presetMode at click time, so this touch listener stays
     * valid when a tab swaps in a new adapter.
     */
    void setupFilterList(View rootView) {
        filterList = (RecyclerView) rootView.findViewById(R.id.my_recycler_filter);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterList.setHasFixedSize(true);
        filterList.setAdapter(adapter);
        filterList.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new FilterItemListener
                ()));
    }


    @SuppressLint("WrongConstant")
    void setupStyleTabs(View rootView) {
        final RelativeLayout artisticButton = (RelativeLayout) rootView.findViewById(R.id
                .buttonArtistic);
        final RelativeLayout stylishButton = (RelativeLayout) rootView.findViewById(R.id
                .buttonStylish);

        final ImageView imageBottomStylish = (ImageView) rootView.findViewById(R.id.imageBottomStylish);
        final ImageView imageBottomArtist = (ImageView) rootView.findViewById(R.id.imageBottomArtist);
        imageBottomArtist.setVisibility(View.GONE);
        imageBottomStylish.setVisibility(View.VISIBLE);


        stylishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A style task still running would overwrite the preview of the new choice.
                if (filterTask != null) filterTask.cancel(true);
                adapter = new ScaledThumbnailAdapter(presetIcons, getActivity(), true);
                filterList.setAdapter(adapter);
                filterList.scrollToPosition(0);

                // Resets to the factory's position-0 filter, the same one onCreateView starts
                // with. It pairs with the scroll back to the first thumbnail and with resetting
                // the image to sourceBitmap, so a style bitmap from the other tab doesn't linger.
                EffectFilter filter = FilterFactory.createFilter(getActivity(), 0);

                presetMode = true;

                imageBottomArtist.setVisibility(View.GONE);
                imageBottomStylish.setVisibility(View.VISIBLE);


                imageView.requestRender();
                imageView.setImage(sourceBitmap);
                imageView.setFilter(filter);
                imageView.requestRender();

            }
        });


        artisticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels a running style task for the same reason as the other tab.
                if (filterTask != null) filterTask.cancel(true);
                adapter = new ScaledThumbnailAdapter(styleIcons, getActivity(),true);
                filterList.setAdapter(adapter);
                filterList.scrollToPosition(0);

                EffectFilter filter = FilterFactory.createFilter(getActivity(), 0);

                presetMode = false;

                imageView.requestRender();

                imageBottomArtist.setVisibility(View.VISIBLE);
                imageBottomStylish.setVisibility(View.GONE);


                imageView.setImage(sourceBitmap);
                imageView.setFilter(filter);
                imageView.requestRender();

            }
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL;
        setStyle(style, R.style.MY_DIALOG);
        // A dialog recreated through the empty constructor has no photo and closes at once;
        // onCreateView guards the same case.
        if (sourceBitmap == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (sourceBitmap == null) {
            // Returns no view, so nothing touches the missing bitmap while the dismissal
            // completes.
            return null;
        }
        View rootView = inflater.inflate(R.layout.image_filter, container, false);
        imageView = (GPUImageView) rootView.findViewById(R.id.gpuImage);
        adapter = new ScaledThumbnailAdapter(presetIcons, getActivity(), true);


        // The GPU view keeps the original photo, and filters are applied on top of it while
        // rendering.
        imageView.setImage(sourceBitmap);

        EffectFilter filter = FilterFactory.createFilter(getActivity(), 0);

        // createFilter may return null; the view then keeps its default filter.
        if (filter != null) {
            imageView.setFilter(filter);
        }

        // Sizes the preview to the photo's pixel dimensions.
        imageView.getLayoutParams().height = sourceBitmap.getHeight();
        imageView.getLayoutParams().width = sourceBitmap.getWidth();

        final ImageView save = (ImageView) rootView.findViewById(R.id.doneFilter);
        final ImageView closer = (ImageView) rootView.findViewById(R.id.backFilterEffect);

        save.setOnClickListener(new SaveClickListener());
        closer.setOnClickListener(new CloseClickListener());

        setupFilterList(rootView);
        setupStyleTabs(rootView);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dialog closed by its activity's recreation belongs to no fragment manager any more.
        if (isAdded()) {
            dismiss();
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus lets the root view receive key events for BackKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new BackKeyListener());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is shown embedded rather than as a dialog.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    class CloseClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    class SaveClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // Renders the current filter, then GPUImageView saves it to the pictures folder "text"
            // as "collage" and reports the stored Uri asynchronously.
            imageView.requestRender();
            imageView.saveToPictures("text","collage",new SaveResultCallback());
        }

        class SaveResultCallback implements GPUImageView.OnPictureSavedListener{

            @Override
            public void onPictureSaved(Uri uri) {
                try {
                    // Reads the saved file back as a Bitmap through the content resolver before
                    // handing it on. Any failure, such as a decode error, a null listener or a
                    // detached activity, is only printed.
                    resultListener.onBitmapReady(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri));
                    dismiss();
                    dismissAllowingStateLoss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    class BackKeyListener implements View.OnKeyListener{

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the key release, and returns true to consume the press so the activity
            // doesn't also handle back.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                dismissAllowingStateLoss();
                return true;
            } else {
                return false;
            }
        }
    }

    class FilterItemListener implements RecyclerItemClickHelper.ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            // A task from an earlier click would otherwise replace this click's preview when it
            // finishes.
            if (filterTask != null) filterTask.cancel(true);
            if (presetMode) {
                try {
                    // Factory exceptions are swallowed, and the preview keeps its previous filter.
                    EffectFilter filter = FilterFactory.createFilter(getActivity(), position);
                    if (filter != null) {
                        imageView.setFilter(filter);
                        imageView.requestRender();
                    }
                } catch (Exception e) {}
            } else {

                if (position <= 4) {
                    // Shows the original photo while the task works. The callback is set right
                    // after execute(), so FilterTask must read it only when it finishes.
                    imageView.setImage(sourceBitmap);
                    filterTask = new FilterTask(getActivity(), sourceBitmap, position);
                    filterTask.execute();
                    filterTask.callback = new FilterResultListener();
                } else if(position == 5){
                    // Positions 5 to 7 are computed synchronously on the UI thread from
                    // sourceBitmap with fixed amounts: brightness +35, saturation 2, hue 50
                    // degrees.
                    imageView.setImage(adjustBrightness(sourceBitmap,35));
                    imageView.requestRender();
                }else if(position == 6){
                    imageView.setImage(adjustSaturation(sourceBitmap,2f));
                    imageView.requestRender();
                }else if(position == 7){
                    imageView.setImage( applyHue(sourceBitmap,50));
                    imageView.requestRender();
                }
            }
        }

        class FilterResultListener implements BitmapCallback
        {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // Swaps the task's result in as the preview image, replacing sourceBitmap in the
                // GPU view.
                imageView.setImage(bitmap);
                imageView.requestRender();
            }
        }
    }


}
