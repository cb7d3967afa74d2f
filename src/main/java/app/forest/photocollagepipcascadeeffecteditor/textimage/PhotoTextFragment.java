/*
 * Runs a photo editing screen: it shows an image blurred inside a container sized to the display.
 * The user can swap in a colour or a blurred built-in background, rotate and re-blur the image,
 * overlay stickers, and save what photoContainer draws as a PNG before moving to a share screen.
 * onCreate builds the adapters and resource lists, and onCreateView binds the views and loads the
 * image named by ImagePaths.imagePath. The bottom menu then either toggles the panels or starts
 * the chain of permission check, gallery picker, onActivityResult and loadPickedImage.
 * currentBitmap holds the unblurred source that blur, rotation and background changes read and
 * replace, and blurRadius carries the last seek value into each new image. SaveImageTask draws the
 * container on the UI thread, writes the file in the background and hands the result and savedPath
 * to showSavedImage.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.adapter.ColorAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.GridAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.ScaledThumbnailAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.StickerAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.TextIconAdapter;
import app.forest.photocollagepipcascadeeffecteditor.h.BitmapCallback;
import app.forest.photocollagepipcascadeeffecteditor.h.ImagePaths;
import app.forest.photocollagepipcascadeeffecteditor.h.RecyclerItemClickHelper;
import app.forest.photocollagepipcascadeeffecteditor.h.StickerResources;
import app.forest.photocollagepipcascadeeffecteditor.h.StoragePermissions;
import app.forest.photocollagepipcascadeeffecteditor.sticker.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The host must be an AppCompatActivity whose layout has a view with id container, because
 * getDisplayMetrics casts the context to that type and the back, key and share paths all replace
 * that container.
 */
@SuppressLint("WrongConstant")
public class PhotoTextFragment extends Fragment {
    /**
     * Built in onCreate from iconIds and the bottom menu names, and attached in setupBottomMenu.
     */
    TextIconAdapter bottomAdapter;
    /**
     * Lists the sticker category names; its item positions are the tab numbers that
     * TabClickListener and GalleryItemClickListener switch on.
     */
    StickerAdapter textAdapter;

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult match to tell their own
     * callbacks apart.
     */
    private final int REQUEST_PICK_IMAGE = 6;
    private final int REQUEST_PERMISSION = 3;
    /**
     * Set by configureGrid from the screen width, so it is only meaningful after that method has
     * run.
     */
    private int columnWidth;
    /**
     * The unblurred, already scaled image that blur, rotation and resizing work from; null after a
     * colour background is chosen.
     */
    Bitmap currentBitmap = null;

    RecyclerView imageBackRecycler;

    ScaledThumbnailAdapter imageBackAdapter;
    /**
     * Replaced in onCreate by the drawable ids offered as backgrounds; a thumbnail position
     * indexes this array directly.
     */
    public Integer[] backgroundIds = {};

    ColorAdapter colorAdapter;
    /**
     * Loaded from the colour array resource in onCreate; ColorAdapter shows the same array, so a
     * position in the colour list indexes it directly.
     */
    int[] colorValues;
    /**
     * Starts at 25 to match the seek bar's initial progress and the blur applied in bindViews.
     */
    int blurRadius = 25;
    ArrayList<Bitmap> editHistory = new ArrayList<>();

    /**
     * Set by the bottom menu before the picker opens, and read by loadPickedImage when the picked
     * result comes back.
     */
    boolean squareMode = false;

    /**
     * leftInAnim plays when a panel is closed from the menu and slideUpAnim when one is opened.
     */
    Animation slideUpAnim, leftInAnim;
    /**
     * Each bottom-menu action that opens one of these panels also hides the other two, and the
     * back key closes them one at a time.
     */
    RelativeLayout stickerPanel, blurPanel, backgroundPanel;
    /**
     * Bottom menu icons; their order must match bottomNames in onCreate and the cases in
     * BottomMenuClickListener.
     */
    public Integer[] iconIds = {};

    ImageView photoView;

    /**
     * Receives the background colour and is resized to the computed display size; SaveImageTask
     * draws this view into the saved bitmap.
     */
    RelativeLayout photoContainer;
    /**
     * Parent of every StickerView added by addSticker.
     */
    RelativeLayout stickerLayer;

    /**
     * Holds the added stickers in the order they were added, with a sticker moved to the end when
     * it is brought to the front.
     */
    public ArrayList<View> stickers;
    /**
     * The sticker in edit state; setCurrentSticker and onSelect switch edit off on the previous
     * one before replacing it.
     */
    public StickerView currentSticker;

    /**
     * Supplies the five sticker drawable arrays that the tab and grid listeners choose between.
     */
    StickerResources stickerData;
    private GridView galleryGrid;
    GridAdapter galleryAdapter;
    /**
     * Set by the background save step once the file is written, read in onPostExecute and cleared
     * by showSavedImage.
     */
    String savedPath;

    /**
     * Tab indexes for the food and love sticker arrays; selectedTab starts on the food tab,
     * matching the grid adapter set up in setupStickerViews.
     */
    final int defaultTab = 0;
    final int secondTab = 1;
    int selectedTab = 0;
    RecyclerView textRecycler;

    /**
     * Replaces the photo with a flat colour from colorValues.
     */
    class BackgroundColorClickListener implements RecyclerItemClickHelper.ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            // Clearing currentBitmap makes the blur seek and rotation find no image to work on
            // until another image or background is chosen.
            currentBitmap = null;
            photoView.setImageBitmap(null);
            // setImageBitmap(null) clears a bitmap and resource id 0 clears any resource image, so
            // the container's colour shows through.
            photoView.setImageResource(0);
            photoContainer.setBackgroundColor(colorValues[position]);
        }
    }

    /**
     * Shows a built-in drawable as the background: it decodes the drawable, blurs it with the
     * current radius and resizes the container to the drawable's aspect ratio.
     */
    class BackgroundImageClickListener implements RecyclerItemClickHelper.ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            photoView.setImageBitmap(null);
            photoView.setBackgroundColor(Color.TRANSPARENT);
            photoContainer.setBackgroundColor(Color.TRANSPARENT);
            // Stored unblurred so that later seek changes and rotations blur from the original
            // pixels and do not stack on this result.
            currentBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                    backgroundIds[position]);
            Bitmap result = blurBitmap(currentBitmap, blurRadius);
            // For a drawable of 1080×1920 on a 1080×1920 display, the height limit in
            // computeDisplaySize makes the container narrower than the screen while keeping the
            // aspect ratio.
            Point size = computeDisplaySize(getActivity(), currentBitmap.getWidth(), currentBitmap.getHeight());
            photoContainer.getLayoutParams().width = size.x;
            photoContainer.getLayoutParams().height = size.y;
            photoView.setImageBitmap(result);
        }
    }

    /**
     * Adds the tapped grid sticker; the drawable comes from the array of the tab last chosen, so
     * position and selectedTab must refer to the same adapter.
     */
    class GalleryItemClickListener implements GridView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            // The panel is hidden first so the new sticker is visible as soon as it is added.
            stickerPanel.setVisibility(View.GONE);
            if (selectedTab == defaultTab) {
                addSticker(BitmapFactory.decodeResource(getActivity().getResources(),
                        stickerData.foodStickers[position]));
            } else if (selectedTab == secondTab) {
                addSticker(BitmapFactory.decodeResource(getActivity().getResources(),
                        stickerData.loveStickers[position]));
            } else if (selectedTab == 2) {
                addSticker(BitmapFactory.decodeResource(getActivity().getResources(),
                        stickerData.textStickers[position]));
            } else if (selectedTab == 3) {
                addSticker(BitmapFactory.decodeResource(getActivity().getResources(),
                        stickerData.smileStickers[position]));
            } else if (selectedTab == 4) {
                addSticker(BitmapFactory.decodeResource(getActivity().getResources(),
                        stickerData.funStickers[position]));
            }

        }
    }

    /**
     * Forwards the tap to saveImage with the tapped view, which later anchors the status
     * snackbars.
     */
    class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            saveImage(view);
        }
    }

    /**
     * Switches the sticker grid to another category; positions 0–4 follow the order Food, Love,
     * Text, Smile, Fun of the names built in onCreate.
     */
    class TabClickListener implements RecyclerItemClickHelper.ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            // Stored before the adapter changes so GalleryItemClickListener reads the same array
            // the grid now shows.
            selectedTab = position;
            switch (position) {
                case 0:
                    galleryAdapter = new GridAdapter(getActivity(), stickerData.foodStickers);
                    galleryGrid.setAdapter(galleryAdapter);
                    break;
                case 1:
                    galleryAdapter = new GridAdapter(getActivity(), stickerData.loveStickers);
                    galleryGrid.setAdapter(galleryAdapter);
                    break;
                case 2:
                    galleryAdapter = new GridAdapter(getActivity(), stickerData.textStickers);
                    galleryGrid.setAdapter(galleryAdapter);
                    break;
                case 3:
                    galleryAdapter = new GridAdapter(getActivity(), stickerData.smileStickers);
                    galleryGrid.setAdapter(galleryAdapter);
                    break;
                case 4:
                    galleryAdapter = new GridAdapter(getActivity(), stickerData.funStickers);
                    galleryGrid.setAdapter(galleryAdapter);
                    break;
                // Positions outside 0–4 show the food grid, while selectedTab keeps the position
                // as given.
                default:
                    galleryAdapter = new GridAdapter(getActivity(), stickerData.foodStickers);
                    galleryGrid.setAdapter(galleryAdapter);

            }
        }
    }

    /**
     * Dispatches the bottom menu; positions 0–5 follow the order Gallery, Background, Text
     * Collage, Adjust Blur, Sticker, Rotation of bottomNames and iconIds.
     */
    class BottomMenuClickListener implements RecyclerItemClickHelper.ItemClickListener {
        @Override
        public void onItemClick(View view, int pos) {
            switch (pos) {
                // Gallery: picks a new image that becomes the blurred photo.
                case 0:
                    stickerPanel.setVisibility(View.GONE);
                    // Must be set before requestReadPermission, because the picker result arrives
                    // later and loadPickedImage decides from this flag what to do with it.
                    squareMode = false;
                    requestReadPermission();
                    backgroundPanel.setVisibility(View.GONE);
                    blurPanel.setVisibility(View.GONE);
                    break;
                // Background: toggles the background panel and closes the other two.
                case 1:
                    stickerPanel.setVisibility(View.GONE);
                    blurPanel.setVisibility(View.GONE);
                    if (backgroundPanel.getVisibility() == View.VISIBLE) {
                        backgroundPanel.startAnimation(leftInAnim);
                        backgroundPanel.setVisibility(View.GONE);
                    } else {
                        backgroundPanel.startAnimation(slideUpAnim);
                        backgroundPanel.setVisibility(View.VISIBLE);
                    }
                    break;
                // Text Collage: the picked image goes to TextImageDialog and its output comes back
                // as a sticker.
                case 2:
                    stickerPanel.setVisibility(View.GONE);
                    squareMode = true;
                    editHistory.clear();
                    requestReadPermission();
                    blurPanel.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);
                    editHistory.clear();
                   break;
                // Adjust Blur: toggles the seek bar panel.
                case 3:
                    stickerPanel.setVisibility(View.GONE);
                    if (blurPanel.getVisibility() == View.VISIBLE) {
                        blurPanel.setVisibility(View.GONE);
                    } else {
                        blurPanel.startAnimation(slideUpAnim);
                        blurPanel.setVisibility(View.VISIBLE);
                    }
                    backgroundPanel.setVisibility(View.GONE);
                    break;
                // Sticker: toggles the sticker grid panel.
                case 4:
                    if (stickerPanel.getVisibility() == View.VISIBLE) {
                        stickerPanel.startAnimation(leftInAnim);
                        stickerPanel.setVisibility(View.GONE);
                    } else {
                        stickerPanel.startAnimation(slideUpAnim);
                        stickerPanel.setVisibility(View.VISIBLE);
                    }
                    blurPanel.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);

                    break;
                // Rotation: each tap turns the source a quarter turn clockwise, so four taps bring
                // it back to the starting orientation.
                case 5:
                    stickerPanel.setVisibility(View.GONE);
                    try {
                        // rotateBitmap recycles the old bitmap when it makes a new one, so
                        // currentBitmap must be replaced at once. After a colour background
                        // currentBitmap is null, rotateBitmap returns null, and the photo view is
                        // cleared.
                        Bitmap rotated = rotateBitmap(currentBitmap, 90);
                        // Only the unblurred bitmap is kept, so a later seek change blurs the
                        // rotated image from scratch.
                        currentBitmap = rotated;
                        Bitmap result = blurBitmap(rotated, blurRadius);
                        photoView.setImageBitmap(result);
                        blurPanel.setVisibility(View.GONE);
                        backgroundPanel.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    }

    /**
     * Re-blurs currentBitmap as the seek bar moves and remembers the value for images loaded
     * later.
     */
    class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // currentBitmap stays unblurred (blurBitmap works on a copy) and turned as the user
            // turned it, so the blur never stacks on an earlier result.
            Bitmap src = currentBitmap;
            if (src != null) {
                // Progress 0 to 2 shows the unblurred image. Above that the value is the blur
                // radius, so progress 10 gives a radius 10 blur.
                if (progress <= 2) {
                    photoView.setImageBitmap(src);
                } else {
                    // blur radius is capped at 25
                    if (progress > 25) {
                        progress = 25;
                    }
                    Bitmap result = blurBitmap(src, progress);
                    photoView.setImageBitmap(result);
                }
            }
            // Stored after any capping, so progress 40 is saved as 25. Progress 0 is also stored,
            // and a later blurBitmap call with radius 0 returns the unblurred copy because
            // setRadius throws inside its catch.
            blurRadius = progress;

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Goes back to HomeFragment with a fade, the same transaction the back key runs when no panel
     * is open.
     */
    class BackClickListener implements View.OnClickListener {

        @SuppressLint("ResourceType")
        @Override
        public void onClick(View view) {
            Fragment homeFragment = new HomeFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            transaction.replace(R.id.container, homeFragment, homeFragment.toString());
            // commitAllowingStateLoss does not throw if the activity has already saved its state,
            // at the cost of this change not being restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * A tap on the photo takes the current sticker out of edit state; currentSticker itself is
     * kept.
     */
    class DeselectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
        }
    }

    /**
     * Sets up a four-column sticker grid with an 8 dp gap around and between cells. With a density
     * of 3 the gap is 24 px, and on a 1080 px screen each column is (1080 − 5 × 24) / 4 = 240 px.
     * Needs galleryGrid to be bound first.
     */
    private void configureGrid() {
        try {

            Resources r = getResources();
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
            // Four columns have five gaps: two outer padding edges and three spacings.
            columnWidth = (int) ((getScreenWidth() - ((4 + 1) * padding)) / 4);
            galleryGrid.setNumColumns(4);
            galleryGrid.setColumnWidth(columnWidth);
            galleryGrid.setStretchMode(GridView.NO_STRETCH);
            galleryGrid.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
            galleryGrid.setHorizontalSpacing((int) padding);
            galleryGrid.setVerticalSpacing((int) padding);

        } catch (Exception e) {

        }
    }

    /**
     * Scales a bitmap to the display width, or to the height limit when that comes first, keeping
     * the aspect ratio. On a 1080×1920 display: 2000×1500 becomes 1080×810; 800×2000 is not too
     * wide but is taller than 1720, so it becomes 688×1720; 500×400 fits, so the else branch
     * scales it up to 1080×864. A null source throws.
     */
    public Bitmap fitToScreen(Bitmap source) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        float bitmapDrawableWidth = source.getWidth();
        float bitmapDraabledHeight = source.getHeight();
        float screenWidth = dm.widthPixels;
        // The height limit is the display height minus 200 pixels.
        float screenHeigth = screenHeight - 200;
        float aspectRatio = bitmapDrawableWidth / bitmapDraabledHeight; // width / height
        float aspectRatioHeight = bitmapDraabledHeight / bitmapDrawableWidth;// height / width

        int fromBitmapHeight;
        int toBitmapWidth;

        // Width is tested first, so a bitmap that is too wide and too tall is fitted by width
        // only.
        if (bitmapDrawableWidth > screenWidth) {
            toBitmapWidth = (int) screenWidth;
            fromBitmapHeight = (int) (toBitmapWidth * aspectRatioHeight);

        } else if (bitmapDraabledHeight > screenHeigth) {
            fromBitmapHeight = (int) screenHeigth;
            toBitmapWidth = (int) (fromBitmapHeight * aspectRatio);

        } else {
            toBitmapWidth = (int) screenWidth;
            fromBitmapHeight = (int) (toBitmapWidth * aspectRatioHeight);

        }

        // filter false scales without bilinear filtering.
        Bitmap dstBmp = Bitmap.createScaledBitmap(source, toBitmapWidth, fromBitmapHeight, false);

        return dstBmp;

    }

    /**
     * Returns a blurred copy of the bitmap, or null for a null input. The input is not changed,
     * which is why callers can keep it in currentBitmap and blur it again at another radius.
     */
    @SuppressLint("NewApi")
    public Bitmap blurBitmap(Bitmap bitmap, float radius) {
        Bitmap filterBitmap;


        if (bitmap == null) {
            filterBitmap = null;

        } else {
            // A mutable copy: createBitmap would hand back an immutable bitmap itself, and the
            // blur would then overwrite the original.
            filterBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            try {
                final RenderScript renderScript = RenderScript.create(getActivity());
                // The input allocation reads the original and the output allocation is backed by
                // the copy, so the script writes only into the copy.
                Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
                Allocation tmpOut = Allocation.createFromBitmap(renderScript, filterBitmap);
                // U8_4 is the four-byte-per-pixel element that matches the ARGB_8888 copy.
                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                // ScriptIntrinsicBlur accepts radii above 0 and up to 25. Any RenderScript step
                // that throws leaves the copy as made, so the caller gets the unblurred image.
                theIntrinsic.setRadius(radius);
                theIntrinsic.setInput(tmpIn);
                theIntrinsic.forEach(tmpOut);
                tmpOut.copyTo(filterBitmap);
                // Frees the context with its allocations and script
                renderScript.destroy();
            } catch (Exception e) {

            }
        }

           return filterBitmap;
    }


    /**
     * Rotates around the centre and returns a new bitmap. The source is recycled whenever a
     * different bitmap is produced, so the caller must stop using it. A 90° turn of 1080×810
     * yields 810×1080, because createBitmap sizes the result to the rotated bounds.
     */
    public Bitmap rotateBitmap(Bitmap source, int angle) {
        if (angle == 0 || source == null) return source;


        Matrix matrix = new Matrix();
        matrix.setRotate(angle, source.getWidth() / 2.0f, source.getHeight() / 2.0f);


        try {
            Bitmap destination = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (source != destination) {
                // After recycle the old pixels are gone; any view still showing the source must
                // already show something else, as photoView does with its blurred copy.
                source.recycle();
                source = destination;

            }
        } catch (OutOfMemoryError e) {
            throw e;
        }
        return source;
    }

    /**
     * Decodes a file at full size and turns it upright from its EXIF orientation tag. It returns
     * null if the file cannot be opened or decoded, and returns the unrotated bitmap if only the
     * EXIF step fails.
     */
    public Bitmap loadOrientedBitmap(String path) {

        Bitmap bm = null;

        try {
            File imgFile = new File(path);

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // ARGB_8888 keeps the four-byte format that blurBitmap's U8_4 element expects.
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            InputStream is = null;
            is = new FileInputStream(imgFile);
            bm = BitmapFactory.decodeStream(is, null, bmOptions);
            is.close();

            try {
                ExifInterface exifReader = new ExifInterface(path);
                int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();

                // Only the 90, 180 and 270 rotation tags are applied; mirrored, normal and
                // undefined orientations keep the identity matrix and the image is left as stored.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                // With the identity matrix createBitmap may return the same bitmap, so this step
                // adds no cost for images that need no turn.
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                        bm.getHeight(), matrix, true);


            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bm;
    }


    /**
     * Fits an image of the given size into the screen width, capping the height at the display
     * height minus three action-bar heights. With a 1080×1920 display and a 168 px action bar the
     * cap is 1416: 1080×810 stays 1080×810, while 688×1720 (aspect 0.4) would be 2700 tall, so it
     * becomes 566×1416. If the theme has no action bar size, the result is 0×0.
     */
    public Point computeDisplaySize(Context context, float singleWidth, float singleHeight) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        Point point = new Point();
        float availableHeight = 0;
        float availableWidth = 0;


        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            float aspectRatio = singleWidth / singleHeight;

            availableHeight = metrics.widthPixels / aspectRatio;
            availableWidth = metrics.widthPixels;
            // When the height is capped, the width is recomputed from the same aspect ratio so the
            // image is not stretched.
            if (availableHeight > metrics.heightPixels - actionBarHeight * 3) {

                availableHeight = metrics.heightPixels - actionBarHeight * 3;
                availableWidth = availableHeight * aspectRatio;
            }
        }

        point.x = (int) availableWidth;
        point.y = (int) availableHeight;
        return point;

    }


    /**
     * The cast requires the context to be an AppCompatActivity; any other context throws
     * ClassCastException.
     */
    public DisplayMetrics getDisplayMetrics(Context c) {
        DisplayMetrics dm = new DisplayMetrics();
        android.support.v7.app.AppCompatActivity a = (android.support.v7.app.AppCompatActivity) c;
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm;
    }

    /**
     * The chosen image comes back in onActivityResult under REQUEST_PICK_IMAGE.
     */
    public void pickImage() {
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, REQUEST_PICK_IMAGE);

    }

    /**
     * Saves the drawn container to external storage off the UI thread and then opens the share
     * screen. The snapshot is taken in onPreExecute because view drawing must happen on the UI
     * thread.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {

        View anchorView;
        Snackbar statusSnackbar;
        Bitmap bitmap = null;
        File file = null;
        /**
         * Read once in onPreExecute, so the file name's timestamp is the moment the save started.
         */
        Calendar calendar;

        public SaveImageTask(View anchor) {
            anchorView = anchor;
        }

        /**
         * Passed to the media scanner, which calls it once the file is indexed; nothing is done
         * with the result.
         */
        class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        }

        /**
         * Edit state is cleared before drawing, so the snapshot is taken with no sticker in edit
         * state.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            statusSnackbar = Snackbar.make(anchorView, "Please wait....", Snackbar.LENGTH_LONG);
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
            statusSnackbar.show();
            calendar = Calendar.getInstance();
            // The bitmap takes the container's current size, which bindViews and the background
            // listeners set from computeDisplaySize.
            bitmap = Bitmap.createBitmap(photoContainer.getWidth(), photoContainer.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            photoContainer.draw(c);
        }


        /**
         * Writes a PNG named image plus the current time in milliseconds into the "Text Fun"
         * folder on external storage. A write error is logged and gives null, which
         * onSaveFinished reports.
         */
        protected Bitmap compressToFile(Void... params) {
            String extr = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            File myDir = new File(extr + "/Text Fun/");
            myDir.mkdirs();
            try {

                file = new File(myDir, "image" + calendar.getTimeInMillis() + ".png");
            } catch (Exception e) {

            }
            try (OutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                // Scanned once written, so the gallery indexes the finished picture
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.getPath()}, null, new MediaScanListener());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Written on the background thread before the result returns, so onPostExecute, which
            // runs afterwards, reads the path of this save.
            savedPath = file.getPath();
            return bitmap;
        }


        /**
         * Only delegates, so the writing code can be read under its own name.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            return compressToFile(params);
        }


        /**
         * A null result means the write failed; the snapshot is not shown and the share screen is
         * not opened.
         */
        protected void onSaveFinished(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap == null) {
                Snackbar.make(anchorView, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            showSavedImage(bitmap, savedPath);
            statusSnackbar = Snackbar.make(anchorView, "Image Saved Successfully", Snackbar.LENGTH_LONG);
            statusSnackbar.show();

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onSaveFinished(bitmap);
        }
    }

    /**
     * Opens the system details screen for this app, where the user can grant the storage
     * permission that was refused.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);

    }


    /**
     * Replaces this screen with ShareFragment for the saved bitmap and path.
     */
    @SuppressLint("ResourceType")
    void showSavedImage(Bitmap bitmap, String path) {
        Fragment shareFragment = new ShareFragment(bitmap, path);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

        transaction.replace(R.id.container, shareFragment, shareFragment.toString());
        // Allows the commit even if the activity has already saved its state, which can happen
        // when the save finishes after the user has left.
        transaction.commitAllowingStateLoss();
        // Cleared so no later save can see this path.
        savedPath = null;
    }





    /**
     * Binds the sticker panel, its category tabs and its grid, starting on the food stickers to
     * match selectedTab 0.
     */
    void setupStickerViews(View rootView) {
        galleryGrid = (GridView) rootView.findViewById(R.id.gridViewGallary);
        // Called after galleryGrid is found, since it sets columns and spacing on that view.
        configureGrid();
        stickerPanel = (RelativeLayout) rootView.findViewById(R.id.relativeImgRecyclerSticker);
        textRecycler = (RecyclerView) rootView.findViewById(R.id.my_recycler_stickerText);
        textRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        textRecycler.setHasFixedSize(true);
        textRecycler.setAdapter(textAdapter);
        textRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new TabClickListener()));
        try {
            galleryAdapter = new GridAdapter(getActivity(), stickerData.foodStickers);
            galleryGrid.setAdapter(galleryAdapter);
            galleryGrid.setOnItemClickListener(new GalleryItemClickListener());
        } catch (Exception e) { }
    }

    /**
     * Binds the colour and image background lists to the adapters built in onCreate and attaches
     * their tap listeners.
     */
    void setupBackgroundViews(View rootView) {
        backgroundPanel = (RelativeLayout) rootView.findViewById(R.id.relativeShowBackgroundRecycler);
        RecyclerView colorRecycler = (RecyclerView) rootView.findViewById(R.id.my_recycler_color_back);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setAdapter(colorAdapter);
        imageBackRecycler = (RecyclerView) rootView.findViewById(R.id.my_recycler_image_back);
        imageBackRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        imageBackRecycler.setHasFixedSize(true);
        imageBackRecycler.setAdapter(imageBackAdapter);
        imageBackRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new BackgroundImageClickListener()));
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new BackgroundColorClickListener()));

    }

    /**
     * The seek bar starts at 25, the same radius bindViews used. The listener is attached after
     * setProgress, so the initial value does not fire onProgressChanged.
     */
    void setupBlurSeek(View rootView) {
        blurPanel = (RelativeLayout) rootView.findViewById(R.id.relativeShowBlurSeekRecycler);
        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.seekbarBlur);
        seekBar.setProgress(25);
        seekBar.setOnSeekBarChangeListener(new BlurSeekListener());


    }


    /**
     * Uses a picked file path. Missing or empty files only show a toast; otherwise squareMode
     * decides whether the image goes to TextImageDialog or becomes the new blurred background.
     * Exceptions thrown here reach the catch in onActivityResult, which shows the retry toast.
     */
    void loadPickedImage(String imagePath) {

        File imgFile = new File(imagePath);
        // One toast is made up front; its text is changed for the empty-file case.
        Toast toast = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);
        if (!imgFile.exists()) {
            toast.show();
        } else if (imgFile.length() == 0) {
            toast.setText("Image not available");
            toast.show();

        } else {

            // The path is stored in ImagePaths.squareImagePath before the dialog opens. The
            // dialog's bitmap comes back through the callback and is added as a sticker.
            if (squareMode) {
                // TextImageDialog is given no path directly, so the static field must be set
                // before show is called.
                ImagePaths.squareImagePath = null;
                ImagePaths.squareImagePath = imagePath;

                TextImageDialog textImageDialog = new TextImageDialog();
                textImageDialog.callback = new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        addSticker(bitmap);
                    }
                };
                textImageDialog.show(getFragmentManager(), "square");
            } else {
                ImagePaths.imagePath = null;
                ImagePaths.imagePath = imagePath;
                // Same load, scale and size steps as bindViews, but blurred with the last seek
                // value instead of a fixed 25.
                currentBitmap = fitToScreen(loadOrientedBitmap(imagePath));
                Point displaySize = computeDisplaySize(getActivity(), currentBitmap.getWidth(), currentBitmap.getHeight());
                photoContainer.getLayoutParams().width = displaySize.x;
                photoContainer.getLayoutParams().height = displaySize.y;
                photoView.setImageResource(0);
                photoView.setBackgroundColor(Color.TRANSPARENT);
                // currentBitmap stays unblurred; only the view shows the blurred copy.
                Bitmap result = blurBitmap(currentBitmap, blurRadius);
                photoView.setImageBitmap(result);
                photoContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }

    }


    /**
     * Binds the horizontal bottom menu to bottomAdapter and routes its taps to
     * BottomMenuClickListener.
     */
    void setupBottomMenu(View rootView) {
        RecyclerView bottomMenuRecycler = (RecyclerView) rootView.findViewById(R.id.my_recycler_Bottom);
        bottomMenuRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        bottomMenuRecycler.setHasFixedSize(true);
        bottomMenuRecycler.setAdapter(bottomAdapter);
        bottomMenuRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new BottomMenuClickListener()));

    }


    /**
     * Returns the default display's width in pixels. The local columnWidth is separate from the
     * field of the same name, which this method does not change.
     */
    public int getScreenWidth() {
        int columnWidth;
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        Point outPoint = new Point();
        try {
            // getSize exists from API 13; the catch falls back to the older getWidth and getHeight
            // on devices without it.
            display.getSize(outPoint);
        } catch (NoSuchMethodError ignore) {

            outPoint.x = display.getWidth();
            outPoint.y = display.getHeight();
        }


        columnWidth = outPoint.x;
        return columnWidth;
    }

    /**
     * Adds a bitmap as a new centred sticker on stickerLayer, appends it to stickers and makes it
     * the current sticker. Its listener keeps the list in step with the layer when the sticker is
     * deleted, selected or brought forward.
     */
    public void addSticker(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(getActivity());

        stickerView.setBitmap(bitmap);


        stickerView.setOperationListener( new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Removed from both the list and the layer, so the two keep holding the same
                // stickers.
                stickers.remove(stickerView);
                stickerLayer.removeView(stickerView);
            }

            @Override
            public void onSelect(StickerView selectedSticker) {
                // Takes edit state from the previous sticker before giving it to the tapped one,
                // so only one sticker is in edit state at a time.
                currentSticker.setInEdit(false);
                currentSticker = selectedSticker;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView sticker) {
                // The size()-1 index is evaluated before remove(pointer) runs, so the sticker
                // moves to the end of the list. With [A, B, C], bringing A to the front gives
                // index 2, then [B, C], then [B, C, A]. A sticker that is not in the list gives index -1, and
                // remove throws into the empty catch. StickerView has already brought itself to
                // the front of stickerLayer.
                int pointer = stickers.indexOf(sticker);
                if (pointer != stickers.size()) {
                    try {
                        stickers.add(stickers.size() - 1, stickers.remove(pointer));
                    } catch (Exception e) {

                    }
                }

            }
        });
        // The sticker view fills the layer; the rules centre it inside the layer.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        stickerLayer.addView(stickerView, params);

        // Appended last, so in the list the newest sticker comes after all earlier ones.
        stickers.add(stickerView);

        // Makes the new sticker the one in edit state and takes edit state off any earlier one.
        setCurrentSticker(stickerView);
        stickerLayer.invalidate();
        currentSticker.invalidate();
    }

    /**
     * Switches edit state to the given sticker; it must not be null, since setInEdit is called on
     * it.
     */
    public void setCurrentSticker(StickerView sticker) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = sticker;
        currentSticker.setInEdit(true);
    }

    /**
     * Finds the photo views, loads and sizes the image from ImagePaths.imagePath, and wires save,
     * deselect and back. ImagePaths.imagePath must name a decodable image by the time the view is
     * created, since the bitmap's size is read right away.
     */
    void bindViews(View rootView) {
        stickerLayer = (RelativeLayout) rootView.findViewById(R.id.stickerPlace);
        photoContainer = (RelativeLayout) rootView.findViewById(R.id.relativeTopSizeBase);
        photoView = (ImageView) rootView.findViewById(R.id.imageViewPhotoText);
        // The unblurred scaled bitmap is kept, and only the view gets the radius 25 copy.
        currentBitmap = fitToScreen(loadOrientedBitmap(ImagePaths.imagePath));
        Point displaySize = computeDisplaySize(getActivity(), currentBitmap.getWidth(), currentBitmap.getHeight());
        photoContainer.getLayoutParams().width = displaySize.x;
        photoContainer.getLayoutParams().height = displaySize.y;
        photoView.setImageBitmap(blurBitmap(currentBitmap, 25));
        ImageView saveView = (ImageView) rootView.findViewById(R.id.imageSaveBase);
        saveView.setOnClickListener(new SaveClickListener());
        photoView.setOnClickListener(new DeselectClickListener());
        ImageView back = (ImageView) rootView.findViewById(R.id.imageBackBase);
        back.setOnClickListener(new BackClickListener());
    }

    /**
     * Opens the picker if reading storage is allowed, otherwise asks for it;
     * onRequestPermissionsResult opens the picker once the permission is granted.
     */
    void requestReadPermission() {
        // Before Android M, permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            pickImage();

        } else {
            String permission = Manifest.permission.READ_EXTERNAL_STORAGE;

            if (getActivity().checkSelfPermission(
                    permission) == PackageManager.PERMISSION_GRANTED) {


                pickImage();
            } else if (shouldShowRequestPermissionRationale(permission)) {
                requestPermissions(new String[]{permission}, REQUEST_PERMISSION);


            } else {
                requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
            }
        }
    }

    /**
     * Saves only when StoragePermissions reports access; otherwise it shows a snackbar whose
     * Settings action opens the same screen as openAppSettings.
     */
    void saveImage(View v) {
        if (StoragePermissions.hasStoragePermission(getActivity())){
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
            // Edit state is cleared here and again in onPreExecute, before the container is drawn.
            new SaveImageTask(v).execute();
        } else {
            // The yellow text and red action colour are set on the snackbar's own views before
            // show.
            Snackbar statusSnackbar = Snackbar.make(v, "External storage permission is necessary", Snackbar.LENGTH_LONG)
                    .setAction("Setting", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });

            statusSnackbar.setActionTextColor(Color.RED);
            View sbView = statusSnackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            statusSnackbar.show();
        }

    }


    /**
     * Handles only REQUEST_PICK_IMAGE. It turns the returned content URI into a file path through
     * the MediaStore DATA column and passes it to loadPickedImage. A cancelled pick or missing
     * data shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        Uri pickedImage = data.getData();
                        // The DATA column gives a file path, which loadPickedImage and the EXIF
                        // reader need instead of a content URI.
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver().query(pickedImage, filePath, null, null, null);
                        String imagePath;
                        try {
                            // The cursor is closed in finally even if reading the column throws;
                            // that exception then reaches the outer catch.
                            cursor.moveToFirst();
                            imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                        } finally {
                            cursor.close();
                        }
                        loadPickedImage(imagePath);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
                    }


                } else {
                    Toast.makeText(getActivity(), "You haven't picked Image",
                            Toast.LENGTH_LONG).show();
                }
                break;

        }

    }

    /**
     * Builds the lists, adapters and animations before any view exists, so the setup methods
     * called from onCreateView can attach them. getActivity must already be set when this runs.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        stickerData = new StickerResources();
        leftInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
        slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slider_up);
        stickers = new ArrayList<>();
        // The order of bottomNames must match iconIds and the cases of BottomMenuClickListener,
        // and the order of stickerTexts must match the cases of TabClickListener.
        ArrayList<String> bottomNames = new ArrayList<>();
        ArrayList<String> stickerTexts = new ArrayList<>();
        bottomNames.add("Gallery");
        bottomNames.add("Background");
        bottomNames.add("Text Collage");
        bottomNames.add("Adjust Blur");
        bottomNames.add("Sticker");
        bottomNames.add("Rotation ");
        stickerTexts.add("Food");
        stickerTexts.add("Love");
        stickerTexts.add("Text");
        stickerTexts.add("Smile");
        stickerTexts.add("Fun");
        textAdapter = new StickerAdapter(stickerTexts, getActivity());
        // The same array drives the colour adapter and BackgroundColorClickListener, so their
        // positions line up.
        colorValues = getActivity().getResources().getIntArray(R.array.color);
        colorAdapter = new ColorAdapter(getActivity(), colorValues);
        backgroundIds = new Integer[]{R.drawable.big_bg1,
                R.drawable.big_bg2,
                R.drawable.big_bg3,
                R.drawable.big_bg4,
                R.drawable.big_bg5,
                R.drawable.big_bg6,
                R.drawable.big_bg7,
                R.drawable.big_bg8,
                R.drawable.big_bg9,
                R.drawable.big_bg10,
                R.drawable.big_bg11,
                R.drawable.big_bg12,
                R.drawable.big_bg13,
                R.drawable.big_bg14,
                R.drawable.big_bg15,
                R.drawable.big_bg16,
                R.drawable.big_bg17,
                R.drawable.big_bg18,
                R.drawable.big_bg19,
                R.drawable.big_bg20,
                R.drawable.big_bg21,
                R.drawable.big_bg22,
                R.drawable.big_bg23,
                R.drawable.big_bg24,
                R.drawable.big_bg25,
                R.drawable.big_bg26,
                R.drawable.big_bg27,
                R.drawable.big_bg28,
                R.drawable.big_bg29,
                R.drawable.big_bg30,


        };
        // Shows the same ids as backgroundIds, so a thumbnail position maps straight to the
        // drawable BackgroundImageClickListener decodes.
        imageBackAdapter = new ScaledThumbnailAdapter(backgroundIds, getActivity(), true
        );
        iconIds = new Integer[]{R.mipmap.gallery,
                R.mipmap.changebackground,
                R.mipmap.textcollage,
                R.mipmap.adjustblur,
                R.mipmap.sticker,
                R.mipmap.rotation,
        };
        bottomAdapter = new TextIconAdapter(iconIds, bottomNames, getActivity());
        // Replaced again in setupStickerViews; both start on the food stickers.
        galleryAdapter = new GridAdapter(getActivity(), stickerData.foodStickers);

    }

    /**
     * bindViews runs first so the photo views and container exist before any listener that uses
     * them is attached by the later setup calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photo_text_fragment, container, false);
        bindViews(rootView);
        setupBottomMenu(rootView);
        setupBackgroundViews(rootView);
        setupBlurSeek(rootView);
        setupStickerViews(rootView);
        return rootView;
    }


    /**
     * A grant opens the picker; a refusal, including an empty result from a cancelled request,
     * opens the app settings screen and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {

                    openAppSettings();
                    Toast.makeText(getActivity(), "Permission is required for app",
                            Toast.LENGTH_LONG).show();
                }
            }
            break;

        }
    }

    /**
     * Listens for the back key on the fragment's root view, which must be focusable in touch mode
     * and hold focus to receive key events.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @SuppressLint("ResourceType")
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up event is handled, so one press acts once even though a down and
                // an up event are both delivered.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {


                    // The panels close in the order sticker, background, blur, one per press;
                    // leaving for HomeFragment happens only when none is open.
                    if (stickerPanel.getVisibility() == View.VISIBLE) {
                        stickerPanel.setVisibility(View.GONE);
                    } else if (backgroundPanel.getVisibility() == View.VISIBLE) {
                        backgroundPanel.setVisibility(View.GONE);
                    } else if (blurPanel.getVisibility() == View.VISIBLE) {
                        blurPanel.setVisibility(View.GONE);
                    } else {
                        Fragment homeFragment = new HomeFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        transaction.replace(R.id.container, homeFragment, homeFragment.toString());
                        transaction.commitAllowingStateLoss();
                    }


                    // Returning true consumes the back key, so the activity's own back handling
                    // does not run as well.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


}
