/*
 * Hosts a photo editor screen in which a chosen photo, a stock background or a plain colour fills
 * a sized container, shown blurred, while users layer stickers and letter-image text on top and
 * then save the whole container as a PNG. onCreate builds the adapters and animations, and
 * onCreateView binds the views, loading the photo at ImagePaths.mainPath first because every later
 * panel acts on photoView and topSizeLayout. A bottom menu opens or closes one panel at a time
 * (background, fancy text, blur, stickers) or starts image picking or rotation, and the back key
 * closes an open panel before returning home. currentBitmap holds the unblurred, possibly rotated
 * base image that the background picker, rotation and blur slider all reread, while
 * selectedSticker and stickerViews track the sticker being edited and the stacking order. Saving
 * takes the sticker out of edit mode, snapshots the container, writes it in the background and
 * hands the result to ShareFragment.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.InputFilter;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import app.forest.photocollagepipcascadeeffecteditor.h.LetterBitmapLoader;
import app.forest.photocollagepipcascadeeffecteditor.h.RecyclerItemClickHelper;
import app.forest.photocollagepipcascadeeffecteditor.h.StickerResources;
import app.forest.photocollagepipcascadeeffecteditor.h.StoragePermissions;
import app.forest.photocollagepipcascadeeffecteditor.sticker.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class FancyTextFragment extends Fragment {
    /**
     * Grid of stickers for the tab chosen in stickerTextRecycler; configureGallery sizes its
     * columns to the screen width.
     */
    private GridView gallery;
    ImageView photoView;
    /**
     * The first three are the panels the bottom menu opens and closes; topSizeLayout is the
     * container that fitSize resizes and that SaveImageTask draws into the saved PNG.
     */
    RelativeLayout backgroundLayout, fancyTextLayout, blurLayout, topSizeLayout;
    RecyclerView stickerTextRecycler;
    GridAdapter galleryAdapter;
    StickerAdapter stickerTextAdapter;

    ColorAdapter colorAdapter;
    RelativeLayout stickerListLayout, stickerLayer;

    StickerResources resources;
    /**
     * Stock backgrounds; an item's position in backgroundAdapter is its index here, which
     * BackgroundSelectListener relies on.
     */
    public Integer[] backgroundResources = new Integer[0];
    /**
     * Colour values from R.array.color, indexed directly by ColorSelectListener with the tapped
     * position.
     */
    int[] colors;


    Animation leftInAnimation;
    Animation slideUpAnimation;
    private int columnWidth;
    /**
     * Unblurred base image reread by rotation and the blur slider; it is null after a plain colour
     * is chosen, so those then have no image to act on.
     */
    Bitmap currentBitmap = null;
    /**
     * Set only after a successful write and cleared by showResultFragment once it has been passed
     * on.
     */
    String savedPath, fancyText;
    /**
     * blurRadius starts at 25 to match the seek bar's initial progress and the radius bindViews
     * uses; selectedTab starts at 0, matching the food stickers the grid shows first.
     */
    int blurRadius = 25, selectedTab;
    /**
     * Parallel to menuNames built in onCreate; both follow the positions MenuClickListener
     * switches on.
     */
    public Integer[] menuIcons = new Integer[0];
    TextIconAdapter menuAdapter;
    ScaledThumbnailAdapter backgroundAdapter;

    RecyclerView imageBackRecycler;

    final int initialMode = 1, defaultIndex = 0;
    private final int permissionRequestCode = 3, pickRequestCode = 6;
    /**
     * Style index 0 to 4 set by the fancy-text buttons and passed to LetterBitmapLoader for every
     * letter of the next text.
     */
    private int fancyStyle = 0;
    /**
     * Stickers in stacking order; onBringToFront moves one to the end and onDelete removes it,
     * alongside removal from stickerLayer.
     */
    public ArrayList<View> stickerViews;
    /**
     * Sticker currently in edit mode; save paths switch it off first so the snapshot is drawn with
     * no sticker in edit mode.
     */
    public StickerView selectedSticker;
    /**
     * Set by the Fancy Text menu entry and cleared by the Gallery entry; while true,
     * loadImageFromPath turns a picked image into a sticker instead of replacing the main photo.
     */
    boolean squareMode = false;

    /**
     * Builds adapters, animations and resource arrays before any view exists; onCreateView and its
     * setup methods only attach them, so they must be created here first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = new StickerResources();
        leftInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slider_up);
        stickerViews = new ArrayList<>();

        // The six names line up with menuIcons position for position and with MenuClickListener
        // cases 0 to 5.
        ArrayList<String> menuNames = new ArrayList<>();
        ArrayList<String> resourceTabNames = new ArrayList<>();
        menuNames.add("Gallery");
        menuNames.add("Background");
        menuNames.add("Fancy Text");
        menuNames.add("Adjust Blur");
        menuNames.add("Sticker");
        menuNames.add("Rotation ");


        // Tab positions 0 to 4 select foodStickers, loveStickers, textStickers, smileStickers and
        // funStickers, in that order, in both ResourceTabListener and GalleryItemListener.
        resourceTabNames.add("Food");
        resourceTabNames.add("Love");
        resourceTabNames.add("Text");
        resourceTabNames.add("Smile");
        resourceTabNames.add("Fun");
        stickerTextAdapter = new StickerAdapter(resourceTabNames, getActivity());

        // Read once here; ColorAdapter shows these values and ColorSelectListener indexes the same
        // array.
        colors = getActivity().getResources().getIntArray(R.array.color);
        colorAdapter = new ColorAdapter(getActivity(), colors);
        backgroundResources = new Integer[]{R.drawable.big_bg1, R.drawable.big_bg2, R.drawable.big_bg3,
                R.drawable.big_bg4, R.drawable.big_bg5, R.drawable.big_bg6,
                R.drawable.big_bg7, R.drawable.big_bg8, R.drawable.big_bg9,
                R.drawable.big_bg10, R.drawable.big_bg11, R.drawable.big_bg12,
                R.drawable.big_bg13, R.drawable.big_bg14, R.drawable.big_bg15,
                R.drawable.big_bg16, R.drawable.big_bg17, R.drawable.big_bg18,
                R.drawable.big_bg19, R.drawable.big_bg20, R.drawable.big_bg21,
                R.drawable.big_bg22, R.drawable.big_bg23, R.drawable.big_bg24,
                R.drawable.big_bg25, R.drawable.big_bg26, R.drawable.big_bg27,
                R.drawable.big_bg28, R.drawable.big_bg29, R.drawable.big_bg30};
        backgroundAdapter = new ScaledThumbnailAdapter(backgroundResources, getActivity(), true);

        menuIcons = new Integer[]{
                R.mipmap.gallery,
                R.mipmap.changebackground,
                R.mipmap.fancytext,
                R.mipmap.adjustblur,
                R.mipmap.sticker,
                R.mipmap.rotation};

        menuAdapter = new TextIconAdapter(menuIcons, menuNames, getActivity());


        // Food stickers are loaded first, matching selectedTab's default of 0.
        galleryAdapter = new GridAdapter(getActivity(), resources.foodStickers);


    }

    /**
     * bindViews must run first because it assigns topSizeLayout and photoView, which every
     * listener set up afterwards acts on. All panel fields MenuClickListener touches are assigned
     * before this returns, so no menu tap can find one unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fancy_text_fragment,
                container, false);
        bindViews(root);
        setupBottomMenu(root);
        setupBackground(root);
        setupBlur(root);
        setupGallery(root);
        setupFancyButtons(root);
        return root;
    }

    /**
     * Only the storage request is handled; an empty grantResults, as when the request is
     * interrupted, counts as a denial and sends the user to this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();

                } else {
                    openAppSettings();
                    Toast.makeText(getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }

    /**
     * Replaces the base image with a stock background: the decoded drawable becomes currentBitmap,
     * the container is resized to its aspect ratio, and a copy blurred at the current slider
     * radius is shown.
     */
    class BackgroundSelectListener implements RecyclerItemClickHelper.ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            // Clears the previous image and any colour on both views so only the new background
            // shows.
            photoView.setImageBitmap(null);
            photoView.setBackgroundColor(Color.TRANSPARENT);
            topSizeLayout.setBackgroundColor(Color.TRANSPARENT);
            // The drawable is used at its decoded size, without scaleToScreen; fitSize below works
            // only from its width and height ratio.
            currentBitmap = BitmapFactory.decodeResource(getActivity().getResources(), backgroundResources[position]);
            Bitmap b = blur(currentBitmap, blurRadius);

            Point displayPoint = fitSize(getActivity(), currentBitmap.getWidth(), currentBitmap.getHeight());
            topSizeLayout.getLayoutParams().width = displayPoint.x;
            topSizeLayout.getLayoutParams().height = displayPoint.y;


            photoView.setImageBitmap(b);


        }
    }

    /**
     * The snapshot is drawn on the UI thread in onPreExecute. The PNG is written in
     * doInBackground, and the result screen, or word that nothing was saved, is shown back on
     * the UI thread.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Snapshot of topSizeLayout made in onPreExecute; the background step only compresses and
         * writes it.
         */
        Bitmap bitmap = null;
        File file = null;
        /**
         * Taken in onPreExecute; its millisecond value names the file, so saves made in different
         * milliseconds get different files.
         */
        Calendar timestamp;
        Snackbar snackbar;
        View anchorView;

        public SaveImageTask(View anchor) {
            anchorView = anchor;
        }

        /**
         * Creates the Text Fun folder under external storage, writes the snapshot as PNG, asks the
         * media scanner to index it and records savedPath. Any write failure returns null, which
         * showResult reports instead of opening the share screen.
         */
        protected Bitmap saveImage(Void... params) {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File path = new File(filepath + "/Text Fun/");
            // Creates any missing folders; if that fails, opening the stream below throws and the
            // method returns null.
            path.mkdirs();
            try {
                file = new File(path, "image" + timestamp.getTimeInMillis() + ".png");
            } catch (Exception e) {

            }
            // try-with-resources closes the stream whether compress succeeds or throws.
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                // Scanned once written, so the gallery indexes the finished picture
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.getPath(),}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing saved: showResult says so instead of opening the share screen
                return null;
            }
            // Reached only after a successful write, so savedPath names a written file whenever
            // showResult gets a non-null bitmap.
            savedPath = file.getPath();
            return bitmap;
        }

        /**
         * Runs on the UI thread through onPostExecute; on success it opens ShareFragment with the
         * snapshot and path, then confirms with a snackbar.
         */
        protected void showResult(Bitmap b) {
            super.onPostExecute(b);
            if (b == null) {
                Snackbar.make(anchorView, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            showResultFragment(b, savedPath);
            snackbar = Snackbar.make(anchorView, "Image Saved Successfully", Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Delegates so the write logic in saveImage stays off the UI thread.
            return saveImage(params);
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            showResult(b);
        }

        /**
         * Order matters here: edit mode goes off before drawing, and the timestamp must be set
         * before doInBackground builds the file name from it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            snackbar = Snackbar.make(anchorView, "Please wait....", Snackbar.LENGTH_LONG);
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            snackbar.show();
            timestamp = Calendar.getInstance();

            // Sized from topSizeLayout's laid-out width and height, so the PNG has the container's
            // on-screen pixel size rather than the source image's.
            bitmap = Bitmap.createBitmap(topSizeLayout.getWidth(), topSizeLayout.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            topSizeLayout.draw(canvas);


        }
    }

    /**
     * Fits the bitmap to the screen keeping its aspect ratio. On a 1080x1920 screen: 2000x1500 is
     * wider than the screen and becomes 1080x810; 800x2000 is too tall and becomes 688x1720
     * (height minus 200); 600x400 fits and is scaled up to 1080x720.
     */
    public Bitmap scaleToScreen(Bitmap bitmap) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        float bitmapDesiredWidth = bitmap.getWidth();
        float bitmapDesiredHeight = bitmap.getHeight();

        // Both ratios are kept so either side can be derived from the other in the branches below.
        float aspectW = bitmapDesiredWidth / bitmapDesiredHeight;
        float aspectH = bitmapDesiredHeight / bitmapDesiredWidth;

        float adjustedHeight = 0;
        float adjustedWidth = 0;
        if (bitmapDesiredWidth > displaymetrics.widthPixels) {
            adjustedWidth = displaymetrics.widthPixels;
            adjustedHeight = adjustedWidth * aspectH;
        } else if (bitmapDesiredHeight > height - 200) {
            adjustedHeight = height - 200;
            adjustedWidth = adjustedHeight * aspectW;
        } else {
            adjustedWidth = displaymetrics.widthPixels;
            adjustedHeight = adjustedWidth * aspectH;
        }
        Bitmap b = Bitmap.createScaledBitmap(bitmap, (int) adjustedWidth, (int) adjustedHeight, false);
        return b;
    }

    /**
     * Returns a blurred copy and leaves inputBitmap untouched. ScriptIntrinsicBlur accepts radii
     * above 0 and up to 25, which is why BlurSeekListener clamps the value and shows the plain
     * image at 2 or less. Any failure returns the copy as it stands, so callers always get a
     * displayable bitmap for a non-null input.
     */
    @SuppressLint("NewApi")
    public Bitmap blur(Bitmap inputBitmap, float radius) {
        if (inputBitmap == null) {
            return null;
        }
        RenderScript rs;
        // A mutable copy: createBitmap would hand back an immutable bitmap itself, and the blur
        // would then overwrite the original.
        Bitmap outputBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
        try {
            rs = RenderScript.create(getActivity());


            Allocation input = Allocation.createFromBitmap(rs, inputBitmap);


            Allocation output = Allocation.createFromBitmap(rs, outputBitmap);

            // U8_4 means four unsigned bytes per pixel, matching the ARGB_8888 copy.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            script.setRadius(radius);

            script.setInput(input);


            // Writes blurred pixels into the output allocation; copyTo then brings them back into
            // the Java bitmap.
            script.forEach(output);

            output.copyTo(outputBitmap);
            // Frees the context with its allocations and script
            rs.destroy();
        } catch (Exception e) {
            return outputBitmap;
        }
        return outputBitmap;
    }

    /**
     * Rotates about the image centre; createBitmap with the matrix grows the bounds, so a
     * 90-degree turn of an 800x600 image gives 600x800. A zero angle or null bitmap is returned
     * unchanged.
     */
    public Bitmap rotate(final Bitmap bitmap, final int degrees) {
        if (degrees == 0 || null == bitmap) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        try {
            final Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The input is recycled only when a new bitmap was made, so callers must stop using
            // the old reference; the Rotation menu entry replaces currentBitmap with the result
            // for that reason.
            if (bitmap != bmp) {
                bitmap.recycle();
                return bmp;
            }
        } catch (OutOfMemoryError ex) {
            throw ex;
        }

        return bitmap;
    }

    /**
     * Draws bmp2 directly right of bmp1 on a new canvas: width is the sum and height is bmp2's
     * height, so 100x50 and 40x50 give 140x50. A null argument makes the method return null.
     */
    public Bitmap concat(Bitmap bmp1, Bitmap bmp2) {
        Bitmap b = null;
        try {
            b = Bitmap.createBitmap(bmp1.getWidth() + bmp2.getWidth(), bmp2.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas comboImage = new Canvas(b);

            comboImage.drawBitmap(bmp1, 0f, 0f, null);
            comboImage.drawBitmap(bmp2, bmp1.getWidth(), 0f, null);
        } catch (Exception e) {

        }
        return b;
    }

    // Joins one letter image per character (blank image for whitespace) onto the rename icon.
    private Bitmap renderFancyText(String text) {
        // The rename icon is the first image of the strip; each letter is appended to its right.
        Bitmap finalBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_rename);
        int i = 0;
        // Each step allocates a new, wider bitmap, so a ten-character string, the dialog's limit,
        // takes ten concatenations.
        while (i < text.length()) {
            try {
                if (Character.isWhitespace(text.charAt(i))) {
                    Bitmap bWhitespace = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.blank_image);
                    bWhitespace = concat(finalBitmap, bWhitespace);
                    finalBitmap = bWhitespace;
                } else {
                    // The style in fancyStyle at call time applies to every letter of this text.
                    Bitmap letterBitmap = LetterBitmapLoader.loadSetLetter(getActivity(), text.charAt(i), fancyStyle);
                    Bitmap b = concat(finalBitmap, letterBitmap);

                    finalBitmap = b;
                }
                i++;
            } catch (Exception e) {

            }
        }
        return finalBitmap;
    }

    /**
     * Fits four columns across the screen with 8dp padding at both edges and 8dp spacing between
     * columns, five gaps in all. At density 3 on a 1080-pixel screen: padding 24, column width
     * (1080 - 120) / 4 = 240.
     */
    private void configureGallery() {
        try {
            Resources r = getResources();
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
            int screenWidth = getScreenWidth();
            columnWidth = (int) ((screenWidth - (5 * padding)) / 4);
            gallery.setNumColumns(4);
            gallery.setColumnWidth(columnWidth);
            // NO_STRETCH keeps the computed width so the padding arithmetic above holds exactly.
            gallery.setStretchMode(GridView.NO_STRETCH);
            gallery.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
            gallery.setHorizontalSpacing((int) padding);
            gallery.setVerticalSpacing((int) padding);
        } catch (Exception e) {

        }

    }

    /**
     * Only the width is returned; the height is filled in but unused here.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (java.lang.NoSuchMethodError ignore) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x;
    }

    /**
     * Positions follow menuNames: 0 Gallery, 1 Background, 2 Fancy Text, 3 Adjust Blur, 4 Sticker,
     * 5 Rotation. Each entry hides the other panels, so at most one panel is visible at a time.
     */
    class MenuClickListener implements RecyclerItemClickHelper.ItemClickListener {
        @Override
        public void onItemClick(View childView, int position) {
            switch (position) {
                case 0:
                    stickerListLayout.setVisibility(View.GONE);
                    fancyTextLayout.setVisibility(View.GONE);
                    // Cleared before picking, so the chosen image becomes the main photo rather
                    // than a sticker.
                    squareMode = false;
                    checkPermissionAndPick();
                    backgroundLayout.setVisibility(View.GONE);
                    blurLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    stickerListLayout.setVisibility(View.GONE);
                    fancyTextLayout.setVisibility(View.GONE);
                    blurLayout.setVisibility(View.GONE);
                    if (backgroundLayout.getVisibility() == View.VISIBLE) {
                        // Closing plays leftInAnimation and opening plays the slide-up, the same
                        // pair used by the other toggles.
                        backgroundLayout.startAnimation(leftInAnimation);
                        backgroundLayout.setVisibility(View.GONE);

                    } else {
                        backgroundLayout.startAnimation(slideUpAnimation);
                        backgroundLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    stickerListLayout.setVisibility(View.GONE);
                    // From here until Gallery is chosen again, a picked image goes through
                    // TextImageDialog and comes back as a sticker.
                    squareMode = true;
                    blurLayout.setVisibility(View.GONE);
                    backgroundLayout.setVisibility(View.GONE);
                    if (fancyTextLayout.getVisibility() == View.VISIBLE) {
                        fancyTextLayout.setVisibility(View.GONE);
                    } else {
                        fancyTextLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    stickerListLayout.setVisibility(View.GONE);
                    fancyTextLayout.setVisibility(View.GONE);
                    if (blurLayout.getVisibility() == View.VISIBLE) {
                        blurLayout.setVisibility(View.GONE);
                    } else {
                        blurLayout.startAnimation(slideUpAnimation);
                        blurLayout.setVisibility(View.VISIBLE);
                    }
                    backgroundLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    if (stickerListLayout.getVisibility() == View.VISIBLE) {
                        stickerListLayout.setVisibility(View.GONE);
                    } else {
                        stickerListLayout.startAnimation(slideUpAnimation);
                        stickerListLayout.setVisibility(View.VISIBLE);
                    }
                    blurLayout.setVisibility(View.GONE);
                    backgroundLayout.setVisibility(View.GONE);
                    fancyTextLayout.setVisibility(View.GONE);
                    break;
                case 5:
                    stickerListLayout.setVisibility(View.GONE);
                    try {
                        // Rotates the unblurred base and stores it, so later blurs and saves keep
                        // the turn; with no base image (after a colour was chosen) the result is
                        // null and the view is cleared.
                        Bitmap b = rotate(currentBitmap, 90);
                        currentBitmap = b;
                        b = blur(b, blurRadius);
                        photoView.setImageBitmap(b);
                        blurLayout.setVisibility(View.GONE);
                        backgroundLayout.setVisibility(View.GONE);
                        fancyTextLayout.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                    break;

            }
        }

    }

    /**
     * Decodes the file as ARGB_8888 and turns it upright using its EXIF orientation tag. Any
     * failure to open or decode gives null; a failure while reading EXIF keeps the image
     * unrotated.
     */
    public Bitmap loadBitmap(String path) {
        Bitmap image;
        try {
            File imgFile = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            FileInputStream imageStream = new FileInputStream(imgFile);
            image = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            try {
                // Defaults to 0 when the tag is missing, which matches no case below.
                int exif = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + exif);
                Matrix matrix = new Matrix();
                if (exif == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + exif);
                } else if (exif == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + exif);
                } else if (exif == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + exif);
                }
                // With any other orientation the matrix is identity and the pixels stay as
                // decoded.
                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix,
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }
        return image;
    }

    /**
     * Fits the image to the screen width, capped at the screen height minus three action-bar
     * heights. On a 1080x1920 screen with a 168-pixel action bar (cap 1416): 1000x500 gives
     * 1080x540; 500x1000 would be 2160 tall, so it becomes 708x1416. If the action-bar size
     * doesn't resolve, the result is 0x0.
     */
    public Point fitSize(Context context, float imageWidth, float imageHeight) {
        android.util.DisplayMetrics displaymetrics = getDisplayMetrics(context);
        float displayWidth = 0;
        float displayHeight = 0;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            float aspectW = imageWidth / imageHeight;
            displayHeight = displaymetrics.widthPixels / aspectW;
            displayWidth = displaymetrics.widthPixels;
            if (displayHeight > (displaymetrics.heightPixels - actionBarHeight * 3)) {
                displayHeight = displaymetrics.heightPixels - actionBarHeight * 3;
                displayWidth = displayHeight * aspectW;
            }
        }
        return new Point((int) displayWidth, (int) displayHeight);
    }

    /**
     * The context must be an AppCompatActivity; any other context throws ClassCastException
     * at the cast.
     */
    public DisplayMetrics getDisplayMetrics(Context context) {
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        android.view.WindowManager windowManager = ((android.support.v7.app.AppCompatActivity) context)
                .getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }


    /**
     * Keeps a single sticker in edit mode; the argument must be non-null, as it is switched on
     * unconditionally.
     */
    public void setSelectedSticker(StickerView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * Switches to a plain colour: the image is dropped and currentBitmap cleared, so rotation and
     * the blur slider then have no image, and the colour shows through the container's background.
     */
    class ColorSelectListener implements RecyclerItemClickHelper.ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            currentBitmap = null;
            photoView.setImageBitmap(null);
            photoView.setImageResource(0);
            topSizeLayout.setBackgroundColor(colors[position]);
        }
    }


    /**
     * Below Android 6.0 permissions are granted at install, so the picker opens directly;
     * otherwise a missing grant triggers a request whose answer arrives in
     * onRequestPermissionsResult.
     */
    void checkPermissionAndPick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pickImage();
        } else {
            int hasPermission = getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            } else {
                if (shouldShowRequestPermissionRationale(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);
                }
            }
        }
    }


    /**
     * The chosen image returns to onActivityResult under pickRequestCode.
     */
    public void pickImage() {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, pickRequestCode);
    }


    /**
     * Binds the canvas views and shows the starting photo. ImagePaths.mainPath must name a
     * decodable image by now, because the bitmap is scaled and measured immediately.
     */
    void bindViews(View root) {
        stickerLayer = (RelativeLayout) root.findViewById(R.id.stickerPlace);
        topSizeLayout = (RelativeLayout) root.findViewById(R.id.relativeTopSizeBase);
        photoView = (ImageView) root.findViewById(R.id.imageViewPhotoText);
        currentBitmap = loadBitmap(ImagePaths.mainPath);
        currentBitmap = scaleToScreen(currentBitmap);
        Point displayPoint = fitSize(getActivity(), currentBitmap.getWidth(), currentBitmap.getHeight());
        topSizeLayout.getLayoutParams().width = displayPoint.x;
        topSizeLayout.getLayoutParams().height = displayPoint.y;
        // The same 25 as blurRadius's starting value, so the first display matches the slider.
        Bitmap b = blur(currentBitmap, 25f);
        photoView.setImageBitmap(b);
        ImageView imageSave = (ImageView) root.findViewById(R.id.imageSaveBase);
        imageSave.setOnClickListener(new SaveClickListener());
        photoView.setOnClickListener(new StickerDeselectListener());
        ImageView imageBack = (ImageView) root.findViewById(R.id.imageBackBase);
        imageBack.setOnClickListener(new HomeClickListener());
    }

    class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            saveImage(v);
        }
    }

    /**
     * Replaces this screen with HomeFragment; commitAllowingStateLoss lets the commit go through
     * even after the activity has saved its state.
     */
    class HomeClickListener implements View.OnClickListener {
        @SuppressLint("ResourceType")
        @Override
        public void onClick(View v) {
            Fragment f = new HomeFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
            ft.replace(R.id.container, f, f.toString());
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Tapping the photo takes the current sticker out of edit mode; selectedSticker still refers
     * to it, so the next selection switches it off again harmlessly.
     */
    class StickerDeselectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);

            }
        }
    }


    /**
     * Wraps the bitmap in a StickerView, adds it on top of stickerLayer and to the end of
     * stickerViews, then makes it the one sticker in edit mode.
     */
    public void addSticker(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(getActivity());
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerView);
                stickerLayer.removeView(stickerView);
            }

            @Override
            public void onSelect(StickerView sticker) {
                // Deselects the previous sticker before taking the new one, keeping a single
                // sticker in edit mode.
                selectedSticker.setInEdit(false);
                selectedSticker = sticker;
                selectedSticker.setInEdit(true);

            }

            @Override
            public void onBringToFront(StickerView sticker) {
                int position = stickerViews.indexOf(sticker);
                if (position != stickerViews.size()) {
                    try {
                        // The target index is taken before the sticker is removed, so it ends up last.
                        stickerViews.add(stickerViews.size() - 1, (StickerView) stickerViews.remove(position));
                    } catch (Exception e) {

                    }
                }
            }
        });
        // MATCH_PARENT makes each sticker view span the whole layer, so its own drawing places the
        // bitmap within that area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        stickerLayer.addView(stickerView, params);
        stickerViews.add(stickerView);
        setSelectedSticker(stickerView);
        stickerLayer.invalidate();
        selectedSticker.invalidate();

    }

    /**
     * Tapping a menu item reaches MenuClickListener through RecyclerItemClickHelper with the
     * item's adapter position.
     */
    void setupBottomMenu(View root) {
        RecyclerView menu = (RecyclerView) root.findViewById(R.id.my_recycler_Bottom);
        menu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        menu.setHasFixedSize(true);
        menu.setAdapter(menuAdapter);
        menu.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new MenuClickListener()));
    }

    /**
     * Loads a picked file either as a sticker (square mode) or as the new base photo. Missing or
     * empty files stop with a toast and change nothing.
     */
    void loadImageFromPath(String path) {
        File f = new File(path);
        // One toast serves both checks; the empty-file case swaps its text before showing it.
        Toast toast = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);
        if (!f.exists()) {
            toast.show();
            return;
        }
        if (f.length() == 0) {
            toast.setText("Image not available");
            toast.show();
            return;
        }
        // In square mode, the picked image goes through TextImageDialog, reached via
        // ImagePaths.squareImagePath, and comes back as a sticker. The main photo is left as it is.
        if (squareMode) {
            ImagePaths.squareImagePath = null;
            ImagePaths.squareImagePath = path;
            TextImageDialog dialog = new TextImageDialog();

            dialog.callback = new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    addSticker(bitmap);
                }
            };
            dialog.show(getFragmentManager(), "square");
            return;
        }
        // Same decode, scale, fit and blur steps as bindViews, so a picked photo looks the same as
        // the starting one.
        currentBitmap = loadBitmap(path);
        currentBitmap = scaleToScreen(currentBitmap);
        // Recording the path in ImagePaths.mainPath makes bindViews reload this photo when the
        // view is created again; set only once the photo has decoded.
        ImagePaths.mainPath = null;
        ImagePaths.mainPath = path;
        Point displayPoint = fitSize(getActivity(), currentBitmap.getWidth(), currentBitmap.getHeight());
        topSizeLayout.getLayoutParams().width = displayPoint.x;
        topSizeLayout.getLayoutParams().height = displayPoint.y;
        photoView.setImageResource(0);
        photoView.setBackgroundColor(Color.TRANSPARENT);
        Bitmap b = blur(currentBitmap, blurRadius);
        photoView.setImageBitmap(b);
        topSizeLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Maps the picked content URI to a file path through the MediaStore DATA column, then loads
     * it. A cancelled pick or missing data shows a toast; any query failure shows "Please try
     * again".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case pickRequestCode:
                if ((requestCode == pickRequestCode) && (resultCode == Activity.RESULT_OK)
                        && (data != null)) {
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver().query(
                                selectedImage, filePath, null, null, null);
                        String picturePath;
                        try {
                            cursor.moveToFirst();
                            picturePath = cursor.getString(cursor
                                    .getColumnIndex(filePath[0]));
                        } finally {
                            cursor.close();
                        }
                        // A null path from the cursor makes new File throw inside
                        // loadImageFromPath, landing in the catch below.
                        loadImageFromPath(picturePath);

                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG)
                                .show();

                    }
                } else {
                    Toast.makeText(getActivity(), "You haven't picked Image",
                            Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens this app's details page in system settings, where the user can grant the refused
     * permission.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Binds both background rows: colours go to ColorSelectListener and stock images to
     * BackgroundSelectListener.
     */
    void setupBackground(View root) {
        backgroundLayout = (RelativeLayout) root.findViewById(R.id.relativeShowBackgroundRecycler);
        RecyclerView colorRecycler = (RecyclerView) root.findViewById(R.id.my_recycler_color_back);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setAdapter(colorAdapter);
        imageBackRecycler = (RecyclerView) root.findViewById(R.id.my_recycler_image_back);
        imageBackRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        imageBackRecycler.setHasFixedSize(true);
        imageBackRecycler.setAdapter(backgroundAdapter);
        imageBackRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new BackgroundSelectListener()));
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new ColorSelectListener()));
    }

    /**
     * Progress is recorded on every change, but blurring runs only when the thumb is released, so
     * a drag blurs once.
     */
    class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            blurRadius = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * With a base image, a radius of 0 to 2 shows it unblurred; anything above 25 is clamped
         * to 25 and stays clamped in blurRadius for later blurs by the background picker, rotation
         * and photo loading.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // currentBitmap stays unblurred (blur works on a copy) and turned as the user turned
            // it, a stock background too.
            Bitmap b = currentBitmap;
            if (b != null) {
                if (blurRadius <= 2) {
                    photoView.setImageBitmap(b);
                } else {
                    if (blurRadius > 25) {
                        blurRadius = 25;
                    }
                    photoView.setImageBitmap(blur(b, blurRadius));

                }
            }
        }
    }

    /**
     * Adds the tapped sticker from the array matching selectedTab; the grid's position indexes the
     * same array ResourceTabListener gave the adapter. A selectedTab outside 0 to 4 adds nothing.
     */
    class GalleryItemListener implements AdapterView.OnItemClickListener {
        @Override
        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The sticker list closes first so the new sticker is visible straight away.
            stickerListLayout.setVisibility(View.GONE);
            if (selectedTab == 0) {
                Bitmap img = BitmapFactory.decodeResource(getActivity().getResources(), resources.foodStickers[position]);
                addSticker(img);
            } else if (selectedTab == 1) {
                Bitmap img = BitmapFactory.decodeResource(getActivity().getResources(), resources.loveStickers[position]);
                addSticker(img);
            } else if (selectedTab == 2) {
                Bitmap img = BitmapFactory.decodeResource(getActivity().getResources(), resources.textStickers[position]);
                addSticker(img);
            } else if (selectedTab == 3) {
                Bitmap img = BitmapFactory.decodeResource(getActivity().getResources(), resources.smileStickers[position]);
                addSticker(img);
            } else if (selectedTab == 4) {
                Bitmap img = BitmapFactory.decodeResource(getActivity().getResources(), resources.funStickers[position]);
                addSticker(img);
            }
        }
    }

    /**
     * Stores the tab for GalleryItemListener and swaps the grid to that tab's array; any position
     * past 4 shows food stickers.
     */
    class ResourceTabListener implements RecyclerItemClickHelper.ItemClickListener {
        @Override
        public void onItemClick(View childView, int position) {
            selectedTab = position;
            switch (position) {
                case 0:
                    galleryAdapter = new GridAdapter(getActivity(), resources.foodStickers);
                    gallery.setAdapter(galleryAdapter);
                    break;
                case 1:
                    galleryAdapter = new GridAdapter(getActivity(), resources.loveStickers);
                    gallery.setAdapter(galleryAdapter);
                    break;
                case 2:
                    galleryAdapter = new GridAdapter(getActivity(), resources.textStickers);
                    gallery.setAdapter(galleryAdapter);
                    break;
                case 3:
                    galleryAdapter = new GridAdapter(getActivity(), resources.smileStickers);
                    gallery.setAdapter(galleryAdapter);
                    break;
                case 4:
                    galleryAdapter = new GridAdapter(getActivity(), resources.funStickers);
                    gallery.setAdapter(galleryAdapter);
                    break;
                default:
                    galleryAdapter = new GridAdapter(getActivity(), resources.foodStickers);
                    gallery.setAdapter(galleryAdapter);
            }
        }
    }

    /**
     * setProgress runs before the listener is attached, so setting the initial 25 triggers no
     * blur.
     */
    void setupBlur(View root) {
        blurLayout = (RelativeLayout) root.findViewById(R.id.relativeShowBlurSeekRecycler);
        SeekBar blurSeekBar = (SeekBar) root.findViewById(R.id.seekbarBlur);
        blurSeekBar.setProgress(25);
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekListener());
    }

    /**
     * configureGallery needs gallery assigned, so the grid is found first; the grid starts on food
     * stickers, matching selectedTab 0.
     */
    void setupGallery(View root) {
        gallery = (GridView) root.findViewById(R.id.gridViewGallary);
        configureGallery();
        stickerListLayout = (RelativeLayout) root.findViewById(R.id.relativeImgRecyclerSticker);
        stickerTextRecycler = (RecyclerView) root.findViewById(R.id.my_recycler_stickerText);
        stickerTextRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        stickerTextRecycler.setHasFixedSize(true);
        stickerTextRecycler.setAdapter(stickerTextAdapter);
        stickerTextRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new ResourceTabListener()));
        try {
            galleryAdapter = new GridAdapter(getActivity(), resources.foodStickers);
            gallery.setAdapter(galleryAdapter);
            gallery.setOnItemClickListener(new GalleryItemListener());
        } catch (Exception e) {

        }

    }

    /**
     * Replaces this screen with ShareFragment, given the saved snapshot and its path; savedPath is
     * cleared so the next save starts fresh.
     */
    void showResultFragment(Bitmap b, String path) {

        Fragment f = new ShareFragment(b, path);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in,
                android.R.animator.fade_out);
        ft.replace(R.id.container, f, f.toString());
        ft.commitAllowingStateLoss();
        savedPath = null;
    }

    /**
     * With storage permission, edit mode is switched off and the save task started; without it, a
     * snackbar offers a shortcut to the app's settings page.
     */
    void saveImage(View anchorView) {

        if (StoragePermissions.hasStoragePermission(getActivity())) {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            new SaveImageTask(anchorView).execute();
        } else {
            Snackbar snackbar = Snackbar.make(anchorView, "External storage permission is necessary", Snackbar.LENGTH_LONG)
                    .setAction("Setting", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
            // Red action text and yellow message text; snackbar_text is the message view inside
            // the snackbar's layout.
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Five buttons each set fancyStyle to a fixed index, 0 to 4, before opening the text dialog,
     * so the style applies to the text entered next.
     */
    void setupFancyButtons(View root) {
        fancyTextLayout = (RelativeLayout) root.findViewById(R.id.showFancyTextRelative);
        ImageView large = (ImageView) root.findViewById(R.id.imageFancyButton1);
        ImageView small = (ImageView) root.findViewById(R.id.imageFancyButton2);
        ImageView underline = (ImageView) root
                .findViewById(R.id.imageFancyButton3);
        ImageView normal = (ImageView) root.findViewById(R.id.imageFancyButton4);
        ImageView overline = (ImageView) root.findViewById(R.id.imageFancyButton5);

        large.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fancyStyle = 0;
                showTextDialog(v);
            }
        });

        small.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fancyStyle = 1;
                showTextDialog(v);

            }
        });

        underline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fancyStyle = 2;
                showTextDialog(v);
            }
        });

        normal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fancyStyle = 3;
                showTextDialog(v);

            }
        });

        overline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fancyStyle = 4;
                showTextDialog(v);

            }
        });

    }

    /**
     * Asks for up to ten characters and, on OK, renders them as letter images and adds the result
     * as a sticker. The dialog can't be dismissed by tapping outside, so it ends only through OK
     * or Cancel.
     */
    public void showTextDialog(final View anchor) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        final EditText input = new EditText(getActivity());
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        builder.setMessage("Enter Your Text");
        builder.setTitle("Create Fancy Text");
        builder.setCancelable(false);

        builder.setView(input);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                fancyText = input.getText().toString().trim();
                // Blank or whitespace-only input renders the placeholder "ab" instead.
                if (fancyText == null || fancyText.equalsIgnoreCase("")) {
                    addSticker(renderFancyText("ab"));
                } else {
                    Bitmap bitmap = renderFancyText(fancyText);
                    addSticker(bitmap);
                }

                // Hides the soft keyboard using the tapped button's window token; a null anchor
                // skips this.
                if (anchor != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (anchor != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
                }
                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The root view must be focusable and focused to receive key events. Back closes the first
     * visible panel (stickers, background, blur, then fancy text) and only with none open returns
     * to HomeFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-up handles each press once, and returning true stops the
                // activity's own back handling.
                if (event.getAction() == KeyEvent.ACTION_UP

                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (stickerListLayout.getVisibility() == View.VISIBLE) {
                        stickerListLayout.setVisibility(View.GONE);
                        return true;
                    } else if (backgroundLayout.getVisibility() == View.VISIBLE) {
                        backgroundLayout.setVisibility(View.GONE);
                        return true;
                    } else if (blurLayout.getVisibility() == View.VISIBLE) {
                        blurLayout.setVisibility(View.GONE);
                        return true;
                    } else if (fancyTextLayout.getVisibility() == View.VISIBLE) {
                        fancyTextLayout.setVisibility(View.GONE);
                        return true;
                    } else {
                        Fragment f = new HomeFragment();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setCustomAnimations(android.R.animator.fade_in,
                                android.R.animator.fade_out);
                        ft.replace(R.id.container, f, f.toString());
                        ft.commitAllowingStateLoss();
                        return true;
                    }
                }
                return false;
            }
        });
    }

}
