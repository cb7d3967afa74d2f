/*
 * Composes an edited photo inside an overlay frame, with a blurred frame-and-background blend
 * behind it and stickers layered on top. onCreate fills the resource id arrays and adapters, and
 * onCreateView wires each tool panel through the init methods. A bottom menu toggles the frame,
 * texture, fancy-text and sticker panels or opens the text and filter dialogs. BlendTask
 * multiply-blends a frame with a background off the main thread, stores the result in
 * blendedBitmap and shows it blurred in frameImageView, and the blur seek bar reuses that stored
 * blend. SaveImageTask renders saveLayout on the main thread, writes it as a PNG in the
 * background, then hands the image and path to ShareFragment; the fields pickedBitmap,
 * customBackground, useCustomBackground and the selected indexes decide which background later
 * blends reuse.
 */
package app.forest.photocollagepipcascadeeffecteditor.collage;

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
import android.graphics.drawable.Drawable;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import app.forest.photocollagepipcascadeeffecteditor.AdUnitIds;
import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.adapter.ColorAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.GridAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.ScaledThumbnailAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.StickerAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.TextIconAdapter;
import app.forest.photocollagepipcascadeeffecteditor.h.BitmapCallback;
import app.forest.photocollagepipcascadeeffecteditor.h.DragTouchListener;
import app.forest.photocollagepipcascadeeffecteditor.h.ImagePaths;
import app.forest.photocollagepipcascadeeffecteditor.h.LetterBitmapLoader;
import app.forest.photocollagepipcascadeeffecteditor.h.RecyclerItemClickHelper;
import app.forest.photocollagepipcascadeeffecteditor.h.StickerResources;
import app.forest.photocollagepipcascadeeffecteditor.h.StoragePermissions;
import app.forest.photocollagepipcascadeeffecteditor.sticker.StickerView;
import app.forest.photocollagepipcascadeeffecteditor.textimage.FilterDialog;
import app.forest.photocollagepipcascadeeffecteditor.textimage.ShareFragment;
import app.forest.photocollagepipcascadeeffecteditor.textimage.TextImageDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("WrongConstant")
public class CollageFragment extends Fragment {
    /**
     * Every StickerView added by addSticker, in the order that onBringToFront maintains; a deleted
     * sticker leaves both this list and stickerContainer.
     */
    public ArrayList<View> stickers;
    /**
     * Empty until onCreate replaces it with 30 texture drawables; texture list positions and
     * selectedBackgroundIndex index into it.
     */
    public Integer[] backgroundIds = new Integer[0];
    /**
     * Six menu icons, paired by position with the labels built in onCreate; that order also fixes
     * what each case of the menu switch in initCollageViews means.
     */
    public Integer[] menuIconIds = new Integer[0];
    /**
     * Request code for the combined read and write request made when the view is created, matched
     * in onRequestPermissionsResult.
     */
    public final int storagePermissionCode = 500;
    /**
     * Empty until onCreate fills it with 30 frame drawables; frame list positions and
     * selectedFrameIndex index into it.
     */
    public Integer[] frameIds = new Integer[0];
    /**
     * The single sticker in edit mode, or null before the first sticker is added; menu clicks,
     * touches on the frame and saving all take it out of edit mode first.
     */
    public StickerView selectedSticker;
    ImageView collageImageView;
    /**
     * The user's photo as shown in collageImageView: fitted to the screen, then clamped to the
     * frame's size; FilterDialog receives it and ImageCallback replaces it with the filtered
     * result.
     */
    Bitmap currentBitmap;
    /**
     * Style from 0 to 4, set by the five fancy buttons and passed to LetterBitmapLoader for every
     * non-space character.
     */
    int fancyStyleIndex;
    RecyclerView frameRecycler;
    StickerResources stickerRepository;
    RelativeLayout backgroundPanel;
    final int defaultIndex = 0;
    ColorAdapter colorAdapter;
    ScaledThumbnailAdapter overlayAdapter;
    ImageView frameImageView;
    /**
     * The last unblurred blend produced by BlendTask; the blur seek bar blurs this instead of
     * blending again, and it stays null until the first BlendTask finishes.
     */
    Bitmap blendedBitmap;
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private final int pickRequestCode = 6;
    private GridView galleryGrid;
    private int columnWidth;
    GridAdapter stickerAdapter;
    RecyclerView backgroundRecycler;
    private InterstitialAd interstitialAd;
    /**
     * True after a solid colour is chosen; customBackground then holds that colour and the blur
     * seek bar does nothing.
     */
    boolean useCustomBackground;
    String fancyText;
    Animation slideAnimation;
    /**
     * Gallery image chosen as background, already scaled to the frame in use; a frame change
     * prefers it over the colour and the texture, and choosing a colour or texture clears it.
     */
    Bitmap pickedBitmap;
    /**
     * Photo size after clamping in initMainViews; each dimension is at most the first frame's.
     */
    private int canvasWidth;
    private int canvasHeight;
    int selectedBackgroundIndex;
    int selectedFrameIndex;
    int selectedStickerTab;
    /**
     * Latest seek bar progress; every BlendTask result is blurred with it, and the seek bar
     * release handler caps it at 25.
     */
    int blurRadius;
    /**
     * Path of the last saved PNG, written by SaveImageTask in the background and cleared again by
     * showPreview.
     */
    private String savedPath;
    TextIconAdapter menuAdapter;
    RelativeLayout frameLayout;
    /**
     * The latest blend in flight; frame and texture selections cancel it before starting a new
     * one, so a cancelled task never reaches onPostExecute and cannot overwrite the newer result.
     */
    BlendTask blendTask;
    /**
     * Solid colour background captured from colorLayout and scaled to the frame, used while
     * useCustomBackground is true.
     */
    Bitmap customBackground;
    RelativeLayout framePanel;
    /**
     * Colours read from the colour array resource; the colour list adapter is built from the same
     * array, so a list position indexes this array directly.
     */
    private int[] colorValues;
    StickerAdapter stickerTabAdapter;
    /**
     * The editor starts on frame 0 and texture 0, with no blur, the first sticker tab and fancy
     * style 0.
     */
    public CollageFragment() {

        fancyStyleIndex = 0;
        selectedBackgroundIndex = 0;
        selectedFrameIndex = 0;
        blurRadius = 0;
        savedPath = null;
        selectedStickerTab = 0;

    }

    /**
     * Renders the layout at its current size: its background drawable first, or plain white when
     * it has none, then the layout's own draw. An unmeasured layout has width or height 0, and
     * createBitmap throws for that.
     */
    public static Bitmap captureLayout(RelativeLayout relativeLayout) {
        Bitmap snapshot = Bitmap.createBitmap(relativeLayout.getWidth(), relativeLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        Drawable background = relativeLayout.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        relativeLayout.draw(canvas);
        return snapshot;
    }

    // Draws the second bitmap over the first using a multiply blend.
    private Bitmap multiplyBitmaps(Bitmap base, Bitmap overlay) {
        // The result takes the base's size and the overlay is drawn at the origin unscaled, so
        // every caller scales the overlay to the base's size first.
        Bitmap blended = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blended);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // MULTIPLY multiplies source and destination channels: a white overlay pixel leaves the
        // base unchanged, black gives black, and two mid-grey values of 0.5 give 0.25.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(base, 0.0f, 0.0f, null);
        canvas.drawBitmap(overlay, 0.0f, 0.0f, paint);
        paint.setXfermode(null);

        return blended;
    }

    // Builds a text image by appending one letter bitmap per character.
    private Bitmap buildFancyText(String fancyText) {
        // Starts from the ic_rename image, so the result is that image followed by one piece per
        // character; for "ab" it is three pieces side by side.
        Bitmap textBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_rename);
        int i = 0;
        while (i < fancyText.length()) {
            try {
                // Whitespace becomes the blank_image piece and every other character comes from
                // LetterBitmapLoader in the current fancyStyleIndex. joinBitmaps takes its height
                // from the newly added piece.
                if (Character.isWhitespace(fancyText.charAt(i))) {
                    textBitmap = joinBitmaps(textBitmap, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.blank_image));
                } else {
                    textBitmap = joinBitmaps(textBitmap, LetterBitmapLoader.loadSetLetter(getActivity(), fancyText.charAt(i), fancyStyleIndex));
                }
                i++;
            } catch (Exception ignored) {
            }
        }
        return textBitmap;
    }

    /**
     * Checks the file before decoding; one Toast object carries both failure messages, the text
     * being swapped for an empty file.
     */
    private void loadPickedImage(final String filepath) {
        File file = new File(filepath);
        Toast toast = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);
        if (!file.exists()) {
            toast.show();
        } else if (file.length() == 0) {
            toast.setText("Image not available");
            toast.show();
        } else {
            // Both paths point at the picked file, so the text collage dialog, which reads
            // originalPath, cuts its letters from this image.
            ImagePaths.originalPath = filepath;
            ImagePaths.currentPath = filepath;
            // A picked image replaces any colour background, so a later frame change uses
            // pickedBitmap rather than customBackground.
            useCustomBackground = false;
            customBackground = null;
            pickedBitmap = loadOrientedBitmap(filepath);
            // After the screen fit the image is stretched to the current frame's exact size, which
            // multiplyBitmaps needs because it does not scale.
            pickedBitmap = fitToScreen(pickedBitmap);
            // The current frame is reused, so only the background changes in the displayed blend.
            Bitmap frameBitmap = BitmapFactory.decodeResource(getActivity().getResources(), this.frameIds[selectedFrameIndex]);
            pickedBitmap = Bitmap.createScaledBitmap(this.pickedBitmap, frameBitmap.getWidth(), frameBitmap.getHeight(), false);
            blendTask = new BlendTask(frameBitmap, this.pickedBitmap);
            blendTask.execute();

        }
    }

    /**
     * Each save click creates and loads a new interstitial; it shows itself from onAdLoaded
     * whenever loading completes, independent of the save.
     */
    private void setupAds() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(AdUnitIds.middleAdUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showAd();
            }
        });
    }

    private void showAd() {
        // The ad is shown only when interstitialAd.isLoaded() returns true.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void configureGallery() {
        try {
            // Four columns with 8dp gaps need five gaps across: both edges and three between
            // columns. At density 3 on a 1080px screen the gap is 24px and each column is (1080 -
            // 120) / 4 = 240px.
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics());
            columnWidth = (int) ((getScreenWidth() - (5 * padding)) / 4);
            galleryGrid.setNumColumns(4);
            galleryGrid.setColumnWidth(columnWidth);
            galleryGrid.setStretchMode(GridView.NO_STRETCH);
            galleryGrid.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
            galleryGrid.setHorizontalSpacing((int) padding);
            galleryGrid.setVerticalSpacing((int) padding);
        } catch (Exception ignored) {
        }

    }

    private void requestStoragePermission() {
        // The request code must match the storagePermissionCode branch of onRequestPermissionsResult.
        // That branch reads index 0 as read and index 1 as write, so keep this order.
        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionCode);
    }

    public int getScreenWidth() {
        // Display.getSize is tried first; the NoSuchMethodError branch falls back to the older
        // getWidth and getHeight on platforms without it.
        Display defaultDisplay = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        try {
            defaultDisplay.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = defaultDisplay.getWidth();
            point.y = defaultDisplay.getHeight();
        }
        return point.x;
    }

    /**
     * Scales to the display width, or to a height limit of the display height minus 200px, keeping
     * aspect. For a 2000x1000 image on a 1080-wide screen the first branch gives 1080x540. An
     * image that fits is still scaled to full width: 540x960 on 1080x1920 becomes 1080x1920.
     */
    public Bitmap fitToScreen(Bitmap bitmap) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float displayWidth = displayMetrics.widthPixels;
        // Height budget left for the image after 200 pixels for the surrounding controls.
        float displayHeight = displayMetrics.heightPixels - 200;
        float widthToHeight = bitmapWidth / bitmapHeight;
        float heightToWidth = bitmapHeight / bitmapWidth;
        if (bitmapWidth > displayWidth) {
            displayHeight = displayWidth * heightToWidth;
        } else if (bitmapHeight > displayHeight) {
            displayWidth = displayHeight * widthToHeight;
        } else {
            displayHeight = displayWidth * heightToWidth;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) displayWidth, (int) displayHeight, false);
    }

    @SuppressLint("NewApi")
    public Bitmap blurBitmap(Bitmap bitmap, float blur) {
        Bitmap outBitmap = null;
        if (bitmap != null) {
            outBitmap = Bitmap.createBitmap(bitmap);
            try {
                RenderScript renderScript = RenderScript.create(getActivity());
                Allocation in = Allocation.createFromBitmap(renderScript, bitmap);
                Allocation out = Allocation.createFromBitmap(renderScript, outBitmap);
                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                script.setRadius(blur);
                script.setInput(in);
                script.forEach(out);
                out.copyTo(outBitmap);
                // Frees the context with its allocations and script
                renderScript.destroy();
            } catch (Exception ignored) {
            }
        }

        return outBitmap;
    }

    /**
     * Places right beside left: the width is the sum, the height is right's alone. Joining 100x80
     * with 60x50 gives 160x50 and crops left to its top 50 rows; a taller right leaves transparent
     * rows under left. Any failure returns null.
     */
    public Bitmap joinBitmaps(Bitmap left, Bitmap right) {
        Bitmap joined = null;
        try {
            joined = Bitmap.createBitmap(left.getWidth() + right.getWidth(), right.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(joined);
            canvas.drawBitmap(left, 0.0f, 0.0f, null);
            canvas.drawBitmap(right, left.getWidth(), 0.0f, null);
        } catch (Exception ignored) {
        }
        return joined;
    }

    /**
     * Decodes the whole file at ARGB_8888, then turns it upright from its EXIF orientation. Only
     * the 90, 180 and 270 tags rotate; other values, flips included, leave it as decoded. An EXIF
     * read failure keeps the unrotated image, and a decode failure returns null.
     */
    public Bitmap loadOrientedBitmap(String imagePath) {
        Bitmap bitmap;
        try {
            File file = new File(imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream inputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            try {
                // The default of 0 is ORIENTATION_UNDEFINED, used when the tag is absent, and it
                // matches none of the rotations below.
                int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90.0f);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180.0f);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270.0f);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                // With no rotation the matrix is identity and the bitmap keeps its pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    // Fits the given aspect ratio to the screen width, leaving room for three action bar heights.
    public Point computeCanvasSize(Context context, float photoWidth, float photoHeight) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        TypedValue tv = new TypedValue();
        float canvasWidth = 0.0F, canvasHeight;
        // Without an actionBarSize theme attribute the method returns 0 by 0.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            // On a 1080x1920 display with a 168px action bar, an 800x1000 frame gives ratio 0.8
            // and height 1350, under the 1416 limit, so 1080x1350. An 800x1200 frame gives 1620,
            // which is capped to 1416 with width 1416 x 0.667 = 944.
            float ratio = photoWidth / photoHeight;
            canvasHeight = displayMetrics.widthPixels / ratio;
            canvasWidth = displayMetrics.widthPixels;
            if (canvasHeight > displayMetrics.heightPixels - 3.0f * actionBarHeight) {
                canvasHeight = displayMetrics.heightPixels - 3.0f * actionBarHeight;
                canvasWidth = canvasHeight * ratio;
            }
        } else {
            canvasHeight = 0.0F;
        }
        return new Point((int) canvasWidth, (int) canvasHeight);
    }

    public DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    @SuppressLint("ResourceType")
    void showPreview(Bitmap capturedPhoto, String saveUrl) {
        Fragment shareFragment = new ShareFragment(capturedPhoto, saveUrl);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.container, shareFragment, shareFragment.toString());
        transaction.commitAllowingStateLoss();
        // The path has already been handed to ShareFragment, so clearing it leaves the next save
        // starting from null.
        savedPath = null;
    }

    /**
     * Needs ImagePaths.originalPath set and frameIds and backgroundIds filled by onCreate before
     * the view is built, because both index 0 entries are read here. The background is scaled to
     * the frame's size before blending, since multiplyBitmaps does not scale.
     */
    void initMainViews(View view) {
        colorLayout = (RelativeLayout) view.findViewById(R.id.relativeColor);
        frameLayout = (RelativeLayout) view.findViewById(R.id.relativeFrame);
        frameImageView = (ImageView) view.findViewById(R.id.imageViewDFrameFrame);
        stickerContainer = (RelativeLayout) view.findViewById(R.id.stickerPlaceFrame);
        saveLayout = (RelativeLayout) view.findViewById(R.id.relativeSaveFrame);
        collageImageView = (ImageView) view.findViewById(R.id.imageViewFrame);
        // DragTouchListener lets the user drag the photo within the frame.
        collageImageView.setOnTouchListener(new DragTouchListener());
        // If the original file cannot be decoded, loadOrientedBitmap returns null and fitToScreen
        // throws, so the view is not built.
        currentBitmap = fitToScreen(loadOrientedBitmap(ImagePaths.originalPath));

        Bitmap frameBitmap = BitmapFactory.decodeResource(getActivity().getResources(), this.frameIds[0]);
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(getActivity().getResources(), this.backgroundIds[0]);
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, frameBitmap.getWidth(), frameBitmap.getHeight(), false);
        // The first blend runs asynchronously; frameImageView gets its image only when BlendTask
        // finishes, while the sizing below goes ahead at once.
        blendTask = new BlendTask(frameBitmap, backgroundBitmap);
        blendTask.execute();
        // Width and height are clamped separately, so the aspect can change: a 1080x1350 photo
        // with a 900x1200 frame becomes 900x1200.
        canvasWidth = currentBitmap.getWidth();
        canvasHeight = currentBitmap.getHeight();
        if (canvasWidth > frameBitmap.getWidth()) {
            canvasWidth = frameBitmap.getWidth();
        }
        if (canvasHeight > frameBitmap.getHeight()) {
            canvasHeight = frameBitmap.getHeight();
        }
        currentBitmap = Bitmap.createScaledBitmap(currentBitmap, canvasWidth, canvasHeight, false);
        // Both containers take the frame's aspect ratio fitted to the screen, so the frame and the
        // saved image share the same shape.
        Point canvasSize = computeCanvasSize(getActivity(), frameBitmap.getWidth(), frameBitmap.getHeight());
        saveLayout.getLayoutParams().width = canvasSize.x;
        saveLayout.getLayoutParams().height = canvasSize.y;
        frameLayout.getLayoutParams().width = canvasSize.x;
        frameLayout.getLayoutParams().height = canvasSize.y;
        // The photo view is 100px smaller than the frame bitmap in each dimension.
        collageImageView.getLayoutParams().height = frameBitmap.getHeight() - 100;
        collageImageView.getLayoutParams().width = frameBitmap.getWidth() - 100;
        collageImageView.setImageBitmap(currentBitmap);
        ImageView saveImageView = (ImageView) view.findViewById(R.id.imageSaveCollegeFrame);
        saveImageView.setOnClickListener(new SaveClickListener());
        collageImageView.setOnClickListener(new DeselectClickListener());
        frameImageView.setOnTouchListener(new TouchDeselectListener());
        ImageView backImageView = (ImageView) view.findViewById(R.id.imageBackCollegeFrame);
        backImageView.setOnClickListener(new BackClickListener());
    }

    public void selectSticker(StickerView stickerView) {
        // Keeps at most one sticker in edit mode by clearing the previous one before marking the
        // new one.
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Below API 23, permissions are granted at install, so the picker opens at once.
     * permissionRequestCode is handled in onRequestPermissionsResult.
     */
    void checkStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            pickImage();
        } else if (getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        } else {
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    /**
     * Wraps the bitmap in a StickerView that fills stickerContainer, appends it to stickers and
     * makes it the selected sticker.
     */
    public void addSticker(Bitmap bitmap) {
        StickerView stickerView = new StickerView(getActivity());
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickers.remove(stickerView);
                stickerContainer.removeView(stickerView);
            }

            @Override
            public void onSelect(StickerView view) {
                // selectedSticker is set for any sticker that can call this, because addSticker
                // selects each sticker as it is added.
                selectedSticker.setInEdit(false);
                selectedSticker = view;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Only the stickers list is reordered here; StickerView has already brought itself
                // to the front of the container.
                int currentIndex = stickers.indexOf(stickerView);
                // The add index is evaluated before remove runs, so it equals the list size after
                // removal and the sticker goes to the end. With three stickers and index 0, the
                // index is 2, removal leaves two, and the sticker is appended. A sticker missing
                // from the list gives index -1, whose removal throws and is swallowed.
                if (currentIndex != stickers.size()) {
                    try {
                        stickers.add(stickers.size() - 1, stickers.remove(currentIndex));
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        stickerContainer.invalidate();
        // The list and the container grow together here, which is the pairing onDelete relies on
        // when it removes from both.
        stickerContainer.addView(stickerView, layoutParams);
        stickers.add(stickerView);
        selectSticker(stickerView);
        stickerView.invalidate();
        stickerContainer.invalidate();
        selectedSticker.invalidate();
    }

    /**
     * Wires the colour list and the texture list; the texture list's adapter is replaced with
     * fresh texture thumbnails each time menu item 1 opens the panel.
     */
    void initBackgroundViews(View view) {
        final RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
        backgroundPanel = (RelativeLayout) view.findViewById(R.id.relativeShowBackgroundRecycler);
        RecyclerView colorRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_color_back);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setAdapter(colorAdapter);
        backgroundRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_image_back);
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        backgroundRecycler.setHasFixedSize(true);
        backgroundRecycler.setAdapter(overlayAdapter);
        backgroundRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new BackgroundSelectListener()));
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new ColorSelectListener()));
        ((ImageView) view.findViewById(R.id.imageShowColorCollage1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topLayout.getVisibility() == View.VISIBLE) {
                    topLayout.setVisibility(View.GONE);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        ((ImageView) view.findViewById(R.id.imageShowBackCollage1)).setOnClickListener(new PickImageClickListener());
        SeekBar backgroundIntensitySeekBar = (SeekBar) view.findViewById(R.id.seekBaarBlurCollage1);
        // The seek bar starts at 0 to match the blurRadius set in the constructor.
        backgroundIntensitySeekBar.setProgress(0);
        backgroundIntensitySeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener());
    }

    /**
     * Opens this app's page in the system settings, where a denied permission can be granted by
     * hand.
     */
    public void openAppSettings() {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(settingsIntent);
    }

    /**
     * The five buttons set styles 0 to 4 and then open the text dialog, which reads
     * fancyStyleIndex when OK is pressed.
     */
    void initFancyViews(View view) {
        fancyTextPanel = (RelativeLayout) view.findViewById(R.id.showFancyTextRelative);
        ImageView fancyStyle1 = (ImageView) view.findViewById(R.id.imageFancyButton1);
        ImageView fancyStyle2 = (ImageView) view.findViewById(R.id.imageFancyButton2);
        ImageView fancyStyle3 = (ImageView) view.findViewById(R.id.imageFancyButton3);
        ImageView fancyStyle4 = (ImageView) view.findViewById(R.id.imageFancyButton4);
        ImageView fancyStyle5 = (ImageView) view.findViewById(R.id.imageFancyButton5);
        fancyStyle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyleIndex = 0;
                showFancyTextDialog(v);
            }
        });
        fancyStyle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyleIndex = 1;
                showFancyTextDialog(v);
            }
        });
        fancyStyle3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyleIndex = 2;
                showFancyTextDialog(v);
            }
        });
        fancyStyle4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyleIndex = 3;
                showFancyTextDialog(v);
            }
        });
        fancyStyle5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyleIndex = 4;
                showFancyTextDialog(v);
            }
        });
    }

    public void pickImage() {
        // The chosen image comes back through onActivityResult under pickRequestCode.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickRequestCode);
    }

    /**
     * The frame list starts with the shared overlayAdapter; menu item 0 replaces it with fresh
     * frame thumbnails each time the panel opens.
     */
    void initFrameViews(View view) {
        framePanel = (RelativeLayout) view.findViewById(R.id.relativeShowFrameCollege);
        frameRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_Frame_Show);
        frameRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        frameRecycler.setHasFixedSize(true);
        frameRecycler.setAdapter(overlayAdapter);
        frameRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new RecyclerItemClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    if (blendTask != null) {
                        // A pending blend for the old frame is cancelled so its result cannot
                        // replace the one started below.
                        blendTask.cancel(true);
                    }
                    selectedFrameIndex = position;
                    Bitmap frameBitmap = BitmapFactory.decodeResource(getActivity().getResources(), frameIds[position]);
                    // Background priority for the new frame: the picked image, then the colour
                    // background, then the texture at selectedBackgroundIndex; each is rescaled to
                    // the new frame because frames may differ in size.
                    Bitmap backgroundBitmap = pickedBitmap != null ? Bitmap.createScaledBitmap(pickedBitmap, frameBitmap.getWidth(), frameBitmap.getHeight(), false) :
                            useCustomBackground ? Bitmap.createScaledBitmap(customBackground, frameBitmap.getWidth(), frameBitmap.getHeight(), false) :
                                    Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), backgroundIds[selectedBackgroundIndex]), frameBitmap.getWidth(), frameBitmap.getHeight(), false);
                    blendTask = new BlendTask(frameBitmap, backgroundBitmap);
                    blendTask.execute();
                } catch (Exception ignored) {
                }
            }
        }));
    }

    /**
     * The tab position picks one of five sticker arrays; selectedStickerTab remembers it so a grid
     * click indexes the same array the grid is showing.
     */
    void initStickerViews(View view) {
        galleryGrid = (GridView) view.findViewById(R.id.gridViewGallary);
        configureGallery();
        stickerPanel = (RelativeLayout) view.findViewById(R.id.relativeImgRecyclerSticker);
        RecyclerView stickerTextRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_stickerText);
        stickerTextRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        stickerTextRecycler.setHasFixedSize(true);
        stickerTextRecycler.setAdapter(stickerTabAdapter);
        stickerTextRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new RecyclerItemClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedStickerTab = position;
                // The five tabs follow stickerTabList's order from onCreate: food, love, text,
                // smile, fun; any other position shows food.
                switch (position) {
                    case 0:
                        stickerAdapter = new GridAdapter(getActivity(), stickerRepository.foodStickers);
                        galleryGrid.setAdapter(stickerAdapter);
                        break;
                    case 1:
                        stickerAdapter = new GridAdapter(getActivity(), stickerRepository.loveStickers);
                        galleryGrid.setAdapter(stickerAdapter);
                        break;
                    case 2:
                        stickerAdapter = new GridAdapter(getActivity(), stickerRepository.textStickers);
                        galleryGrid.setAdapter(stickerAdapter);
                        break;
                    case 3:
                        stickerAdapter = new GridAdapter(getActivity(), stickerRepository.smileStickers);
                        galleryGrid.setAdapter(stickerAdapter);
                        break;
                    case 4:
                        stickerAdapter = new GridAdapter(getActivity(), stickerRepository.funStickers);
                        galleryGrid.setAdapter(stickerAdapter);
                        break;
                    default:
                        stickerAdapter = new GridAdapter(getActivity(), stickerRepository.foodStickers);
                        galleryGrid.setAdapter(stickerAdapter);
                        break;
                }
            }
        }));
        try {
            // The grid first shows food stickers, matching the selectedStickerTab of 0 set in the
            // constructor.
            stickerAdapter = new GridAdapter(getActivity(), stickerRepository.foodStickers);
            galleryGrid.setAdapter(stickerAdapter);
            galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The panel closes before the sticker is added, so the new sticker is visible
                    // at once.
                    stickerPanel.setVisibility(View.GONE);
                    if (selectedStickerTab == 0) {
                        addSticker(BitmapFactory.decodeResource(getActivity().getResources(), stickerRepository.foodStickers[position]));
                    } else if (selectedStickerTab == 1) {
                        addSticker(BitmapFactory.decodeResource(getActivity().getResources(), stickerRepository.loveStickers[position]));
                    } else if (selectedStickerTab == 2) {
                        addSticker(BitmapFactory.decodeResource(getActivity().getResources(), stickerRepository.textStickers[position]));
                    } else if (selectedStickerTab == 3) {
                        addSticker(BitmapFactory.decodeResource(getActivity().getResources(), stickerRepository.smileStickers[position]));
                    } else if (selectedStickerTab == 4) {
                        addSticker(BitmapFactory.decodeResource(getActivity().getResources(), stickerRepository.funStickers[position]));
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * True only when both read and write storage are granted; onCreateView asks for both when
     * either is missing.
     */
    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Menu positions follow menuList in onCreate: shape, texture, text collage, fancy text,
     * sticker, effect. Each case hides the other panels, so at most one tool panel stays open.
     */
    void initCollageViews(View view) {
        RecyclerView menuRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_Frame_College);
        menuRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        menuRecycler.setHasFixedSize(true);
        menuRecycler.setAdapter(menuAdapter);
        menuRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new RecyclerItemClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                switch (position) {
                    case 0:
                        // A new frame adapter is built each time because overlayAdapter is shared
                        // with the texture list, which menu item 1 points at textures.
                        overlayAdapter = new ScaledThumbnailAdapter(frameIds, getActivity(), true);
                        frameRecycler.setAdapter(overlayAdapter);
                        if (framePanel.getVisibility() == View.VISIBLE) {
                            framePanel.setVisibility(View.GONE);
                        } else {
                            // The slide animation plays only when a panel opens; closing just
                            // hides it.
                            framePanel.startAnimation(slideAnimation);
                            framePanel.setVisibility(View.VISIBLE);
                        }
                        stickerPanel.setVisibility(View.GONE);
                        fancyTextPanel.setVisibility(View.GONE);
                        backgroundPanel.setVisibility(View.GONE);
                        break;
                    case 1:
                        overlayAdapter = new ScaledThumbnailAdapter(backgroundIds, getActivity(), true);
                        backgroundRecycler.setAdapter(overlayAdapter);
                        framePanel.setVisibility(View.GONE);
                        stickerPanel.setVisibility(View.GONE);
                        fancyTextPanel.setVisibility(View.GONE);
                        if (backgroundPanel.getVisibility() == View.VISIBLE) {
                            backgroundPanel.setVisibility(View.GONE);
                        } else {
                            backgroundPanel.startAnimation(slideAnimation);
                            backgroundPanel.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        framePanel.setVisibility(View.GONE);
                        stickerPanel.setVisibility(View.GONE);
                        fancyTextPanel.setVisibility(View.GONE);
                        backgroundPanel.setVisibility(View.GONE);
                        // The dialog cuts its letters from the photo being edited.
                        ImagePaths.squareImagePath = ImagePaths.originalPath;
                        TextImageDialog textImageDialog = new TextImageDialog();
                        // The dialog's finished bitmap is added as a new sticker.
                        textImageDialog.callback = new StickerCallback();
                        textImageDialog.show(getFragmentManager(), "square");
                        break;
                    case 3:
                        framePanel.setVisibility(View.GONE);
                        stickerPanel.setVisibility(View.GONE);
                        backgroundPanel.setVisibility(View.GONE);
                        if (fancyTextPanel.getVisibility() == View.VISIBLE) {
                            fancyTextPanel.setVisibility(View.GONE);
                        } else {
                            fancyTextPanel.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        fancyTextPanel.setVisibility(View.GONE);
                        framePanel.setVisibility(View.GONE);
                        backgroundPanel.setVisibility(View.GONE);
                        if (stickerPanel.getVisibility() == View.GONE) {
                            stickerPanel.startAnimation(slideAnimation);
                            stickerPanel.setVisibility(View.VISIBLE);
                        } else {
                            stickerPanel.setVisibility(View.GONE);
                        }
                        break;
                    case 5:
                        framePanel.setVisibility(View.GONE);
                        stickerPanel.setVisibility(View.GONE);
                        fancyTextPanel.setVisibility(View.GONE);
                        backgroundPanel.setVisibility(View.GONE);
                        // The filter dialog starts from the photo as it is now, so successive
                        // filters build on each other.
                        FilterDialog photoFilterDialog = new FilterDialog(currentBitmap);
                        photoFilterDialog.resultListener = new ImageCallback();
                        photoFilterDialog.show(getFragmentManager(), "square");
                        break;
                }
            }

            // Replaces both the field and the view, so the next filter, and the photo shown, use
            // the filtered result.
            class ImageCallback implements BitmapCallback {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    currentBitmap = bitmap;
                    collageImageView.setImageBitmap(bitmap);
                }
            }

            class StickerCallback implements BitmapCallback {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    addSticker(bitmap);
                }
            }
        }));
    }

    /**
     * The input is limited to 10 characters, and an empty or whitespace-only entry falls back to
     * "ab". The view passed in is used only for its window token when hiding the keyboard.
     */
    public void showFancyTextDialog(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText editText = new EditText(getActivity());
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        builder.setMessage("Enter Your Text");
        builder.setTitle("Create Fancy Text");
        builder.setCancelable(false);
        builder.setView(editText);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimming makes an entry of only spaces count as empty.
                fancyText = editText.getText().toString().trim();
                if (fancyText != null && !fancyText.equalsIgnoreCase("")) {
                    addSticker(buildFancyText(fancyText));
                } else {
                    addSticker(buildFancyText("ab"));
                }
                if (view != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (view != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Checks permission through StoragePermissions; without it a Snackbar offers a Setting action
     * that opens the same settings screen as openAppSettings.
     */
    void saveCollage(View view) {
        if (StoragePermissions.hasStoragePermission(getActivity())) {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            new SaveImageTask(view).execute();
        } else {
            Snackbar statusSnackbar = Snackbar.make(view, "External storage permission is necessary", Snackbar.LENGTH_LONG)
                    .setAction("Setting", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            startActivity(settingsIntent);
                        }
                    });
            statusSnackbar.setActionTextColor(Color.RED);
            ((TextView) statusSnackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);
            statusSnackbar.show();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case pickRequestCode:
                if (reqCode == pickRequestCode && resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        String[] projection = new String[]{MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver().query(data.getData(), projection, null, null, null);
                        String imagePath;
                        try {
                            // Only the first row of the query is read.
                            cursor.moveToFirst();
                            imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                        } finally {
                            // The cursor is closed whether or not reading the path succeeds.
                            cursor.close();
                        }
                        loadPickedImage(imagePath);
                        return;
                    } catch (Exception e) {
                        Log.d("DEBUG", "Ex  " + e.toString());
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stickers = new ArrayList<>();
        stickerRepository = new StickerResources();
        ArrayList<String> menuList = new ArrayList<>();
        ArrayList<String> stickerTabList = new ArrayList<>();
        menuList.add("Change Shape");
        menuList.add("Set Texture");
        menuList.add("Text Collage");
        menuList.add("Fancy Text");
        menuList.add("Sticker");
        menuList.add("Effect");
        stickerTabList.add("Food");
        stickerTabList.add("Love");
        stickerTabList.add("Text");
        stickerTabList.add("Smile");
        stickerTabList.add("Fun");
        menuIconIds = new Integer[]{R.mipmap.changeshape, R.mipmap.changebackground, R.mipmap.textcollage, R.mipmap.fancytext, R.mipmap.sticker, R.mipmap.imageeffect};
        menuAdapter = new TextIconAdapter(menuIconIds, menuList, getActivity());
        stickerTabAdapter = new StickerAdapter(stickerTabList, getActivity());
        frameIds = new Integer[]{R.drawable.overlay_frame1, R.drawable.overlay_frame2, R.drawable.overlay_frame3, R.drawable.overlay_frame4, R.drawable.overlay_frame5, R.drawable.overlay_frame6, R.drawable.overlay_frame7, R.drawable.overlay_frame8, R.drawable.overlay_frame9, R.drawable.overlay_frame10, R.drawable.overlay_frame11, R.drawable.overlay_frame12, R.drawable.overlay_frame13, R.drawable.overlay_frame14, R.drawable.overlay_frame15, R.drawable.overlay_frame16, R.drawable.overlay_frame17, R.drawable.overlay_frame18, R.drawable.overlay_frame19, R.drawable.overlay_frame20, R.drawable.overlay_frame21, R.drawable.overlay_frame22, R.drawable.overlay_frame23, R.drawable.overlay_frame24, R.drawable.overlay_frame25, R.drawable.overlay_frame26, R.drawable.overlay_frame27, R.drawable.overlay_frame28, R.drawable.overlay_frame29, R.drawable.overlay_frame30};
        backgroundIds = new Integer[]{R.drawable.big_bg1, R.drawable.big_bg2, R.drawable.big_bg3, R.drawable.big_bg4, R.drawable.big_bg5, R.drawable.big_bg6, R.drawable.big_bg7, R.drawable.big_bg8, R.drawable.big_bg9, R.drawable.big_bg10, R.drawable.big_bg11, R.drawable.big_bg12, R.drawable.big_bg13, R.drawable.big_bg14, R.drawable.big_bg15, R.drawable.big_bg16, R.drawable.big_bg17, R.drawable.big_bg18, R.drawable.big_bg19, R.drawable.big_bg20, R.drawable.big_bg21, R.drawable.big_bg22, R.drawable.big_bg23, R.drawable.big_bg24, R.drawable.big_bg25, R.drawable.big_bg26, R.drawable.big_bg27, R.drawable.big_bg28, R.drawable.big_bg29, R.drawable.big_bg30};
        // The shared thumbnail adapter starts with frame images.
        overlayAdapter = new ScaledThumbnailAdapter(this.frameIds, getActivity(), true);
        slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slider_up);
        // The colour values and the colour adapter come from one array, which keeps positions
        // aligned.
        colorValues = getActivity().getResources().getIntArray(R.array.color);
        colorAdapter = new ColorAdapter(getActivity(), colorValues);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collage_pic1, container, false);
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }
        initMainViews(view);
        initCollageViews(view);
        initFancyViews(view);
        initFrameViews(view);
        initStickerViews(view);
        initBackgroundViews(view);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] strings, int[] grantResults) {
        switch (reqCode) {
            // permissionRequestCode comes from checkStoragePermission. Denial sends the user to the
            // app's system settings.
            case permissionRequestCode:
                boolean permissionGranted = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }
                if (permissionGranted) {
                    pickImage();
                    return;
                }
                openAppSettings();
                Toast.makeText(getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();
                return;
            case storagePermissionCode:
                // An empty result array, which the platform gives when the request is interrupted,
                // changes nothing.
                if (grantResults.length > 0) {
                    boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (!readPermission || !writePermission) {
                        openAppSettings();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            @SuppressLint("ResourceType")
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
                    // Returning false for other keys and for key presses lets them reach normal
                    // handling.
                    return false;
                }
                if (framePanel.getVisibility() == View.VISIBLE) {
                    framePanel.setVisibility(View.GONE);
                } else if (stickerPanel.getVisibility() == View.VISIBLE) {
                    stickerPanel.setVisibility(View.GONE);
                } else if (fancyTextPanel.getVisibility() == View.VISIBLE) {
                    fancyTextPanel.setVisibility(View.GONE);
                } else if (backgroundPanel.getVisibility() == View.VISIBLE) {
                    backgroundPanel.setVisibility(View.GONE);
                } else {
                    Fragment imageSourceFragment = new ImagePickFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    transaction.replace(R.id.container, imageSourceFragment, imageSourceFragment.toString());
                    transaction.commitAllowingStateLoss();
                }
                return true;
            }
        });
    }

    /**
     * Holds the sticker views; stickers are added to it and removed from it together with the
     * stickers list.
     */
    RelativeLayout stickerContainer;
    /**
     * Sticker picker panel, assigned in initStickerViews.
     */
    RelativeLayout stickerPanel;
    /**
     * Fancy text panel, assigned in initFancyViews.
     */
    RelativeLayout fancyTextPanel;
    /**
     * Layout painted briefly with a chosen colour so captureLayout can turn it into a bitmap.
     */
    RelativeLayout colorLayout;
    /**
     * The area rendered to the saved PNG, sized from the frame by initMainViews and BlendTask.
     */
    RelativeLayout saveLayout;
    /**
     * Request code for the single read permission asked before picking an image.
     */
    private final int permissionRequestCode = 3;
    final int initialStep = 1;

    /**
     * Paints colorLayout with the chosen colour, snapshots it, scales the snapshot to the current
     * frame and clears the layout again. The blend runs at once on the main thread without
     * BlendTask, so it is not blurred and blendedBitmap keeps the older blend.
     */
    class ColorSelectListener implements RecyclerItemClickHelper.ItemClickListener {
        ColorSelectListener() {
        }

        @Override
        public void onItemClick(View v, int pos) {
            useCustomBackground = true;
            pickedBitmap = null;
            try {
                Bitmap frameBitmap = BitmapFactory.decodeResource(getActivity().getResources(), frameIds[selectedFrameIndex]);

                colorLayout.setBackgroundColor(colorValues[pos]);
                customBackground = captureLayout(colorLayout);
                // Scaled with filtering so the flat colour matches the frame's size exactly, as
                // multiplyBitmaps needs.
                customBackground = Bitmap.createScaledBitmap(customBackground, frameBitmap.getWidth(), frameBitmap.getHeight(), true);
                colorLayout.setBackgroundColor(Color.TRANSPARENT);
                frameImageView.setImageBitmap(multiplyBitmaps(frameBitmap, customBackground));

            } catch (Exception e) {
            }
        }
    }

    /**
     * Saves the collage in three steps: onPreExecute renders saveLayout on the main thread, the
     * background step writes the PNG, and onPostExecute shows the preview or a failure message.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {
        View view;
        Snackbar snackbar;
        Bitmap bitmap = null;
        Calendar calendar;
        File f = null;
        public SaveImageTask(View view) {
            this.view = view;
        }

        /**
         * Writes the bitmap captured in onPreExecute into the "Text Fun" folder on external
         * storage. A failed write is logged and gives null, which showSaveResult reports.
         */
        protected Bitmap saveCollageImage(Void... params) {
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text Fun/");
            folder.mkdirs();
            OutputStream fOut = null;
            try {
                // The name uses the milliseconds read in onPreExecute, so saves in different
                // milliseconds get distinct files.
                f = new File(folder, "image" + calendar.getTimeInMillis() + ".png");
            } catch (Exception ignored) {
            }
            try {
                fOut = new FileOutputStream(f);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                // Scanned once written, so the gallery indexes the finished picture
                MediaScannerConnection.scanFile(getActivity(), new String[]{f.getPath()}, null, new MediaScanListener());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // Written on the worker thread; AsyncTask runs onPostExecute only after this returns,
            // so showSaveResult reads the new path.
            savedPath = f.getPath();


            return bitmap;
        }

        protected void showSaveResult(Bitmap savedBitmap) {
            super.onPostExecute(savedBitmap);
            if (savedBitmap == null) {
                Snackbar.make(view, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            // The preview replaces this fragment, and savedPath is cleared once it has been handed
            // over.
            showPreview(savedBitmap, savedPath);
            snackbar = Snackbar.make(view, "Image Saved Successfully", Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return saveCollageImage(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showSaveResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait message shows while the file is written; the success or failure message
            // replaces it.
            snackbar = Snackbar.make(view, "Please wait....", Snackbar.LENGTH_LONG);
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            snackbar.show();
            calendar = Calendar.getInstance();
            // saveLayout is rendered on the main thread at its current size, after the selected
            // sticker leaves edit mode.
            bitmap = Bitmap.createBitmap(saveLayout.getWidth(), saveLayout.getHeight(), Bitmap.Config.ARGB_8888);
            saveLayout.draw(new Canvas(bitmap));
        }

        /**
         * Scan completion needs no handling; the listener only satisfies the scanFile call.
         */
        class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
            MediaScanListener() {
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        }
    }

    // Blends a frame with a background off the main thread and shows the blurred result.
    public class BlendTask extends AsyncTask<Void, Void, Bitmap> {
        Bitmap baseBitmap;
        Bitmap overlayBitmap;
        Bitmap blendResult = null;

        public BlendTask(Bitmap baseBitmap, Bitmap overlayBitmap) {
            this.baseBitmap = baseBitmap;
            this.overlayBitmap = overlayBitmap;
        }

        /**
         * Runs the blend on a worker thread; the base is the frame and every caller scales the
         * overlay background to the frame's size.
         */
        protected Bitmap blendInBackground(Void... params) {
            blendResult = multiplyBitmaps(baseBitmap, overlayBitmap);
            return blendResult;
        }

        /**
         * Keeps the unblurred blend for the seek bar, applies the current blurRadius and shows the
         * result. saveLayout is sized from frameIds[0], the same frame initMainViews uses.
         */
        protected void showBlendResult(Bitmap blendResult) {
            super.onPostExecute(blendResult);
            blendedBitmap = blendResult;
            Bitmap blurredBitmap = blurBitmap(blendedBitmap, blurRadius);
            Bitmap frameBitmap = BitmapFactory.decodeResource(getActivity().getResources(), frameIds[0]);
            Point canvasSize = computeCanvasSize(getActivity(), frameBitmap.getWidth(), frameBitmap.getHeight());
            saveLayout.getLayoutParams().width = canvasSize.x;
            saveLayout.getLayoutParams().height = canvasSize.y;
            frameImageView.setImageBitmap(blurredBitmap);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return blendInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBlendResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so a reused field never carries an earlier result.
            blendResult = null;
        }
    }

    /**
     * Progress is recorded live, but the blur is applied only when the thumb is released.
     */
    class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        BlurSeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            blurRadius = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                // A colour background leaves the image as it is: the seek bar changes only texture
                // and picked-image blends.
                if (!useCustomBackground) {
                    Bitmap workingBitmap;
                    if (blendedBitmap == null) {
                        Log.d("Seekbar", "seek  null  " + blendedBitmap);
                        // With no stored blend one is made here on the main thread, from the
                        // picked image if any, else the selected texture, over the selected frame.
                        Bitmap baseBitmap = pickedBitmap == null ? BitmapFactory.decodeResource(getActivity().getResources(), backgroundIds[selectedBackgroundIndex]) : pickedBitmap;
                        Bitmap overlaySource = BitmapFactory.decodeResource(getActivity().getResources(), frameIds[selectedFrameIndex]);
                        workingBitmap = multiplyBitmaps(overlaySource, Bitmap.createScaledBitmap(baseBitmap, overlaySource.getWidth(), overlaySource.getHeight(), false));
                    } else {
                        Log.d("Seekbar", "seek  " + blendedBitmap);
                        workingBitmap = blendedBitmap;
                    }
                    if (workingBitmap != null) {
                        // Radius 2 or less shows the plain blend. Progress 10 blurs with radius
                        // 10, and progress 40 is capped to 25 before blurring.
                        if (blurRadius <= 2) {
                            frameImageView.setImageBitmap(workingBitmap);
                        } else {
                            // ScriptIntrinsicBlur accepts radii up to 25
                            if (blurRadius > 25) {
                                blurRadius = 25;
                            }
                            frameImageView.setImageBitmap(blurBitmap(workingBitmap, blurRadius));
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * The background picker goes through the permission check, which opens the gallery at once
     * when access is already granted.
     */
    class PickImageClickListener implements View.OnClickListener {
        PickImageClickListener() {
        }

        @Override
        public void onClick(View v) {
            checkStoragePermission();
        }
    }

    /**
     * Goes back to ImagePickFragment, the same replacement the back key makes when no panel is
     * open.
     */
    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        @SuppressLint("ResourceType")
		public void onClick(View v) {
            Fragment imageSourceFragment = new ImagePickFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            transaction.replace(R.id.container, imageSourceFragment, imageSourceFragment.toString());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so other handlers on the frame view still
     * receive it.
     */
    class TouchDeselectListener implements View.OnTouchListener {
        TouchDeselectListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            return false;
        }
    }

    class DeselectClickListener implements View.OnClickListener {
        DeselectClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
        }
    }

    /**
     * Choosing a texture drops any picked image and colour, records the index for later frame
     * changes and the seek bar, and cancels a pending blend before starting one with the current
     * frame.
     */
    class BackgroundSelectListener implements RecyclerItemClickHelper.ItemClickListener {
        BackgroundSelectListener() {
        }

        @Override
        public void onItemClick(View v, int pos) {
            useCustomBackground = false;
            pickedBitmap = null;
            customBackground = null;
            try {
                selectedBackgroundIndex = pos;
                if (blendTask != null) {
                    blendTask.cancel(true);
                }
                Bitmap frameBitmap = BitmapFactory.decodeResource(getActivity().getResources(), frameIds[selectedFrameIndex]);
                Bitmap backgroundBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), backgroundIds[pos]), frameBitmap.getWidth(), frameBitmap.getHeight(), false);
                blendTask = new BlendTask(frameBitmap, backgroundBitmap);
                blendTask.execute();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The ad load starts before the save; the two proceed independently.
     */
    class SaveClickListener implements View.OnClickListener {
        SaveClickListener() {
        }

        @Override
        public void onClick(View view) {
            setupAds();
            saveCollage(view);
        }
    }


}
