/*
 * Builds a photo editor screen that loads the picture at ImagePaths.imagePath, fits it to the
 * display and stacks five progressively smaller blurred copies behind a centered sharp copy to
 * form a cascade. onCreate prepares adapters and resource arrays first. onCreateView then runs
 * initViews before the panel setups, which rely on the views and sizes it fills in. A bottom menu
 * toggles panels for frames and colors, picking a new image, fancy text, blur and cascade sliders,
 * stickers and a filter dialog, and a frame pick starts a BlendTask that multiply-blends an
 * overlay into frameView. Saving draws topSizeLayout into a PNG and hands it to ShareFragment.
 */
package app.forest.photocollagepipcascadeeffecteditor.filter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import app.forest.photocollagepipcascadeeffecteditor.AdUnitIds;
import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.adapter.ColorAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.GridAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.ScaledThumbnailAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.StickerAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.TextIconAdapter;
import app.forest.photocollagepipcascadeeffecteditor.textimage.FilterDialog;
import app.forest.photocollagepipcascadeeffecteditor.textimage.HomeFragment;
import app.forest.photocollagepipcascadeeffecteditor.textimage.ShareFragment;
import app.forest.photocollagepipcascadeeffecteditor.textimage.TextImageDialog;
import app.forest.photocollagepipcascadeeffecteditor.sticker.StickerView;
import app.forest.photocollagepipcascadeeffecteditor.h.BitmapCallback;
import app.forest.photocollagepipcascadeeffecteditor.h.DragTouchListener;
import app.forest.photocollagepipcascadeeffecteditor.h.ImagePaths;
import app.forest.photocollagepipcascadeeffecteditor.h.LetterBitmapLoader;
import app.forest.photocollagepipcascadeeffecteditor.h.RecyclerItemClickHelper;
import app.forest.photocollagepipcascadeeffecteditor.h.StickerResources;
import app.forest.photocollagepipcascadeeffecteditor.h.StoragePermissions;

@SuppressLint("WrongConstant")
public class CascadeEditorFragment extends Fragment {

    @SuppressLint("ResourceType")
    final int blurStartLevel = 1;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 3;
    final int modeNone = 0;
    /**
     * Request code for the gallery pick; onActivityResult only acts on this value.
     */
    private final int pickRequestCode = 6;
    /**
     * Overlay frame drawables. onCreate fills it with 30 entries, and frameIndex and
     * selectedFrameIndex index into it.
     */
    public Integer[] frameResIds = {};
    /**
     * When true, a picked image becomes a sticker through TextImageDialog instead of replacing the
     * main photo. This class only ever sets it to true, from the Text Collage menu item.
     */
    boolean squareMode;
    RelativeLayout imageSizeLayout;
    GridAdapter galleryAdapter;
    /**
     * Holds the most recent blend so that a new frame, blur or photo change can cancel it before
     * starting another.
     */
    BlendTask blendTask;
    TextIconAdapter menuAdapter;
    StickerAdapter stickerAdapter;
    ScaledThumbnailAdapter frameAdapter;
    ColorAdapter colorAdapter;
    /**
     * Starts as the fitted photo's width in initViews and is reduced once per cascade layer. It
     * ends as the width given to the photo, its layout and the frame view, and BlendTask scales
     * its result to it.
     */
    int imageWidth;
    RelativeLayout stickerLayout;
    /**
     * The sticker whose edit handles are shown; setSelectedSticker keeps at most one in edit mode.
     */
    public StickerView selectedSticker;
    /**
     * The fitted, unblurred photo. Blur and blend steps start from it, and loadImageFromPath
     * replaces it.
     */
    Bitmap sourceBitmap = null;
    RelativeLayout topSizeLayout;
    /**
     * Path of the last saved PNG. SaveImageTask sets it on its worker thread, and it is cleared
     * after ShareFragment is opened.
     */
    String savedPath;
    /**
     * Only cleared in this class, when the Text Collage item is chosen.
     */
    ArrayList<Bitmap> undoStack = new ArrayList<>();
    Animation rightOutAnim, slideUpAnim;
    RelativeLayout backgroundLayout;
    RelativeLayout fancyTextLayout;
    /**
     * Height counterpart of imageWidth: reduced by the height step per layer, ending as the photo
     * box's height.
     */
    int imageHeight;
    /**
     * Current blur radius from the blur bar. It starts at 25 to match the blur applied in
     * initViews, and is clamped to 25 when the bar is released.
     */
    int blurProgress = 25;
    /**
     * Index into frameResIds used as the blur source when useResourceFrame is true.
     */
    int selectedFrameIndex;
    RelativeLayout blurLayout;
    public Integer[] iconResIds = {};
    StickerResources stickerSource;
    /**
     * When true, the blur bar blurs frameResIds[selectedFrameIndex] instead of sourceBitmap;
     * loadImageFromPath sets it to false.
     */
    boolean useResourceFrame;
    /**
     * Set once a frame is picked. After that, blur changes and new photos rerun the blend with
     * frameResIds[frameIndex].
     */
    boolean cascadeEnabled = false;
    /**
     * Last value of the cascade bar, read on release to decide how many cascade layers are
     * visible.
     */
    int cascadeLevel;
    String fancyText;
    /**
     * Letter style passed to LetterBitmapLoader, set by the five fancy buttons before the text
     * dialog opens.
     */
    private int fancyStyle = 0;
    RelativeLayout casLayout;
    /**
     * Stickers in the order they were added or brought to front, so the last element is the
     * topmost.
     */
    public ArrayList<View> stickerViews;
    private ImageView frameView;
    private GridView galleryGrid;
    private int columnWidth;
    /**
     * The bitmap shown in every cascade layer, blurred or, at radius 2 or less, the unblurred
     * source. Frame picks blend against it.
     */
    Bitmap blurredBitmap;
    int[] colors;
    /**
     * Cascade layers. Index 0 is the largest and is added to casLayout first, so it is drawn
     * underneath, and each later one is one step smaller.
     */
    ImageView[] cascadeViews = new ImageView[5];
    RelativeLayout imageLayout;
    /**
     * The first fitted photo from initViews; the Effect dialog filters this bitmap.
     */
    Bitmap baseBitmap = null;
    RecyclerView stickerTextRecycler, imageRecycler;
    ImageView photoImage;
    /**
     * Sticker category from the category strip, 0 to 4 in the order of iconList;
     * GalleryItemListener uses it to pick the array for a tapped cell.
     */
    int currentCategory = 0;
    /**
     * Frame chosen in the frame strip, indexing frameResIds for every later blend.
     */
    int frameIndex;
    RelativeLayout stickerPlace;
    private InterstitialAd interstitialAd;

    public CascadeEditorFragment() {

    }

    // Multiply-blend the base bitmap over the frame
    private Bitmap multiplyBlend(Bitmap frame, Bitmap base) {
        // The base is stretched to the frame's exact size, ignoring aspect ratio, so both line up
        // pixel for pixel. With MULTIPLY each color channel and the alpha are products of both
        // layers. White frame areas therefore show the base unchanged, dark areas darken it, and
        // where the frame is transparent the result stays transparent.
        Bitmap result = null;
        Bitmap resizedBase = Bitmap.createScaledBitmap(base, frame.getWidth(), frame.getHeight(), true);
        result = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // The frame goes down first as the destination, and the second draw, with the MULTIPLY
        // paint, is the source multiplied into it.
        canvasResult.drawBitmap(frame, 0, 0, null);
        canvasResult.drawBitmap(resizedBase, 0, 0, paint);
        paint.setXfermode(null);
        return result;
    }

    // Get Bitmap from resource and combine them
    private Bitmap createFancyText(String str) {
        // The text bitmap starts from the ic_rename drawable, and each character is appended to
        // its right: whitespace as blank_image, other characters through LetterBitmapLoader in the
        // current fancyStyle. Because joinHorizontal takes the height of the appended bitmap, the
        // result ends with the height of the last character's bitmap.
        Bitmap result = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_rename);

        int i = 0;
        while (i < str.length()) {
            try {
                Bitmap alphabet;
                if (Character.isWhitespace(str.charAt(i))) {
                    alphabet = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.blank_image);

                } else {
                    alphabet = LetterBitmapLoader.loadSetLetter(getActivity(), str.charAt(i), fancyStyle);
                }
                result = joinHorizontal(result, alphabet);
                // the index only advances once the letter has been appended
                i++;
            } catch (Exception e) {
            }

        }
        return result;
    }


    /**
     * Each call creates and loads a new interstitial, and the listener shows it as soon as it
     * loads, so the ad appears while or after the save runs. SaveClickListener calls this on every
     * save tap.
     */
    private void setupAds() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(AdUnitIds.fragmentAdUnitId);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                showAd();
            }
        });
    }


    /**
     * Shows the interstitial only if it has finished loading; onAdLoaded is the caller here, so
     * loading has completed by then.
     */
    private void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Lays out the sticker grid as four fixed-width columns with 8dp padding around and between
     * cells. For a 1080px screen at density 3, padding is 24px and each column is (1080 - 24 * 5)
     * / 4 = 240px, since four columns need five gaps. Any failure leaves the grid's XML settings
     * in place.
     */
    private void setupGallery() {
        try {
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    8, getResources().getDisplayMetrics());
            int screenWidth = getScreenWidth();
            int colNum = 4;
            columnWidth = (int) ((screenWidth - padding * (colNum + 1)) / colNum);

            galleryGrid.setNumColumns(colNum);
            galleryGrid.setColumnWidth(columnWidth);
            galleryGrid.setStretchMode(GridView.NO_STRETCH);
            galleryGrid.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
            galleryGrid.setHorizontalSpacing((int) padding);
            galleryGrid.setVerticalSpacing((int) padding);
        } catch (Exception e) {

        }

    }

    // Compute Offset in Width
    public int computeStep(int x, Bitmap bitmap) {
        // Step by which each cascade layer narrows: the span from the full width down to half the
        // width plus 100px, divided by x. For a 720px bitmap and x = 4, (720 - (360 + 100)) / 4 =
        // 65. Integer division truncates, and a bitmap 200px wide gives a zero step, a narrower
        // one a negative step.
        int w = bitmap.getWidth();
        return (w - (w / 2 + 100)) / x;
    }

    // Fit Large size Bitmap to screen
    public Bitmap fitToScreen(Bitmap image) {
        // Scales the bitmap to the display's pixel size, keeping its aspect ratio. A bitmap wider
        // than the screen is scaled to screen width; otherwise one taller than the screen is
        // scaled to screen height; otherwise it is enlarged to screen width. On a 1080x1920
        // screen, 4000x3000 becomes 1080x810, 800x3000 becomes 512x1920, and 720x720 becomes
        // 1080x1080. Scaling uses no filtering.
        Bitmap result = null;
        DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        float bmpWidth = image.getWidth();
        float bmpHeight = image.getHeight();
        float ratio = bmpWidth / bmpHeight;
        float opRatio = bmpHeight / bmpWidth;
        if (bmpWidth > width) {
            height = (int) (width * opRatio);
        } else if (bmpHeight > height) {
            width = (int) (height * ratio);
        } else {
            height = (int) (width * opRatio);
        }
        result = Bitmap.createScaledBitmap(image, width, height, false);
        return result;
    }

    // Blur Bitmap
    @SuppressLint("NewApi")
    public Bitmap blurBitmap(Bitmap bmp, float radius) {
        Bitmap out = null;
        if (bmp != null) {
            // A null input returns null. If RenderScript fails, the copy is returned without
            // blur. A mutable copy: createBitmap would hand back an immutable bitmap itself (a
            // photo already at the screen's width), and the blur would then overwrite it.
            out = bmp.copy(Bitmap.Config.ARGB_8888, true);
            try {
                RenderScript rs = RenderScript.create(getActivity());
                Allocation inAlloc = Allocation.createFromBitmap(rs, bmp);
                Allocation outAlloc = Allocation.createFromBitmap(rs, out);
                // U8_4 is four unsigned bytes per pixel, the layout of ARGB_8888 bitmaps. The blur
                // reads the input allocation and writes into the copy's allocation, so bmp itself
                // is left as it was.
                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                // ScriptIntrinsicBlur throws for a radius at or below 0 or above 25, which lands
                // in the catch below.
                theIntrinsic.setRadius(radius);
                theIntrinsic.setInput(inAlloc);
                theIntrinsic.forEach(outAlloc);
                outAlloc.copyTo(out);
                // Frees the context with its allocations and script
                rs.destroy();
            } catch (Exception e) {

            }
        }


        return out;
    }

    // Join two Bitmap Horizontally
    public Bitmap joinHorizontal(Bitmap img1, Bitmap img2) {
        // Places img2 directly to the right of img1 on a new canvas whose width is their sum and
        // whose height is img2's. A taller img1 is therefore cut at the bottom, and a shorter one
        // leaves transparent space below it. Joining 100x80 with 60x90 gives 160x90. Any
        // exception, such as a null argument, returns null.
        Bitmap resultBitmap = null;
        try {
            int width = img1.getWidth() + img2.getWidth();
            int height = img2.getHeight();

            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas mCanvas = new Canvas(resultBitmap);
            mCanvas.drawBitmap(img1, 0f, 0f, null);
            mCanvas.drawBitmap(img2, img1.getWidth(), 0f, null);
        } catch (Exception e) {

        }
        return resultBitmap;
    }

    // load proper Exif oriented Bitmap
    public Bitmap loadBitmapWithExif(String path) {
        // Decodes the file at full size as ARGB_8888, then rotates it by the EXIF orientation tag.
        // Returns null if the file cannot be opened or decoded, and the unrotated bitmap if
        // reading the tag or rotating fails.
        Bitmap result = null;
        int orientation;
        try {
            File file = new File(path);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream inputStream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
            inputStream.close();
            result = bitmap;
            try {
                ExifInterface exif = new ExifInterface(path);
                orientation = exif
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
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
                // Only the 90, 180 and 270 rotation tags change the matrix. For any other value,
                // including a missing tag read as 0, the matrix stays identity and the bitmap
                // keeps its orientation. Filtering smooths the rotated pixels.
                result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Compute size of Main Canvas
    public Point computeCanvasSize(Context context, float imageWidth, float imageHeight) {
        // Makes the canvas as wide as the screen with the image's aspect ratio. If that is taller
        // than the screen height minus three action-bar heights, the height is capped and the
        // width narrowed to keep the ratio. With a 1080x1920 screen and a 168px action bar the cap
        // is 1416, so 1080x810 stays 1080x810 and 512x1920 becomes 377x1416. If the theme has no
        // actionBarSize, the result is 0x0.
        final DisplayMetrics displayMetrics = getDisplayMetrics(context);
        final TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        float width = 0f;
        float height = 0f;
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue
                    .complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            float ratio = imageWidth / imageHeight;

            height = displayMetrics.widthPixels / ratio;
            width = displayMetrics.widthPixels;
            if (height > displayMetrics.heightPixels - actionBarHeight * 3) {
                height = displayMetrics.heightPixels - actionBarHeight * 3;
                width = height * ratio;
            }
        }
        return new Point((int) width, (int) height);
    }

    public DisplayMetrics getDisplayMetrics(Context c) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be an AppCompatActivity; any other Context fails this cast.
        Display display = ((AppCompatActivity) c).getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics;
    }

    // Pick Image from Gallery
    public void pickImage() {
        // The chosen image comes back to onActivityResult under pickRequestCode.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, pickRequestCode);

    }

    // open fragment containing result of edited Image
    @SuppressLint("ResourceType")
    void openResultFragment(Bitmap sourceBitmap, String path) {
        // The bitmap and path go to ShareFragment's constructor. commitAllowingStateLoss lets the
        // switch proceed even after the activity has saved its state, which this call, reached
        // from SaveImageTask's onPostExecute, can hit.
        Fragment login = new ShareFragment(sourceBitmap, path);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        ft.replace(R.id.container, login, login.toString());
        ft.commitAllowingStateLoss();

        // Cleared once ShareFragment has the path.
        savedPath = null;
    }

    /**
     * Binds the canvas views, loads and fits the photo, then builds the cascade: five ImageViews,
     * each centered in casLayout and smaller than the one before by the width and height steps.
     * The photo, its layout and the frame view then take the size left after the fifth reduction,
     * so they sit inside the smallest layer. The sticker area is 60px smaller in each direction.
     * Listeners for save, back and photo taps are attached last.
     */
    void initViews(View view) {

        imageSizeLayout = (RelativeLayout) view.findViewById(R.id.imageLayoutSize);
        frameView = (ImageView) view.findViewById(R.id.imageViewDFrameFrame);
        stickerPlace = (RelativeLayout) view.findViewById(R.id.stickerPlace);
        topSizeLayout = (RelativeLayout) view.findViewById(R.id.relativeTopSizeBase);
        imageLayout = (RelativeLayout) view.findViewById(R.id.relativeImageView);
        casLayout = (RelativeLayout) view.findViewById(R.id.relativeTopCas);
        photoImage = (ImageView) view.findViewById(R.id.imageViewPhotoText);
        photoImage.setOnTouchListener(new DragTouchListener());

        // ImagePaths.imagePath must name a readable image; a null bitmap fails at the size read
        // below.
        Bitmap loadedBitmap = loadBitmapWithExif(ImagePaths.imagePath);
        int photoWidth = loadedBitmap.getWidth(), photoHeight = loadedBitmap.getHeight();
        // A photo under 720px on either side is stretched to exactly 720x720, whatever its aspect
        // ratio, so a 500x1000 photo becomes square before fitting.
        if (photoWidth < 720 || photoHeight < 720) {
            loadedBitmap = Bitmap.createScaledBitmap(loadedBitmap, 720, 720, true);
        }
        sourceBitmap = fitToScreen(loadedBitmap);

        // baseBitmap keeps this first fitted photo for the Effect dialog, while sourceBitmap is
        // replaced when a new photo is loaded.
        baseBitmap = sourceBitmap;

        // Radius 25 matches the starting blurProgress and the blur bar's starting position.
        blurredBitmap = blurBitmap(sourceBitmap, 25);

        Point result = computeCanvasSize(getActivity(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
        topSizeLayout.getLayoutParams().width = result.x;
        topSizeLayout.getLayoutParams().height = result.y;
        photoImage.setImageBitmap(sourceBitmap);

        // The steps use a divisor of 4 while five layers are built. For a fitted 1080x810 photo,
        // step = (1080 - 640) / 4 = 110 and stepH = (810 - 505) / 4 = 76. The layers are then
        // 1080x810, 970x734, 860x658, 750x582 and 640x506, and the photo gets 530x430.
        int step = computeStep(4, sourceBitmap);
        int stepH = computeStepHeight(4, sourceBitmap);

        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        for (int i = 0; i < 5; i++) {
            cascadeViews[i] = new ImageView(getActivity());
            cascadeViews[i].setId(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            cascadeViews[i].setLayoutParams(params);
            cascadeViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Every layer shows the same blurred bitmap, and FIT_CENTER scales it into each
            // smaller box.
            cascadeViews[i].setImageBitmap(blurredBitmap);
            casLayout.addView(cascadeViews[i]);

            imageHeight = imageHeight - stepH;
            imageWidth = imageWidth - step;
        }

        photoImage.getLayoutParams().height = imageHeight;
        photoImage.getLayoutParams().width = imageWidth;

        imageLayout.getLayoutParams().height = imageHeight;
        imageLayout.getLayoutParams().width = imageWidth;

        frameView.getLayoutParams().height = imageHeight;
        frameView.getLayoutParams().width = imageWidth;

        // The sticker area is kept 60px inside the photo box in both directions.
        imageSizeLayout.getLayoutParams().width = imageWidth - 60;
        imageSizeLayout.getLayoutParams().height = imageHeight - 60;

        ImageView saveImage;
        saveImage = (ImageView) view.findViewById(R.id.imageSaveBase);
        saveImage.setOnClickListener(new SaveClickListener());

        photoImage.setOnClickListener(new EditCancelListener());

        ImageView backImage;
        backImage = (ImageView) view.findViewById(R.id.imageBackBase);
        backImage.setOnClickListener(new BackClickListener());

    }

    // Set Selected Sticker
    public void setSelectedSticker(StickerView selectedSticker) {
        // Turns edit mode off on the previous sticker and on for the new one, so at most one shows
        // handles. The argument must not be null.
        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }
        this.selectedSticker = selectedSticker;
        this.selectedSticker.setInEdit(true);
    }

    // Compute Step in Height
    public int computeStepHeight(int x, Bitmap bitmap) {
        // Same rule as computeStep, applied to the height: for an 810px bitmap and x = 4, (810 -
        // (405 + 100)) / 4 = 76.
        int h = bitmap.getHeight();
        return (h - (h / 2 + 100)) / x;
    }

    // Request Storage Permission
    void requestStoragePermission() {
        // Below Android 6.0 storage permission is granted at install, so the picker opens
        // directly. Otherwise a granted permission opens it, and both remaining branches request
        // the permission, whose answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pickImage();
        } else if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    permissionRequestCode);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    permissionRequestCode);
        }
    }

    // Add Sticker to Image
    public void addStickerView(Bitmap bitmap) {
        // Creates a StickerView filling stickerPlace, adds it both to the layout and to the end of
        // stickerViews, and selects it so its handles show. The listener keeps stickerViews
        // matching the views when a sticker is deleted, selected or brought to front.
        final StickerView stickerView = new StickerView(getActivity());
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerView);
                stickerPlace.removeView(stickerView);
            }

            @Override
            public void onSelect(StickerView view) {
                selectedSticker.setInEdit(false);
                selectedSticker = view;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                int pos = stickerViews.indexOf(stickerView);
                if (pos != stickerViews.size()) {
                    try {
                        // size() is evaluated before remove(pos), so the insert index is the old
                        // last index. That is the end of the shortened list, so the sticker moves
                        // to the end. StickerView has already brought itself to the front of
                        // stickerPlace. An index of -1 throws inside remove, and
                        // the catch absorbs it.
                        stickerViews.add(stickerViews.size() - 1, stickerViews.remove(pos));
                    } catch (Exception e) {
                    }
                }
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        stickerPlace.addView(stickerView, lp);
        stickerViews.add(stickerView);
        setSelectedSticker(stickerView);

        stickerPlace.invalidate();
        selectedSticker.invalidate();
    }

    // Set Bottom Menu
    void setupBottomMenu(View view) {
        // Menu positions follow menuName's order from onCreate (Change Shape, Text Collage, Fancy
        // Text, Adjust Blur, Sticker, Effect), and PanelItemListener acts on those positions.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_Bottom);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(menuAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new PanelItemListener()));

    }

    // Load Image to Editor
    void loadImageFromPath(String path) {
        // A missing file shows "File not found" and an empty one "Image not available", with one
        // Toast reused for both messages. Otherwise squareMode decides whether the image becomes a
        // sticker or the new main photo.
        File imgFile = new File(path);

        Toast toast = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);

        if (!imgFile.exists()) {
            toast.show();
        } else if (imgFile.length() == 0) {
            toast.setText("Image not available");
            toast.show();
        } else {
            if (squareMode) {
                // In square mode the path is left for TextImageDialog in
                // ImagePaths.squareImagePath, and the bitmap the dialog returns is added as a
                // sticker.
                ImagePaths.squareImagePath = null;
                ImagePaths.squareImagePath = path;

                TextImageDialog dialog = new TextImageDialog();
                dialog.callback = new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        addStickerView(bitmap);
                    }
                };
                dialog.show(getFragmentManager(), "square");
            } else {
                // Replacing the photo: useResourceFrame is cleared so the blur bar works on this
                // photo, and the canvas size is recomputed. The cascade layers and the photo view
                // keep the sizes set in initViews.
                useResourceFrame = false;
                ImagePaths.imagePath = null;
                ImagePaths.imagePath = path;
                sourceBitmap = fitToScreen(loadBitmapWithExif(path));
                Point result = computeCanvasSize(getActivity(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
                topSizeLayout.getLayoutParams().width = result.x;
                topSizeLayout.getLayoutParams().height = result.y;
                photoImage.setImageResource(0);
                photoImage.setBackgroundColor(Color.TRANSPARENT);
                photoImage.setImageBitmap(sourceBitmap);


                // Once a frame has been picked, the running blend is cancelled and redone with the
                // new unblurred photo and the frame at frameIndex.
                if (cascadeEnabled) {
                    try {
                        if (blendTask != null) {
                            blendTask.cancel(true);
                        }

                        Bitmap frame = BitmapFactory.decodeResource(getActivity().getResources(),
                                frameResIds[frameIndex]);
                        blendTask = new BlendTask(frame, sourceBitmap);
                        blendTask.execute();
                    } catch (Exception e) {
                    }
                }
                // The new photo is blurred at the current blurProgress and shown in all five
                // layers.
                blurredBitmap = blurBitmap(sourceBitmap, blurProgress);
                for (ImageView v : cascadeViews) {
                    v.setImageBitmap(blurredBitmap);
                }
                topSizeLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    // Open Application settings
    public void openAppSettings() {
        // Opens this app's system settings page, where the user can grant the denied permission.
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    // Set Background Panel
    void setupBackgroundPanel(View view) {
        // Sets up two horizontal strips inside backgroundLayout. The color strip tints
        // imageLayout's background through ColorPickListener, and the overlay frame strip starts a
        // blend through FramePickListener.
        backgroundLayout = (RelativeLayout) view.findViewById(R.id.relativeShowBackgroundRecycler);

        RecyclerView colorRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_color_back);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setAdapter(colorAdapter);

        imageRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_image_back);
        imageRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setAdapter(frameAdapter);


        imageRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new FramePickListener()));
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new ColorPickListener()));
    }

    // Get screen width
    public int getScreenWidth() {
        // Display.getSize is tried first. The older getWidth and getHeight serve when that method
        // is missing at runtime, which raises NoSuchMethodError rather than an exception. Only the
        // width is returned.
        Display display = ((WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();
        try {
            display.getSize(size);
        } catch (NoSuchMethodError e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x;
    }

    // Set Sticker Panel
    void setupStickerPanel(View view) {
        // galleryGrid must be bound before setupGallery lays it out. The grid starts with food
        // stickers, matching currentCategory 0, and the category strip swaps its adapter.
        galleryGrid = (GridView) view.findViewById(R.id.gridViewGallary);
        setupGallery();

        stickerLayout = (RelativeLayout) view.findViewById(R.id.relativeImgRecyclerSticker);

        stickerTextRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_stickerText);
        stickerTextRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        stickerTextRecycler.setHasFixedSize(true);
        stickerTextRecycler.setAdapter(stickerAdapter);

        stickerTextRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new StickerCategoryListener()));

        try {
            galleryAdapter = new GridAdapter(getActivity(), stickerSource.foodStickers);
            galleryGrid.setAdapter(galleryAdapter);
            galleryGrid.setOnItemClickListener(new GalleryItemListener());

        } catch (Exception e) {

        }
    }

    // Set Blur Panel
    void setupBlurPanel(View view) {
        // The blur bar redoes the blur and any frame blend when released, and the cascade bar sets
        // how many layers show.
        blurLayout = (RelativeLayout) view.findViewById(R.id.relativeShowBlurSeekRecycler);
        SeekBar blurSeekBar = (SeekBar) view.findViewById(R.id.seekbarBlur);
        SeekBar cascadeSeekBar = (SeekBar) view.findViewById(R.id.seekbarCascade);

        // The listener is attached first, so setting the progress also sets cascadeLevel to the 4
        // the bar shows.
        cascadeSeekBar.setOnSeekBarChangeListener(new CascadeSeekListener());
        cascadeSeekBar.setProgress(4);

        // Set before the listener is attached, so no blur runs at startup; blurProgress already
        // holds the same 25.
        blurSeekBar.setProgress(25);

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                blurProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The blur source is the photo, or the resource frame at selectedFrameIndex when
                // useResourceFrame is set. A value of 2 or less shows the source unblurred in
                // every layer, and higher values are blurred at up to radius 25. In both cases a
                // picked frame is blended again with the new bitmap.
                Bitmap temp = sourceBitmap;
                if (useResourceFrame) {
                    temp = BitmapFactory.decodeResource(getActivity().getResources(), frameResIds[selectedFrameIndex]);
                }
                if (temp != null) {
                    if (blurProgress <= 2) {
                        Log.d("Avery", "Blur in blurBitmap!=null ");
                        blurredBitmap = temp;
                        for (ImageView v : cascadeViews) {
                            v.setImageBitmap(temp);
                        }
                        if (cascadeEnabled) {
                            Log.d("Avery", "Blur in checkFrameClick ");
                            try {
                                if (blendTask != null) {
                                    blendTask.cancel(true);
                                }

                                Bitmap frame = BitmapFactory.decodeResource(getActivity().getResources(),
                                        frameResIds[frameIndex]);

                                blendTask = new BlendTask(frame, temp);
                                blendTask.execute();
                            } catch (Exception e) {
                            }
                        }


                    } else {
                        // Radius up to 25 of blur filter is supported
                        if (blurProgress > 25) {
                            // Writing the cap back keeps blurProgress at 25 while the bar still
                            // shows the larger value, so a release at 40 blurs at 25.
                            blurProgress = 25;
                        }
                        Log.d("Avery", "Blur 25 ");
                        Bitmap blurredImage = blurBitmap(temp, blurProgress);
                        blurredBitmap = blurredImage;
                        for (ImageView v : cascadeViews) {
                            v.setImageBitmap(blurredImage);
                        }

                        if (cascadeEnabled) {
                            try {
                                if (blendTask != null) {
                                    blendTask.cancel(true);
                                }

                                Bitmap frame = BitmapFactory.decodeResource(getActivity().getResources(),
                                        frameResIds[frameIndex]);

                                blendTask = new BlendTask(frame, blurredImage);
                                blendTask.execute();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });
    }

    // Set Fancy Text Panel
    void setupFancyPanel(View view) {
        // The five buttons differ only in the style number, 0 to 4, that they store in fancyStyle
        // before opening the text dialog. createFancyText reads it when the dialog is confirmed.
        fancyTextLayout = (RelativeLayout) view.findViewById(R.id.showFancyTextRelative);
        ImageView fancyButton1 = (ImageView) view.findViewById(R.id.imageFancyButton1);
        ImageView fancyButton2 = (ImageView) view.findViewById(R.id.imageFancyButton2);
        ImageView fancyButton3 = (ImageView) view.findViewById(R.id.imageFancyButton3);
        ImageView fancyButton4 = (ImageView) view.findViewById(R.id.imageFancyButton4);
        ImageView fancyButton5 = (ImageView) view.findViewById(R.id.imageFancyButton5);

        fancyButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyle = 0;
                showFancyTextDialog(v);
            }
        });
        fancyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyle = 1;
                showFancyTextDialog(v);
            }
        });
        fancyButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyle = 2;
                showFancyTextDialog(v);
            }
        });
        fancyButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyle = 3;
                showFancyTextDialog(v);
            }
        });
        fancyButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyle = 4;
                showFancyTextDialog(v);
            }
        });

    }

    // Save Output Image in storage
    void saveImage(View view) {
        // With storage permission, editing handles are turned off so they are not drawn into the
        // saved picture, and SaveImageTask runs. Without it, a Snackbar offers a Settings action
        // that opens this app's details page, as openAppSettings does.
        if (StoragePermissions.hasStoragePermission(getActivity())) {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            new SaveImageTask(view).execute();
        } else {
            Snackbar snackbar = Snackbar.make(view, "External storage permission is necessary",
                    Snackbar.LENGTH_LONG)
                    .setAction("Setting", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            View snackView = snackbar.getView();
            // snackbar_text is the design library's ID for the Snackbar's message view.
            TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();
        }

    }

    // Show Dialog for creating Fancy Text
    public void showFancyTextDialog(final View view) {
        // Asks for up to ten characters and, on OK, turns the trimmed text into a fancy text
        // bitmap added as a sticker; empty input uses "ab". Both buttons hide the keyboard using
        // the clicked view's window token, and the dialog can only be closed by a button.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final EditText edittext = new EditText(getActivity());
        edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        alert.setMessage("Enter Your Text");
        alert.setTitle("Create Fancy Text");

        alert.setCancelable(false);
        alert.setView(edittext);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                fancyText = edittext.getText().toString().trim();
                if (fancyText == null || fancyText.equalsIgnoreCase("")) {
                    addStickerView(createFancyText("ab"));
                } else {
                    addStickerView(createFancyText(fancyText));
                }

                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                dialog.dismiss();
                dialog.cancel();

            }
        });
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resolves the picked content URI to a file path through the MediaStore DATA column, then
        // loads it. Any failure, such as a null cursor or a missing column, ends in "Please try
        // again....", and a cancelled or empty result says no image was picked.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case pickRequestCode:
                if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver().query(data.getData(),
                                filePathColumn, null, null, null);
                        final String picturePath;
                        try {
                            // The cursor is closed in finally even when reading the row fails.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }

                        loadImageFromPath(picturePath);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds what the view setup needs before the view exists: sticker resources, panel
        // animations, the sticker list, and adapters for the menu, sticker categories, colors and
        // frames. The order of menuName and iconList fixes the positions that PanelItemListener,
        // StickerCategoryListener and GalleryItemListener act on.
        super.onCreate(savedInstanceState);
        stickerSource = new StickerResources();
        rightOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
        slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slider_up);
        stickerViews = new ArrayList<View>();

        ArrayList<String> menuName = new ArrayList<String>();
        ArrayList<String> iconList = new ArrayList<String>();

        menuName.add("Change Shape");
        menuName.add("Text Collage");
        menuName.add("Fancy Text");
        menuName.add("Adjust Blur");
        menuName.add("Sticker");
        menuName.add("Effect");

        iconList.add("Food");
        iconList.add("Love");
        iconList.add("Text");
        iconList.add("Smile");
        iconList.add("Fun");

        // One icon per menu entry, in the same order as menuName.
        iconResIds = new Integer[]{
                R.mipmap.changeshape, R.mipmap.textcollage,
                R.mipmap.fancytext, R.mipmap.adjustblur, R.mipmap.sticker, R.mipmap.imageeffect
        };

        menuAdapter = new TextIconAdapter(iconResIds, menuName, getActivity());

        stickerAdapter = new StickerAdapter(iconList, getActivity());

        colors = getActivity().getResources().getIntArray(R.array.color);
        colorAdapter = new ColorAdapter(getActivity(), colors);

        frameResIds = new Integer[]{
                R.drawable.overlay_frame1, R.drawable.overlay_frame2, R.drawable.overlay_frame3,
                R.drawable.overlay_frame4, R.drawable.overlay_frame5, R.drawable.overlay_frame6,
                R.drawable.overlay_frame7, R.drawable.overlay_frame8, R.drawable.overlay_frame9,
                R.drawable.overlay_frame10, R.drawable.overlay_frame11, R.drawable.overlay_frame12,
                R.drawable.overlay_frame13, R.drawable.overlay_frame14, R.drawable.overlay_frame15,
                R.drawable.overlay_frame16, R.drawable.overlay_frame17, R.drawable.overlay_frame18,
                R.drawable.overlay_frame19, R.drawable.overlay_frame20, R.drawable.overlay_frame21,
                R.drawable.overlay_frame22, R.drawable.overlay_frame23, R.drawable.overlay_frame24,
                R.drawable.overlay_frame25, R.drawable.overlay_frame26, R.drawable.overlay_frame27,
                R.drawable.overlay_frame28, R.drawable.overlay_frame29, R.drawable.overlay_frame30
        };
        frameAdapter = new ScaledThumbnailAdapter(frameResIds, getActivity(), false);

        galleryAdapter = new GridAdapter(getActivity(), stickerSource.foodStickers);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initViews runs first because it creates the cascade layers, canvas sizes and photo views
        // that the later panel listeners use.
        View view = inflater.inflate(R.layout.cascade_fragment, container, false);

        initViews(view);
        setupBottomMenu(view);
        setupBackgroundPanel(view);
        setupBlurPanel(view);
        setupStickerPanel(view);
        setupFancyPanel(view);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant opens the picker. A denial, or an empty result when the request is interrupted,
        // sends the user to the app settings with a Toast.
        switch (requestCode) {
            case permissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {

                    openAppSettings();

                    Toast.makeText(getActivity(), "Permission is required for app",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive key events. Back closes the first
        // open panel in the order sticker, background, blur, fancy text, and with none open it
        // returns to HomeFragment. Acting on ACTION_UP only handles each press once, and other
        // keys pass on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @SuppressLint("ResourceType")
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (stickerLayout.getVisibility() == View.VISIBLE) {
                        stickerLayout.setVisibility(View.GONE);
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
                        Fragment login = new HomeFragment();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        ft.replace(R.id.container, login, login.toString());
                        ft.commitAllowingStateLoss();
                        return true;
                    }

                } else {
                    return false;
                }

            }
        });
    }


    // Multiply-blends a frame with a base bitmap in the background and shows it in the frame view
    public class BlendTask extends AsyncTask<Void, Void, Bitmap> {
        Bitmap result;
        Bitmap frameBitmap;
        Bitmap baseLayer;

        /**
         * Takes the overlay frame and the layer to multiply into it; the frame sets the blend's
         * size.
         */
        public BlendTask(Bitmap frameBitmap, Bitmap base) {
            this.frameBitmap = frameBitmap;
            this.baseLayer = base;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            result = null;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs multiplyBlend off the main thread; the result has the frame's size.
            result = multiplyBlend(frameBitmap, baseLayer);
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            super.onPostExecute(s);
            // The blend is scaled to imageWidth by imageHeight, the photo's box, so the frame lies
            // over the photo. After cancel(true), AsyncTask calls onCancelled instead of this
            // method, so a superseded blend does not reach frameView.
            Bitmap resizedResult = Bitmap.createScaledBitmap(s, imageWidth, imageHeight, true);
            frameView.setImageBitmap(resizedResult);
        }
    }

    /**
     * Saves the rendered canvas as a PNG under "Text Fun" on external storage and then opens
     * ShareFragment with the saved image, or says that nothing was saved.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Taken before saving; its milliseconds name the file, so saves made at different
         * milliseconds get different names.
         */
        Calendar startTime;
        Snackbar snackbar;
        Bitmap bitmap = null;
        File savedFile = null;
        View anchorView;

        public SaveImageTask(View v) {
            this.anchorView = v;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            snackbar = Snackbar.make(anchorView, "Please wait....", Snackbar.LENGTH_LONG);
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            snackbar.show();
            startTime = Calendar.getInstance();
            // The canvas is drawn here on the main thread, where view drawing must happen, after
            // the sticker handles are hidden; the background step only writes the file. The bitmap
            // takes topSizeLayout's laid-out size.
            bitmap = Bitmap.createBitmap(topSizeLayout.getWidth(), topSizeLayout.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            topSizeLayout.draw(canvas);

        }

        @Override
        protected Bitmap doInBackground(Void... params) {


            // Files go in a "Text Fun" folder at the root of external storage; mkdirs does nothing
            // when it already exists.
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text Fun" + "/");
            folder.mkdirs();
            try {
                savedFile = new File(folder, "image" + startTime.getTimeInMillis() + ".png");

            } catch (Exception e) {
            }
            try (FileOutputStream out = new FileOutputStream(savedFile)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                // Scanned once written, so the gallery indexes the finished picture
                MediaScannerConnection.scanFile(getActivity(), new String[]{
                                savedFile.getPath()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {


                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing saved: onPostExecute says so instead of opening the share screen
                return null;
            }
            // Set on the worker thread and read in onPostExecute, which AsyncTask runs after this
            // method returns.
            savedPath = savedFile.getPath();

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            super.onPostExecute(s);
            if (s == null) {
                Snackbar.make(anchorView, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            openResultFragment(s, savedPath);
            snackbar = Snackbar.make(anchorView, "Image Saved Successfully", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }



    // Shows as many cascade layers as the chosen level
    class CascadeSeekListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Only records the level; layer visibility changes wait until the thumb is released, so
         * the setProgress call in setupBlurPanel changes no layers.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            cascadeLevel = progress;

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Level n shows layers 0 to n for n from 1 to 4, and any other level, such as 0,
            // leaves only the largest layer 0. Hidden layers use INVISIBLE, so they keep their
            // place in casLayout.
            if (cascadeLevel == 1) {
                cascadeViews[4].setVisibility(View.INVISIBLE);
                cascadeViews[3].setVisibility(View.INVISIBLE);
                cascadeViews[2].setVisibility(View.INVISIBLE);
                cascadeViews[1].setVisibility(View.VISIBLE);
                cascadeViews[0].setVisibility(View.VISIBLE);
            } else if (cascadeLevel == 2) {
                cascadeViews[4].setVisibility(View.INVISIBLE);
                cascadeViews[3].setVisibility(View.INVISIBLE);
                cascadeViews[2].setVisibility(View.VISIBLE);
                cascadeViews[1].setVisibility(View.VISIBLE);
                cascadeViews[0].setVisibility(View.VISIBLE);
            } else if (cascadeLevel == 3) {
                cascadeViews[4].setVisibility(View.INVISIBLE);
                cascadeViews[3].setVisibility(View.VISIBLE);
                cascadeViews[2].setVisibility(View.VISIBLE);
                cascadeViews[1].setVisibility(View.VISIBLE);
                cascadeViews[0].setVisibility(View.VISIBLE);
            } else if (cascadeLevel == 4) {
                cascadeViews[4].setVisibility(View.VISIBLE);
                cascadeViews[3].setVisibility(View.VISIBLE);
                cascadeViews[2].setVisibility(View.VISIBLE);
                cascadeViews[1].setVisibility(View.VISIBLE);
                cascadeViews[0].setVisibility(View.VISIBLE);
            } else {
                cascadeViews[4].setVisibility(View.INVISIBLE);
                cascadeViews[3].setVisibility(View.INVISIBLE);
                cascadeViews[2].setVisibility(View.INVISIBLE);
                cascadeViews[1].setVisibility(View.INVISIBLE);
                cascadeViews[0].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the tapped position for GalleryItemListener and swaps the grid's adapter to that
     * category's array. Positions 0 to 4 follow iconList (food, love, text, smile, fun), and any
     * other position shows food.
     */
    class StickerCategoryListener implements RecyclerItemClickHelper.ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            currentCategory = position;
            switch (position) {
                case 0:
                    galleryAdapter = new GridAdapter(getActivity(), stickerSource.foodStickers);
                    galleryGrid.setAdapter(galleryAdapter);
                    break;
                case 1:
                    galleryAdapter = new GridAdapter(getActivity(), stickerSource.loveStickers);
                    galleryGrid.setAdapter(galleryAdapter);
                    break;
                case 2:
                    galleryAdapter = new GridAdapter(getActivity(), stickerSource.textStickers);
                    galleryGrid.setAdapter(galleryAdapter);
                    break;
                case 3:
                    galleryAdapter = new GridAdapter(getActivity(), stickerSource.smileStickers);
                    galleryGrid.setAdapter(galleryAdapter);
                    break;
                case 4:
                    galleryAdapter = new GridAdapter(getActivity(), stickerSource.funStickers);
                    galleryGrid.setAdapter(galleryAdapter);
                    break;
                default:
                    galleryAdapter = new GridAdapter(getActivity(), stickerSource.foodStickers);
                    galleryGrid.setAdapter(galleryAdapter);
                    break;
            }
        }
    }

    /**
     * Tints the area behind the photo with the color array entry at the tapped position, the array
     * loaded in onCreate.
     */
    class ColorPickListener implements RecyclerItemClickHelper.ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            imageLayout.setBackgroundColor(colors[position]);
        }
    }


    /**
     * Starts loading an interstitial on each tap, then saves; the ad shows when it has loaded,
     * independent of the save.
     */
    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setupAds();

            saveImage(v);
        }
    }

    /**
     * Returns to HomeFragment the same way as the back key does when no panel is open.
     */
    class BackClickListener implements View.OnClickListener {
        @SuppressLint("ResourceType")
        @Override
        public void onClick(View v) {
            Fragment login = new HomeFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.replace(R.id.container, login, login.toString());
            ft.commitAllowingStateLoss();

        }
    }

    /**
     * Remembers the frame and sets cascadeEnabled so later blur changes and new photos redo the
     * blend. The earlier blend is cancelled, and the frame is blended with the current
     * blurredBitmap; decoding or starting errors are absorbed.
     */
    class FramePickListener implements RecyclerItemClickHelper.ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {

            frameIndex = position;
            cascadeEnabled = true;

            try {
                if (blendTask != null) {
                    blendTask.cancel(true);
                }
                Bitmap frame = BitmapFactory.decodeResource(getActivity().getResources(),
                        frameResIds[position]);
                Bitmap sourceBitmap = blurredBitmap;
                blendTask = new BlendTask(frame, sourceBitmap);
                blendTask.execute();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Tapping the photo turns off edit mode on the selected sticker.
     */
    class EditCancelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
        }
    }

    /**
     * Closes the sticker panel and adds, as a new sticker, the tapped cell's drawable from the
     * array of currentCategory. For a category outside 0 to 4 nothing is added.
     */
    class GalleryItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            stickerLayout.setVisibility(View.GONE);

            if (currentCategory == 0) {
                addStickerView(BitmapFactory.decodeResource(getActivity().getResources(), stickerSource.foodStickers[i]));
            } else if (currentCategory == 1) {
                addStickerView(BitmapFactory.decodeResource(getActivity().getResources(), stickerSource.loveStickers[i]));
            } else if (currentCategory == 2) {
                addStickerView(BitmapFactory.decodeResource(getActivity().getResources(), stickerSource.textStickers[i]));
            } else if (currentCategory == 3) {
                addStickerView(BitmapFactory.decodeResource(getActivity().getResources(), stickerSource.smileStickers[i]));
            } else if (currentCategory == 4) {
                addStickerView(BitmapFactory.decodeResource(getActivity().getResources(), stickerSource.funStickers[i]));
            }

        }
    }

    /**
     * Each menu position opens its panel and closes the others. The toggling panels slide up when
     * shown, and the background, sticker and fancy text panels animate out when hidden.
     */
    class PanelItemListener implements RecyclerItemClickHelper.ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            switch (position) {
                case 0:
                    stickerLayout.setVisibility(View.GONE);
                    blurLayout.setVisibility(View.GONE);
                    fancyTextLayout.setVisibility(View.GONE);
                    if (backgroundLayout.getVisibility() == View.VISIBLE) {
                        backgroundLayout.startAnimation(rightOutAnim);
                        backgroundLayout.setVisibility(View.GONE);
                    } else {
                        backgroundLayout.startAnimation(slideUpAnim);
                        backgroundLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    stickerLayout.setVisibility(View.GONE);
                    fancyTextLayout.setVisibility(View.GONE);
                    // Text Collage sets squareMode so the next picked image goes to
                    // TextImageDialog, and requestStoragePermission opens the picker at once or
                    // after the permission prompt.
                    squareMode = true;

                    undoStack.clear();
                    requestStoragePermission();

                    blurLayout.setVisibility(View.GONE);
                    backgroundLayout.setVisibility(View.GONE);
                    undoStack.clear();
                    break;

                case 3:
                    stickerLayout.setVisibility(View.GONE);
                    fancyTextLayout.setVisibility(View.GONE);
                    if (blurLayout.getVisibility() == View.VISIBLE) {
                        blurLayout.setVisibility(View.GONE);
                    } else {
                        blurLayout.startAnimation(slideUpAnim);
                        blurLayout.setVisibility(View.VISIBLE);
                    }
                    backgroundLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    if (stickerLayout.getVisibility() == View.VISIBLE) {
                        stickerLayout.startAnimation(rightOutAnim);
                        stickerLayout.setVisibility(View.GONE);
                    } else {
                        stickerLayout.startAnimation(slideUpAnim);
                        stickerLayout.setVisibility(View.VISIBLE);
                    }
                    blurLayout.setVisibility(View.GONE);
                    backgroundLayout.setVisibility(View.GONE);
                    fancyTextLayout.setVisibility(View.GONE);
                    break;

                case 2:
                    stickerLayout.setVisibility(View.GONE);
                    blurLayout.setVisibility(View.GONE);
                    backgroundLayout.setVisibility(View.GONE);
                    if (fancyTextLayout.getVisibility() == View.VISIBLE) {
                        fancyTextLayout.startAnimation(rightOutAnim);
                        fancyTextLayout.setVisibility(View.GONE);
                    } else {
                        fancyTextLayout.startAnimation(slideUpAnim);
                        fancyTextLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case 5:
                    stickerLayout.setVisibility(View.GONE);
                    blurLayout.setVisibility(View.GONE);
                    backgroundLayout.setVisibility(View.GONE);
                    fancyTextLayout.setVisibility(View.GONE);

                    // The Effect dialog filters baseBitmap. ResultListener shows the result only
                    // in photoImage, leaving sourceBitmap and the cascade layers as they were.
                    FilterDialog filterDialog = new FilterDialog(baseBitmap);
                    filterDialog.resultListener = new ResultListener();
                    filterDialog.show(getFragmentManager(), "square");

                    break;


            }
        }

        class ResultListener implements BitmapCallback {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                photoImage.setImageBitmap(bitmap);
            }
        }

    }

}
