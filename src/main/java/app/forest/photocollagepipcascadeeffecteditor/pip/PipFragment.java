/*
 * Runs the picture-in-picture editing screen: it decodes the photo at ImagePaths.currentPath with
 * its EXIF rotation and fits it to the display. It then builds a layered canvas. backFrame holds a
 * blurred copy, foreFrame holds the same blur cut by a shape mask, pipImage holds the shape's
 * frame art, and mainImage holds the photo shifted by that shape's offsets. A bottom menu and
 * three sliding panels let the user switch among 36 shapes and 30 stock backgrounds, filter the
 * photo, and add text images, fancy letters and stickers; most of these changes redraw through
 * applyPipLayout or addStickerView. Shared state lives in fields: currentBitmap is the foreground
 * photo, baseBitmap is the source of the blur, selectedShape is the shape to redraw, and stickers
 * with selectedSticker are the overlay views. onCreate must run before onCreateView, because it
 * creates pipPositions, the resource arrays and the adapters that initViews and the other init
 * methods read.
 */
package app.forest.photocollagepipcascadeeffecteditor.pip;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.forest.photocollagepipcascadeeffecteditor.AdUnitIds;
import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.adapter.ColorAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.GridAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.ScaledThumbnailAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.StickerAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.TextIconAdapter;
import app.forest.photocollagepipcascadeeffecteditor.adapter.ThumbnailAdapter;
import app.forest.photocollagepipcascadeeffecteditor.h.BitmapCallback;
import app.forest.photocollagepipcascadeeffecteditor.h.DragTouchListener;
import app.forest.photocollagepipcascadeeffecteditor.h.ImagePaths;
import app.forest.photocollagepipcascadeeffecteditor.h.LetterBitmapLoader;
import app.forest.photocollagepipcascadeeffecteditor.h.RecyclerItemClickHelper;
import app.forest.photocollagepipcascadeeffecteditor.h.StickerResources;
import app.forest.photocollagepipcascadeeffecteditor.h.StoragePermissions;
import app.forest.photocollagepipcascadeeffecteditor.sticker.StickerView;
import app.forest.photocollagepipcascadeeffecteditor.textimage.FilterDialog;
import app.forest.photocollagepipcascadeeffecteditor.textimage.HomeFragment;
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

/**
 * A framework android.app.Fragment, so getFragmentManager, requestPermissions and
 * startActivityForResult are the platform versions. The host must be an AppCompatActivity, because
 * initViews passes getActivity() to computeCanvasSize, whose getDisplayMetrics casts its context
 * to that type.
 */
public class PipFragment extends Fragment
{
    
    /**
     * Sticker views in the order they were added, except that onBringToFront moves one to the end.
     * addStickerView and onDelete update this list together with stickerContainer's children. The
     * list is created in onCreate, so it exists before any sticker can be added.
     */
    public ArrayList<View> stickers;
    /**
     * The one sticker in edit mode. It is null until the first addStickerView; after that each add
     * or select replaces it. onDelete leaves this field as it is.
     */
    public StickerView selectedSticker;
    private GridView galleryGrid;
    final int pageType = 1;
    RelativeLayout backgroundPanel;
    
    /**
     * selectedStickerGroup is the category index 0 to 4 that the sticker recycler sets and the
     * sticker grid reads. selectedShape is the shape index 0 to 35 that applyPipLayout redraws
     * when the photo or background changes. colorValues comes from R.array.color and feeds
     * colorAdapter.
     */
    int selectedStickerGroup, selectedShape, colorValues[];
    /**
     * Request code for the READ-only request made by requestStoragePermissionOrPick. It is a final
     * int with a constant initializer, which is what lets onRequestPermissionsResult use it as a
     * case label.
     */
    private final int permissionRequestCode = 3;
    final int defaultMode = 0;
    /**
     * Request code passed to startActivityForResult by pickImageFromGallery; onActivityResult
     * switches on it, so it must stay a compile-time constant.
     */
    private final int pickImageRequest = 6;
    /**
     * A case label in onRequestPermissionsResult. It is distinct from the permissionRequestCode
     * that requestStoragePermissionOrPick uses.
     */
    public final int storagePermissionCode = 500;
    
    
    /**
     * A new instance is created on every save tap by loadInterstitialAd, so this field always
     * holds the latest ad request.
     */
    private InterstitialAd interstitialAd;
    /**
     * Both values are pixels set in initViews and read by every applyPipLayout case. canvasHeight
     * is the display height less three action-bar heights; for example, 1920 − 3 × 168 = 1416.
     */
    public int screenWidth, canvasHeight;
    /**
     * Grid column width in pixels, recomputed by setupGalleryGrid from the display width.
     */
    private int itemWidth;
    /**
     * Action bar height in pixels; initViews keeps 100 when the theme attribute cannot be
     * resolved.
     */
    int actionBarHeight;
    private RelativeLayout stickerPanel;
    /**
     * Path of the PNG just written. The background save step sets it, openResultFragment passes it
     * to ShareFragment and then resets it to null.
     */
    String savedImagePath;
    /**
     * topSizeLayout is sized to the scaled photo in initViews and is what SaveImageTask draws into
     * the saved bitmap. stickerContainer holds the sticker views. fancyTextPanel holds the five
     * style buttons.
     */
    RelativeLayout topSizeLayout, stickerContainer, fancyTextPanel;
    /**
     * Adapters are built in onCreate and attached to their RecyclerViews and the grid in the init
     * methods called from onCreateView.
     */
    ScaledThumbnailAdapter imageBackAdapter;
    GridAdapter galleryAdapter;
    TextIconAdapter bottomMenuAdapter;
    ThumbnailAdapter backgroundAdapter;
    ColorAdapter colorAdapter;
    StickerAdapter stickerTextAdapter;
    
    /**
     * One animation instance shared by the shape, sticker and fancy-text panels whenever one of
     * them slides open.
     */
    Animation slideAnimation;
    /**
     * mainImage shows currentBitmap scaled to the layout size and translated by the shape's
     * offsets; pipImage shows the shape's frame bitmap.
     */
    ImageView mainImage, pipImage;
    /**
     * currentBitmap is the screen-scaled photo, which filter results also replace. baseBitmap is
     * the source blurred for the background: either the same photo or a stock background chosen in
     * the background recycler.
     */
    Bitmap currentBitmap, baseBitmap;
    
    
    /**
     * Sticker drawable arrays per category, read by the category recycler and the grid click in
     * initStickerMenu.
     */
    StickerResources presetResources;
    /**
     * backFrame gets the whole blurred background and foreFrame gets that blur cut by the shape
     * mask. onCreateView finds both before initViews sets their backgrounds.
     */
    FrameLayout foreFrame, backFrame;
    
    /**
     * Last text confirmed in the fancy text dialog, after trimming.
     */
    String fancyText;
    
    /**
     * Empty until onCreate fills it with 30 stock backgrounds; BackgroundSelectListener indexes it
     * by the tapped position.
     */
    public Integer bigBackgroundIds[] = {};
    
    /**
     * Six menu icons filled in onCreate, in the same order as the labels and the
     * BottomMenuListener cases.
     */
    public Integer bottomIcons[] =
        {};
    
    /**
     * Per-shape sizes and offsets, created in onCreate and read by initViews and by the case of
     * applyPipLayout that matches each shape.
     */
    PipPositions pipPositions;
    /**
     * Set to true by the Gallery menu item and to false by Select PIP; setImagePath redraws the
     * canvas with the picked photo only while it is true.
     */
    boolean pipEnabled = false;
    /**
     * Letter style 0 to 4 chosen by the fancy buttons and passed to
     * LetterBitmapLoader.loadSetLetter when the dialog's OK is pressed.
     */
    private int fancyStyle = 0;
    /**
     * Replaced in onCreate by 36 shape thumbnails; the thumbnail at position i selects case i of
     * applyPipLayout.
     */
    public Integer presetPipIds[] =
        {};
    
    
    // Keeps the source only where the mask resource is opaque
    private Bitmap applyAlphaMask(Bitmap source, int maskId)
    {
        
        // The mask is decoded at its resource size and then stretched to exactly the source size,
        // so it lines up pixel for pixel whatever its own dimensions.
        Bitmap mask = BitmapFactory.decodeResource(getResources(), maskId);
        mask = Bitmap.createScaledBitmap(mask, source.getWidth(), source.getHeight(), true);
        
        // A new ARGB_8888 bitmap. The source is only read, and the caller owns the result.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With DST_IN, the result keeps the pixels already on the canvas, and their alpha is
        // multiplied by the mask's alpha. For example, an opaque source pixel under a mask alpha
        // of 128 ends at about half opacity; under alpha 0 it becomes transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        
        // The source must be drawn first. DST_IN keeps what is already on the canvas and takes
        // only the alpha of what is drawn over it; reversing the two draws would keep the mask's
        // colours instead.
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);
        
        paint.setXfermode(null);
        // The scaled mask is released once drawn; neither the source nor the result is affected.
        mask.recycle();
        
        return result;
        
    }
    
    // Multiplies the mask resource over the source
    private Bitmap applyMultiplyMask(Bitmap source, int maskId)
    {
        
        // As in applyAlphaMask, the mask is stretched to the source's exact size before blending.
        Bitmap mask = BitmapFactory.decodeResource(getResources(), maskId);
        mask = Bitmap.createScaledBitmap(mask, source.getWidth(), source.getHeight(), true);
        
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // PorterDuff MULTIPLY multiplies both colour and alpha. An opaque channel of 255 under a
        // mask channel of 128 gives about 128, white leaves the source as it is, and the result is
        // transparent wherever either image is.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        
        // The source goes down first, so the mask drawn second is the one multiplied onto it.
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);
        
        paint.setXfermode(null);
        mask.recycle();
        
        return result;
        
    }
    
    /**
     * Each back press closes one open panel, checked in the order fancy text, sticker, background.
     * When none is open, the press leaves for HomeFragment.
     */
    class BackKeyListener implements View.OnKeyListener
    {
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Only the key-up of BACK acts, so one physical press performs one step. The matching
            // key-down and every other key return false and pass on.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
            {
                if (fancyTextPanel.getVisibility() == View.VISIBLE)
                {
                    fancyTextPanel.setVisibility(View.GONE);
                }
                else if (stickerPanel.getVisibility() == View.VISIBLE)
                {
                    stickerPanel.setVisibility(View.GONE);
                }
                else if (backgroundPanel.getVisibility() == View.VISIBLE)
                {
                    backgroundPanel.setVisibility(View.GONE);
                }
                else
                {
                    // Go back to HomeFragment
                    
                    HomeFragment fragment = new HomeFragment();
                    // Replaces this fragment in R.id.container. commitAllowingStateLoss commits
                    // even after the activity has saved its state, at the cost of the transaction
                    // being dropped from a later restore.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // animation
                    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    transaction.replace(R.id.container, fragment, fragment.toString());
                    transaction.commitAllowingStateLoss();
                    
                }
                // Consuming the key-up keeps the activity from handling the same back press.
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    
    /**
     * Checks the picked file, records it in ImagePaths and, in gallery mode, rebuilds the canvas
     * from it. Errors are reported through one toast and leave the current image unchanged.
     */
    private void setImagePath(String imagePath)
    {
        File imageFile = new File(imagePath);
        String errorLog = "File not found";
        
        // One toast is built with the not-found text; the empty-file branch changes its text
        // before showing it.
        final Toast toast = Toast.makeText(getActivity(), errorLog, Toast.LENGTH_SHORT);
        
        if (!imageFile.exists())
        {
            toast.show();
            
        }
        else
        {
            // An existing file of zero bytes cannot be decoded, so it is rejected with its own
            // message.
            if (imageFile.length() == 0)
            {
                errorLog = "Image not available";
                toast.setText(errorLog);
                toast.show();
            }
            else
            {
                // Both currentPath and sourcePath point to the new file; TextImageDialog later
                // reads currentPath through squareImagePath.
                ImagePaths.currentPath = null;
                ImagePaths.currentPath = imagePath;
                ImagePaths.sourcePath = imagePath;
                
                // The picked photo replaces the canvas only after the Gallery menu item set
                // pipEnabled.
                if (pipEnabled)
                {
                    // The photo is decoded with its EXIF rotation and fitted to the screen.
                    // baseBitmap then takes the same object, so the background blur comes from the
                    // new photo and any stock background is dropped.
                    currentBitmap = loadBitmapWithRotation(imagePath);
                    currentBitmap = scaleToScreen(currentBitmap);
                    baseBitmap = currentBitmap;
                    // shapeOnly is true, so the current shape also repositions mainImage and swaps
                    // in the new photo, not just the background.
                    applyPipLayout(selectedShape, true);
                }
            }
        }
        
        
    }
    
    
    /**
     * Builds one wide bitmap by appending, left to right, the ic_rename image followed by one
     * image per character. Whitespace uses blank_image and other characters use LetterBitmapLoader
     * in the current fancyStyle. For "ab", the result is [ic_rename][a][b]. Its height is that of
     * the last image appended, because appendBitmap takes its height from its second argument.
     */
    private Bitmap createFancyText(String fancyText)
    {
        Bitmap resultBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_rename);
        
        // the index only advances when a letter was appended without error
        for (int i = 0; i < fancyText.length(); )
        {
            try
            {
                if (Character.isWhitespace(fancyText.charAt(i)))
                {
                    // A blank tile keeps the gap a space would leave between words.
                    resultBitmap = appendBitmap(resultBitmap, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.blank_image));
                }
                else
                {
                    resultBitmap = appendBitmap(resultBitmap, LetterBitmapLoader.loadSetLetter(getActivity(), fancyText.charAt(i), fancyStyle));
                }
                i++;
            }
            catch (Exception e)
            {
                
            }
        }
        
        // The bitmap goes straight to addStickerView as a new sticker.
        return resultBitmap;
    }
    
    
    // Loads an interstitial ad and shows it once it has loaded.
    private void loadInterstitialAd()
    {
        // Reference new interstitial Ad
        interstitialAd = new InterstitialAd(getActivity());
        // The unit id comes from AdUnitIds; the request is sent before the listener is attached.
        interstitialAd.setAdUnitId(AdUnitIds.fragmentAdUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        
        // Set an AdListener.
        interstitialAd.setAdListener(new AdListener()
        {
            
            @Override
            public void onAdLoaded()
            {
                // The ad is shown as soon as it loads, independently of the save that the same tap
                // started.
                showInterstitialAd();
            }
        });
        
    }
    
    /**
     * Shows the interstitial ad if it has loaded
     */
    private void showInterstitialAd()
    {
        
        
        // show() is called only after loading has finished; before that, nothing happens.
        if (interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
        
    }
    
    
    /**
     * Sets grid size dynamically
     */
    private void setupGalleryGrid()
    {
        try
        {
            // 8 dp converted to pixels, used as outer padding and as spacing between columns and
            // rows.
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    8, getResources().getDisplayMetrics());
            
            float columnSpacing = padding;
            // Four columns leave five gaps: two outer paddings and three spacings. For example, a
            // 1080 px display at density 3 gives padding 24 and (1080 − 5 × 24) / 4 = 240 px per
            // column.
            itemWidth = (int)((getDisplayWidth() - (columnSpacing * 5)) / 4);
            
            // NO_STRETCH keeps the columns at the computed width, so the padding and spacing add
            // up to the display width.
            galleryGrid.setNumColumns(4);
            galleryGrid.setColumnWidth(itemWidth);
            galleryGrid.setStretchMode(GridView.NO_STRETCH);
            // The padding supplies the two outer gaps counted in the width calculation.
            galleryGrid.setPadding((int)padding, (int)padding,
                    (int)padding, (int)padding);
            galleryGrid.setHorizontalSpacing((int)columnSpacing);
            galleryGrid.setVerticalSpacing((int)columnSpacing);
            
        }
        catch (Exception e)
        {
        }
        
    }
    
    
    /**
     * Asks for READ and WRITE in one request under storagePermissionCode. The results come back in
     * the same order as this array, READ first and WRITE second.
     */
    private void requestStoragePermission()
    {
        android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionCode);
    }
    
    
    /**
     * Returns the width in pixels of the default display.
     */
    public int getDisplayWidth()
    {
        WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        try
        {
            // Display.getSize is missing on very old platforms; calling it there throws
            // NoSuchMethodError, and the catch falls back to the older width and height getters.
            display.getSize(size);
        }
        catch (java.lang.NoSuchMethodError ignore)
        { // Older device
            size.x = display.getWidth();
            size.y = display.getHeight();
            
        }
        return size.x;
    }
    
    /**
     * Resizes the bitmap to fit the screen, keeping its aspect ratio, and returns a new bitmap.
     * The input is left as it is.
     */
    public Bitmap scaleToScreen(Bitmap bigBitmap)
    {
        //function to adjust Size of bitmap according to the Height and width of screen
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        int displayHeight = metrics.heightPixels;
        
        float bitmapWidth = bigBitmap.getWidth();
        float bitmapHeight = bigBitmap.getHeight();
        float newHeight, newWidth;
        float screenWidth = metrics.widthPixels;
        // The usable height is the display height less 200 pixels; only the second branch compares
        // against it.
        float screenHeight = displayHeight - 200;
        
        float widthToHeightRatio = bitmapWidth / bitmapHeight;
        
        float heightToWidthRatio = bitmapHeight / bitmapWidth;
        
        // Wider than the screen: the width is fixed at the screen width. For example, 2160 × 1440
        // on a 1080 px screen becomes 1080 × 720.
        if (bitmapWidth > screenWidth)
        {
            newHeight = screenWidth * heightToWidthRatio;
            newWidth = screenWidth;
        }
        else
        {
            // Fits in width but is taller than the usable height: the height is fixed. On a 1080 ×
            // 1920 display the limit is 1720, so 800 × 2000 becomes 688 × 1720.
            if (bitmapHeight > screenHeight)
            {
                newWidth = (float)(screenHeight * widthToHeightRatio);
                newHeight = screenHeight;
                
            }
            else
            {
                // Fits both ways, so it is enlarged to the screen width. For example, 540 × 720
                // becomes 1080 × 1440.
                newWidth = screenWidth;
                newHeight = (float)(screenWidth * heightToWidthRatio);
            }
        }
        
        // filter is false, so scaling samples the nearest pixel without smoothing.
        bigBitmap = Bitmap.createScaledBitmap(bigBitmap, (int)newWidth, (int)newHeight, false);
        
        return bigBitmap;
    }
    
    /**
     * Returns null for a null bitmap. Otherwise the blur is written into a mutable copy of
     * the bitmap. Any exception in the RenderScript steps, such as a
     * radius outside 0 to 25 being rejected by setRadius, is caught, and that bitmap comes back
     * unblurred.
     */
    @SuppressLint("NewApi")
    public Bitmap blurBitmap(Bitmap bitmap, float radius)
    {
        //Output bitmap with the same size as the bitmap we want to blur
        
        Bitmap temper = null;
        // A null input leaves temper null, which the method then returns.
        if (bitmap == null)
        {
            
        }
        else
        {
            // A mutable copy: createBitmap would hand back an immutable bitmap (a stock
            // background) itself, and the blur would then overwrite baseBitmap.
            temper = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            try
            {
                //Instantiate a new Renderscript
                RenderScript renderScript = RenderScript.create(getActivity());
                
                //Create an allocation with the bitmap we have as the input
                Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
                
                //This allocation will be used for the output
                Allocation output = Allocation.createFromBitmap(renderScript, temper);
                
                //Instantiate a new "intrinsic" blur.
                ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript,
                        Element.U8_4(renderScript));
                
                //Set the blur radius
                blur.setRadius(radius);
                
                //Add the input allocation
                blur.setInput(input);
                
                //Apply the blur to the output allocation.
                blur.forEach(output);
                
                //Copy the value of the output allocation to the output bitmap.
                output.copyTo(temper);
                // Frees the context with its allocations and script
                renderScript.destroy();
                
                
            }
            catch (Exception e)
            {
                
            }
        }
        // For a non-null input, this is always the copy made above, whether blurred or not.
        return temper;
    }
    
    /**
     * Places b2 to the right of b1 on a new canvas. The width is the sum of both widths and the
     * height is b2's height, so any part of a taller b1 below that height is cut off; for example,
     * 100 × 50 followed by 40 × 60 gives 140 × 60. Any exception, such as a null argument, makes
     * the method return null.
     */
    public Bitmap appendBitmap(Bitmap b1, Bitmap b2)
    {
        Bitmap newBmp = null;
        try
        {
            // The new bitmap takes b2's height alone, which is why a mix of letter images yields
            // the last image's height.
            newBmp = Bitmap.createBitmap(b1.getWidth() + b2.getWidth(),
                    b2.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBmp);
            canvas.drawBitmap(b1, 0, 0, null);
            // b2 starts exactly where b1 ends, so the two images touch with no gap.
            canvas.drawBitmap(b2, b1.getWidth(), 0, null);
        }
        catch (Exception e)
        {
            
            
        }
        return newBmp;
    }
    
    /**
     * Decodes the file as ARGB_8888 and rotates it upright from its EXIF orientation. It returns
     * null when the file cannot be opened or decoded.
     */
    public Bitmap loadBitmapWithRotation(String path)
    {
        Bitmap b = null;
        try
        {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            
            
            // The decode goes through a FileInputStream, which is closed before EXIF is read,
            // because ExifInterface opens the path itself.
            FileInputStream inputStream = new FileInputStream(f);
            b = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            try
            {
                ExifInterface exif = new ExifInterface(path);
                // A missing tag reads as 0, which matches none of the rotation cases and leaves
                // the matrix as identity.
                int exifRot = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + exifRot);
                Matrix m = new Matrix();
                // Only the three rotation values turn the image; any other EXIF orientation leaves
                // the pixels as decoded.
                if ((exifRot == ExifInterface.ORIENTATION_ROTATE_90))
                {
                    m.postRotate(90);
                    Log.d("EXIF", "Exif: " + exifRot);
                    
                }
                else if (exifRot == ExifInterface.ORIENTATION_ROTATE_180)
                {
                    m.postRotate(180);
                    Log.d("EXIF", "Exif: " + exifRot);
                }
                else if (exifRot == ExifInterface.ORIENTATION_ROTATE_270)
                {
                    m.postRotate(270);
                    Log.d("EXIF", "Exif: " + exifRot);
                }
                // A 90° or 270° turn swaps width and height; for example, a 4000 × 3000 decode
                // becomes 3000 × 4000.
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            }
            catch (Exception e)
            {
                // When EXIF reading or rotation fails, b keeps the unrotated decode; if decoding
                // itself returned null, b stays null.
                e.printStackTrace();
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // File errors end here and return null.
            b = null;
        }
        return b;
    }
    
    /**
     * Fits imageWidth : imageHeight to the screen width. It then caps the height at the display
     * height less three action bar heights and narrows the width to keep the ratio. Returns (0, 0)
     * when the theme has no actionBarSize. Example: on 1080 × 1920 with a 168 px action bar and
     * ratio 0.7, the height 1080 / 0.7 ≈ 1543 exceeds 1920 − 504 = 1416, so the result is (991,
     * 1416). context must be of the activity type cast in getDisplayMetrics.
     */
    public Point computeCanvasSize(Context context, float imageWidth, float imageHeight)
    {
        
        DisplayMetrics screenMetrics = getDisplayMetrics(context);
        TypedValue typed_value = new TypedValue();
        int actionBarHeight = 0;
        float canvasWidth = 0, canvasHeight = 0;
        
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typed_value, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typed_value.data,
                    getResources().getDisplayMetrics());
            // The ratio is width over height. A zero imageHeight makes it infinite, which gives a
            // height of 0 and a width equal to the screen width.
            float ratio = imageWidth / imageHeight;
            canvasHeight = screenMetrics.widthPixels / ratio;
            canvasWidth = screenMetrics.widthPixels;
            if (canvasHeight > screenMetrics.heightPixels - ((actionBarHeight) * 3.0f))
            {
                canvasHeight = screenMetrics.heightPixels - ((actionBarHeight) * 3.0f);
                canvasWidth = canvasHeight * ratio;
            }
        }
        return new Point((int)canvasWidth, (int)canvasHeight);
    }
    
    /**
     * Fills the metrics of the default display of the given context's window. The context is cast
     * to AppCompatActivity, so any other context type throws ClassCastException.
     */
    public DisplayMetrics getDisplayMetrics(Context context)
    {
        DisplayMetrics screenMetrics = new DisplayMetrics();
        ((android.support.v7.app.AppCompatActivity)context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(screenMetrics);
        return screenMetrics;
    }
    
    // Redraws the blurred background and PIP frame for the given shape;
    // when shapeOnly is set the main image is also moved and refreshed
    void applyPipLayout(int pos, boolean shapeOnly)
    {
        // Every shape index from 0 to 35 has its own case, and the cases differ only in the
        // PipPositions fields and the mask and pip drawables they use. Any other index matches no
        // case and leaves every view as it was.
        switch (pos)
        {
            // Shape 0, the first thumbnail: mask1 cuts the foreground blur and shapes the frame,
            // pip1 is multiplied over that frame, and the pos0 offsets place the photo. initViews
            // draws this same shape on entry.
            case 0:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                // The width scales the canvas height and the height scales the screen width by the
                // same factor 0.70428574. On 1080 × 1920 with canvasHeight 1416, this gives 1416 ×
                // 0.70428574 ≈ 997 wide and 1080 / 0.70428574 ≈ 1533 tall.
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos0Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos0Width);
                float xTrans = (pipPositions.pos0OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos0OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask1);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask1), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip1);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 1 (thumbnail pre_pip2): the same steps as shape 0, with mask2, pip2 and the
            // pos1 fields.
            case 1:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                // heightRatio uses the height before the cap below, so capping does not change it.
                // For example, 700 / 1533 ≈ 0.4566 on a 1080 px wide screen, even when the height
                // is then cut to 1416.
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos1Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos1Width);
                float xTrans = (pipPositions.pos1OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos1OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask2);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask2), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip2);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 2 (thumbnail pre_pip3): mask3 for the cut and the frame base, pip3 multiplied
            // over it, and pos2 offsets.
            case 2:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos2Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos2Width);
                // The offsets are in the same units as 700 / heightRatio. A stored offset of 100
                // moves the image about 45.7 px on a 1080 px wide screen (ratio 0.4566) and about
                // 68.5 px on a 720 px one (ratio 0.6849).
                float xTrans = (pipPositions.pos2OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos2OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask3);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask3), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip3);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 3 (thumbnail pre_pip4): mask4, pip4 and the pos3 fields.
            case 3:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos3Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos3Width);
                float xTrans = (pipPositions.pos3OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos3OffsetY) * heightRatio;
                // BackgroundSelectListener passes false, so a new stock background keeps the photo
                // where it is and as it is; only shape and photo changes move it.
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask4);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask4), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip4);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 4 (thumbnail pre_pip5): mask5, pip5 and the pos4 fields.
            case 4:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos4Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos4Width);
                float xTrans = (pipPositions.pos4OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos4OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                // The height is capped at canvasHeight. On a 1080 × 2340 display with a 168 px
                // bar, canvasHeight is 1836, so 1533 stays as it is and no cap applies.
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask5);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask5), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip5);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 5 (thumbnail pre_pip6): mask6, pip6 and the pos5 fields.
            case 5:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos5Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos5Width);
                float xTrans = (pipPositions.pos5OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos5OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                // The blur runs on baseBitmap at full size, at radius 25, the highest value
                // setRadius accepts. It is scaled afterwards, so the softness depends on the
                // source's own resolution. baseBitmap must be non-null here, because blurBitmap
                // returns null for null and createScaledBitmap needs a bitmap.
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask6);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask6), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip6);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 6 (thumbnail pre_pip7): mask7, pip7 and the pos6 fields.
            case 6:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos6Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos6Width);
                float xTrans = (pipPositions.pos6OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos6OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                // The blur is resized to the layout size before masking, so backFrame and
                // foreFrame receive bitmaps of identical dimensions.
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask7);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask7), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip7);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 7 (thumbnail pre_pip8): mask8, pip8 and the pos7 fields.
            case 7:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos7Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos7Width);
                float xTrans = (pipPositions.pos7OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos7OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                // The foreground copy keeps the blurred pixels only where mask8 is opaque;
                // elsewhere it is transparent and the views beneath show through.
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask8);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask8), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip8);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 8 (thumbnail pre_pip9): mask9, pip9 and the pos8 fields.
            case 8:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos8Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos8Width);
                float xTrans = (pipPositions.pos8OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos8OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask9);
                // The mask is decoded a second time on its own; the frame is built from the raw
                // mask, not from the masked background.
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask9), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip9);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 9 (thumbnail pre_pip10): mask10, pip10 and the pos9 fields.
            case 9:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos9Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos9Width);
                float xTrans = (pipPositions.pos9OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos9OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask10);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask10), resultWidth, resultHeight, true);
                // pip10 is multiplied over the scaled mask10. Colour and alpha are both
                // multiplied, so the frame exists only where both images are opaque.
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip10);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 10 (thumbnail pre_pip11): mask11, pip11 and the pos10 fields.
            case 10:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos10Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos10Width);
                float xTrans = (pipPositions.pos10OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos10OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask11);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask11), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip11);
                // Fresh drawables are made on every call and replace the frames' previous
                // backgrounds.
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 11 (thumbnail pre_pip12): mask12, pip12 and the pos11 fields.
            case 11:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos11Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos11Width);
                float xTrans = (pipPositions.pos11OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos11OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask12);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask12), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip12);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                // setBackground exists from API 16 (JELLY_BEAN); older platforms take the same
                // drawable through setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 12 (thumbnail pre_pip13): mask13, pip13 and the pos12 fields.
            case 12:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos12Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos12Width);
                float xTrans = (pipPositions.pos12OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos12OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask13);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask13), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip13);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                // The frame image is replaced on every call, including background-only changes, so
                // it always matches the current shape.
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 13 (thumbnail pre_pip14): mask14, pip14 and the pos13 fields.
            case 13:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos13Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos13Width);
                float xTrans = (pipPositions.pos13OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos13OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask14);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask14), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip14);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    // The photo comes from currentBitmap, not baseBitmap, so a filter result
                    // applied earlier appears in the new shape, and a stock background never
                    // replaces the photo.
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 14 (thumbnail pre_pip15): mask15, pip15 and the pos14 fields.
            case 14:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                // The width follows canvasHeight, not the screen width. On 1080 × 2340 with a 168
                // px bar, canvasHeight 1836 gives a width of about 1293, wider than the screen.
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos14Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos14Width);
                float xTrans = (pipPositions.pos14OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos14OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask15);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask15), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip15);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 15 (thumbnail pre_pip16): mask16, pip16 and the pos15 fields.
            case 15:
            {
                
                // These locals shadow the fields of the same name; the field values are copied
                // once per call.
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos15Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos15Width);
                float xTrans = (pipPositions.pos15OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos15OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask16);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask16), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip16);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 16 (thumbnail pre_pip17): mask17, pip17 and the pos16 fields.
            case 16:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos16Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos16Width);
                float xTrans = (pipPositions.pos16OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos16OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                // On 720 × 1280 with a 112 px bar, canvasHeight is 944 and the height 720 /
                // 0.70428574 ≈ 1022 is cut to 944, while heightRatio stays 700 / 1022 ≈ 0.6849.
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask17);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask17), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip17);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 17 (thumbnail pre_pip18): mask18, pip18 and the pos17 fields.
            case 17:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos17Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos17Width);
                float xTrans = (pipPositions.pos17OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos17OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                // blurBitmap always returns a copy, so baseBitmap itself stays sharp and can be
                // blurred again on the next shape change.
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask18);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask18), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip18);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 18 (thumbnail pre_pip19): mask19, pip19 and the pos18 fields.
            case 18:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos18Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos18Width);
                float xTrans = (pipPositions.pos18OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos18OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                // The cut is taken from the already resized blur, so the mask is stretched to the
                // final layout size and not to baseBitmap's size.
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask19);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask19), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip19);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 19 (thumbnail pre_pip20): mask20, pip20 and the pos19 fields.
            case 19:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos19Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos19Width);
                float xTrans = (pipPositions.pos19OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos19OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask20);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask20), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip20);
                // Both drawables wrap the same blurred pixels; the foreground copy differs only in
                // the alpha that mask20 removed.
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 20 (thumbnail pre_pip21): mask21, pip21 and the pos20 fields.
            case 20:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos20Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos20Width);
                float xTrans = (pipPositions.pos20OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos20OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    // The vertical offset goes through the same heightRatio as the horizontal one,
                    // so both scale together with the screen width.
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask21);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask21), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip21);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 21 (thumbnail pre_pip22): mask22, pip22 and the pos21 fields.
            case 21:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos21Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos21Width);
                float xTrans = (pipPositions.pos21OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos21OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask22);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask22), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip22);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            // The break ends this case; without it, execution would fall into shape 22 and redraw
            // with that shape's resources.
            break;
            
            // Shape 22 (thumbnail pre_pip23): mask23, pip23 and the pos22 fields.
            case 22:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos22Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos22Width);
                float xTrans = (pipPositions.pos22OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos22OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask23);
                // The frame starts as mask23 stretched with filtering to the same size as the
                // background, so the frame and the cut line up.
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask23), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip23);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 23 (thumbnail pre_pip24): mask24, pip24 and the pos23 fields.
            case 23:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                // On 1440 × 2560 with a 224 px bar, canvasHeight is 1888, giving a width of about
                // 1329 and an uncapped height of about 2044.
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos23Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos23Width);
                float xTrans = (pipPositions.pos23OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos23OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask24);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask24), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip24);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 24 (thumbnail pre_pip25): mask25, pip25 and the pos24 fields.
            case 24:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                // Continuing the 1440 px example, heightRatio is 700 / 2044 ≈ 0.3425, so offsets
                // shrink to about a third of their stored values.
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos24Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos24Width);
                float xTrans = (pipPositions.pos24OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos24OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask25);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask25), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip25);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 25 (thumbnail pre_pip26): mask26, pip26 and the pos25 fields.
            case 25:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos25Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos25Width);
                float xTrans = (pipPositions.pos25OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos25OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                // Continuing the 1440 × 2560 example, the height 2044 exceeds canvasHeight 1888
                // and is cut to it.
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask26);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask26), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip26);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 26 (thumbnail pre_pip27): mask27, pip27 and the pos26 fields.
            case 26:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos26Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos26Width);
                float xTrans = (pipPositions.pos26OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos26OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask27);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask27), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip27);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    // The photo is stretched to the layout size without keeping its own aspect
                    // ratio, the same size the background frames receive.
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 27 (thumbnail pre_pip28): mask28, pip28 and the pos27 fields.
            case 27:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos27Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos27Width);
                float xTrans = (pipPositions.pos27OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos27OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask28);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask28), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip28);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 28 (thumbnail pre_pip29): mask29, pip29 and the pos28 fields.
            case 28:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos28Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos28Width);
                float xTrans = (pipPositions.pos28OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos28OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask29);
                // The mask is decoded from resources on each call, so nothing is cached between
                // shape changes.
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask29), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip29);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 29 (thumbnail pre_pip30): mask30, pip30 and the pos29 fields.
            case 29:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos29Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos29Width);
                float xTrans = (pipPositions.pos29OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos29OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask30);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask30), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip30);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 30 (thumbnail pre_pip31): mask31, pip31 and the pos30 fields.
            case 30:
            {
                
                // With the 100 px default bar on 1080 × 1920, canvasHeight is 1620, the width
                // about 1140, and the height 1533 stays under the cap.
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos30Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos30Width);
                float xTrans = (pipPositions.pos30OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos30OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask31);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask31), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip31);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 31 (thumbnail pre_pip32): mask32, pip32 and the pos31 fields.
            case 31:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos31Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos31Width);
                float xTrans = (pipPositions.pos31OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos31OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask32);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask32), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip32);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 32 (thumbnail pre_pip33): mask33, pip33 and the pos32 fields.
            case 32:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos32Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos32Width);
                float xTrans = (pipPositions.pos32OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos32OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask33);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask33), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip33);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 33 (thumbnail pre_pip34): mask34, pip34 and the pos33 fields.
            case 33:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos33Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos33Width);
                float xTrans = (pipPositions.pos33OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos33OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask34);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask34), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip34);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 34 (thumbnail pre_pip35): mask35, pip35 and the pos34 fields.
            case 34:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos34Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos34Width);
                float xTrans = (pipPositions.pos34OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos34OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask35);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask35), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip35);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
            // Shape 35, the last of the 36 thumbnails (pre_pip36): mask36, pip36 and the pos35
            // fields.
            case 35:
            {
                
                int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
                int resultWidth = (int)((float)screenHeight * 0.70428574f), resultHeight = (int)(screenWidth / 0.70428574f);
                float heightRatio = 700.0f / (float)resultHeight;
                int pipHeight = (int)(heightRatio * (float)pipPositions.pos35Height), pipWidth = (int)(heightRatio * (float)pipPositions.pos35Width);
                float xTrans = (pipPositions.pos35OffsetX) * heightRatio;
                float yTrans = (pipPositions.pos35OffsetY) * heightRatio;
                if (shapeOnly)
                {
                    mainImage.setTranslationX(xTrans);
                    mainImage.setTranslationY(yTrans);
                }
                resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
                Bitmap bigBackground = blurBitmap(baseBitmap, 25f);
                bigBackground = Bitmap.createScaledBitmap(bigBackground, resultWidth, resultHeight, true);
                Bitmap backCornerMask = applyAlphaMask(bigBackground, R.drawable.mask36);
                Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask36), resultWidth, resultHeight, true);
                smallPip = applyMultiplyMask(smallPip, R.drawable.pip36);
                BitmapDrawable backDrawable = new BitmapDrawable(getResources(), bigBackground);
                BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    foreFrame.setBackground(foreDrawable);
                    backFrame.setBackground(backDrawable);
                }
                else
                {
                    foreFrame.setBackgroundDrawable(foreDrawable);
                    backFrame.setBackgroundDrawable(backDrawable);
                }
                pipImage.setImageBitmap(smallPip);
                if (shapeOnly)
                {
                    mainImage.setImageBitmap(Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true));
                }
            }
            break;
            
        }
    }
    
    
    /**
     * Opens ShareFragment in place of this one, with a fade, handing it the saved bitmap and its
     * path.
     */
    @SuppressLint("ResourceType")
    void openResultFragment(Bitmap result, String path)
    {
        //  Share Fragment
        Fragment fragment = new ShareFragment(result, path);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        
        //animation
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.container, fragment, fragment.toString());
        
        // commitAllowingStateLoss lets the switch happen even if the save finishes after the
        // activity has saved its state.
        transaction.commitAllowingStateLoss();
        // The path has already been passed to ShareFragment, so clearing the field leaves the next
        // save to set its own.
        savedImagePath = null;
    }
    
    /**
     * Builds the first canvas from the photo at ImagePaths.currentPath using shape 0, sizes
     * topSizeLayout to it, and wires the save and back buttons. foreFrame, backFrame and
     * pipPositions must already be set.
     */
    void initViews(View view)
    {
        
        
        mainImage = (ImageView)view.findViewById(R.id.imgDisplay);
        mainImage.setOnTouchListener(new DragTouchListener());
        pipImage = (ImageView)view.findViewById(R.id.image2PIP);
        stickerContainer = (RelativeLayout)view.findViewById(R.id.stickerPlace);
        topSizeLayout = (RelativeLayout)view.findViewById(R.id.relativeTopSizeBase);
        
        // The photo is decoded with its EXIF rotation and fitted to the screen; both bitmap fields
        // start as this same object.
        currentBitmap = scaleToScreen(loadBitmapWithRotation(ImagePaths.currentPath));
        baseBitmap = currentBitmap;
        
        // 100 px is the fallback when the theme lookup fails or throws.
        actionBarHeight = 100;
        try
        {
            TypedValue typed_value = new TypedValue();
            // This uses the app's own actionBarSize attribute; computeCanvasSize reads the
            // platform's android.R.attr.actionBarSize instead.
            if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(typed_value.data,
                        getResources().getDisplayMetrics());
            }
        }
        catch (Exception e)
        {
        }
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        
        getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(displaymetrics);
        
        // Three action-bar heights are reserved below the canvas; for example, 1920 − 3 × 168 =
        // 1416.
        canvasHeight = displaymetrics.heightPixels - actionBarHeight * 3;
        screenWidth = displaymetrics.widthPixels;
        float widthToHeightRatio = 0.70428574f;
        // These sizes repeat the start of every applyPipLayout case. selectedShape starts at 0, so
        // this first frame uses shape 0's mask1 and pip1 and its PipPositions values.
        int screenHeight = (int)(canvasHeight), screenWidth = this.screenWidth;
        int resultWidth = (int)((float)screenHeight * widthToHeightRatio), resultHeight = (int)(screenWidth / widthToHeightRatio);
        float heightRatio = 700.0f / (float)resultHeight;
        int pipHeight = (int)(pipPositions.pos0Height * heightRatio);
        int pipWidth = (int)(pipPositions.pos0Width * heightRatio);
        // The offsets are scaled by heightRatio. With heightRatio 0.4566, shape 0's 290 and 266
        // move the image about 132 px right and 121 px down.
        mainImage.setTranslationX((pipPositions.pos0OffsetX * heightRatio));
        mainImage.setTranslationY((pipPositions.pos0OffsetY * heightRatio));
        resultHeight = resultHeight > screenHeight ? screenHeight : resultHeight;
        
        // The first background blurs currentBitmap, which at this point is the same object as
        // baseBitmap.
        Bitmap smallBackground = blurBitmap(currentBitmap, 25f);
        smallBackground = Bitmap.createScaledBitmap(smallBackground, resultWidth, resultHeight, true);
        
        Bitmap backCornerMask = applyAlphaMask(smallBackground, R.drawable.mask1);
        Bitmap smallPip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask1), resultWidth, resultHeight, true);
        smallPip = applyMultiplyMask(smallPip, R.drawable.pip1);
        
        BitmapDrawable backDrawable = new BitmapDrawable(getResources(), smallBackground);
        BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), backCornerMask);
        // Unlike applyPipLayout, these calls have no API level branch and use setBackground
        // directly.
        foreFrame.setBackground(foreDrawable);
        backFrame.setBackground(backDrawable);
        
        pipImage.setImageBitmap(smallPip);
        
        
        // The photo is stretched to the same size as the frames, so mainImage, the blur and the
        // frame line up before translation.
        Bitmap scaledImage = Bitmap.createScaledBitmap(currentBitmap, resultWidth, resultHeight, true);
        mainImage.setImageBitmap(scaledImage);
        
        // The computed canvas size is assigned first and then overwritten below by the scaled
        // image's size, so topSizeLayout ends up exactly as large as the photo bitmap.
        Point canvasSize = computeCanvasSize(getActivity(), resultWidth, resultHeight);
        topSizeLayout.getLayoutParams().width = canvasSize.x;
        topSizeLayout.getLayoutParams().height = canvasSize.y;
        
        // The saved PNG is drawn from topSizeLayout, so these dimensions are also the dimensions
        // of the saved image.
        topSizeLayout.getLayoutParams().height = scaledImage.getHeight();
        topSizeLayout.getLayoutParams().width = scaledImage.getWidth();
        
        //Save
        view.findViewById(R.id.imageSaveBase).setOnClickListener(new SaveClickListener());
        
        //Back
        view.findViewById(R.id.imageBackBase).setOnClickListener(new HomeNavigationListener());
        
        
    }
    
    /**
     * Marks the given sticker as the one being edited
     */
    
    public void setSelectedSticker(StickerView sv)
    {
        
        // Before the first sticker exists, there is no previous selection to clear.
        if (selectedSticker != null)
        {
            selectedSticker.setInEdit(false);
        }
        // sv must be non-null, because it is put into edit mode right after.
        selectedSticker = sv;
        //set selected sticker in edit Mode
        selectedSticker.setInEdit(true);
        
    }
    
    /**
     * Listeners for background layout
     */
    
    /**
     * Background click events will be handled here, root background will be changed
     */
    class BackgroundSelectListener implements RecyclerItemClickHelper.ItemClickListener
    {
        /**
         * Replaces the background with the stock image at the tapped position and redraws only the
         * backgrounds and frame. The position indexes the 30 entries of bigBackgroundIds.
         */
        @Override
        public void onItemClick(View view, int position)
        {
            //background image replaces the old one
            baseBitmap = BitmapFactory.decodeResource(getActivity().getResources(), bigBackgroundIds[position]);
            // shapeOnly is false, so the photo in mainImage keeps its content and position.
            applyPipLayout(selectedShape, false);
        }
    }
    
    /**
     * Switches to the tapped shape and redraws everything, including the photo and its offsets.
     */
    class ShapeSelectListener implements RecyclerItemClickHelper.ItemClickListener
    {
        @Override
        public void onItemClick(View view, int position)
        {
            // Remembered so that a later photo or background change redraws this same shape.
            selectedShape = position;
            applyPipLayout(position, true);
        }
    }
    
    /**
     * Add StickerView to RelativeLayout
     */
    
    public void addStickerView(Bitmap im)
    {
        // Creates a sticker from the bitmap, adds it centred in stickerContainer, records it in
        // stickers, and makes it the selected one.
        final StickerView stickerView = new StickerView(getActivity());
        stickerView.setBitmap(im);
        
        // set listener to stickers
        stickerView.setOperationListener(new StickerView.OperationListener()
        {
            @Override
            public void onDelete()
            {
                // current sticker is deleted
                stickers.remove(stickerView);
                // The view is taken out of the container as well as the list, keeping the two in
                // step.
                stickerContainer.removeView(stickerView);
            }
            
            @Override
            public void onSelect(StickerView selectedSticker)
            {
                // the previous sticker leaves edit mode
                PipFragment.this.selectedSticker.setInEdit(false);
                // the tapped sticker becomes the edited one
                PipFragment.this.selectedSticker = selectedSticker;
                // selectedSticker cannot be null here, because addStickerView selects each sticker
                // as it adds it.
                PipFragment.this.selectedSticker.setInEdit(true);
            }
            
            @Override
            public void onBringToFront(StickerView stickerView)
            {
                // Example: with [A, B, C, D] and B tapped, size − 1 = 3 is taken before the remove
                // at index 1 gives [A, C, D], and the insert at 3 gives [A, C, D, B]; the last
                // sticker stays last. StickerView has already brought itself to the front of
                // stickerContainer. A sticker not in the list gives −1; the remove then throws,
                // and the catch leaves the list unchanged.
                final int currentIndex = stickers.indexOf(stickerView);
                if (currentIndex == stickers.size())
                {
                    return;
                }
                try
                {
                    // move the sticker to the end of the list
                    stickers.add(stickers.size() - 1, (StickerView)stickers.remove(currentIndex));
                }
                catch (Exception e)
                {
                
                }
            }
            
            
        });
        
        // MATCH_PARENT lets the sticker view cover the whole container, with the centre rules
        // placing it in the middle.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        stickerContainer.addView(stickerView, lp);
        stickers.add(stickerView);  // list added
        // The new sticker takes over edit mode from any previous one.
        setSelectedSticker(stickerView);  // current selection is handled here
        
        stickerContainer.invalidate();
        
        selectedSticker.invalidate();
    }
    
    /**
     * Sets up the background recyclers
     */
    
    void initBackgroundRecyclers(View view)
    {
        // Finds the panel that holds the background and shape recyclers; BackKeyListener and the
        // bottom menu toggle it.
        backgroundPanel = (RelativeLayout)view.findViewById(R.id.relativeShowBackgroundRecycler);
        
        //Set up recycler for background selection
        RecyclerView myRecyclerColor = (RecyclerView)view.findViewById(R.id.my_recycler_color_back);
        myRecyclerColor.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        myRecyclerColor.setHasFixedSize(true);
        // The background recycler uses backgroundAdapter (the 30 stock images), and taps go to
        // BackgroundSelectListener.
        myRecyclerColor.setAdapter(backgroundAdapter);
        
        //Set up recycler for PIP shape selection
        RecyclerView myRecyclerImage = (RecyclerView)view.findViewById(R.id.my_recycler_image_back);
        myRecyclerImage.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        myRecyclerImage.setHasFixedSize(true);
        // The shape recycler uses imageBackAdapter (the 36 thumbnails), and taps go to
        // ShapeSelectListener.
        myRecyclerImage.setAdapter(imageBackAdapter);
        
        //Listeners for background recycler
        myRecyclerImage.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new ShapeSelectListener()));
        myRecyclerColor.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new BackgroundSelectListener()));
        
        
    }
    
    /**
     * Opens the system details screen for this app's package, where the user can grant permissions
     * by hand.
     */
    public void openAppSettings()
    {
        //Open settings to provide permission
        Intent appSettings = new Intent();
        appSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettings.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(appSettings);
    }
    
    /**
     * Function to set up Bottom Menu Recycler view
     */
    
    void initBottomMenu(View view)
    {
        // The horizontal bottom menu; a tapped position goes to BottomMenuListener.
        RecyclerView myRecyclerBottom = (RecyclerView)view.findViewById(R.id.my_recycler_Bottom);
        myRecyclerBottom.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        myRecyclerBottom.setHasFixedSize(true);
        myRecyclerBottom.setAdapter(bottomMenuAdapter);
        myRecyclerBottom.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new BottomMenuListener()));
        
        
    }
    
    /**
     * The picked image returns through onActivityResult under pickImageRequest.
     */
    public void pickImageFromGallery()
    {
        Intent in = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(in, pickImageRequest);
    }
    
    /**
     * Saves the collage to external storage in the background
     */
    
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap>
    {
        /**
         * The collage is drawn into a bitmap in onPreExecute, on the UI thread, where views may be
         * drawn. doInBackground only encodes and writes the PNG. The bitmap returned from the
         * background step is what ShareFragment receives; it is null when the write failed.
         */
        View anchorView;
        /**
         * Drawn in onPreExecute and then compressed in the background step.
         */
        Bitmap imageToSave = null;
        Snackbar statusSnackbar;
        /**
         * Taken in onPreExecute; its milliseconds name the file, giving a new name for each save
         * made in a different millisecond.
         */
        Calendar timestamp;
        File imageFile = null;
        
        public SaveImageTask(View v)
        {
            this.anchorView = v;
        }
        
        /**
         * Writes imageToSave as a PNG under the "Text Fun" folder of external storage and returns
         * it, or returns null when writing fails.
         */
        protected Bitmap saveCollageToFile(Void... args)
        {
            File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text Fun/");
            // mkdirs creates any missing folders; its result is not checked, and an existing
            // folder is fine.
            appDir.mkdirs();
            
            try
            {
                // filename to save with timestamp
                imageFile = new File(appDir, "image" + timestamp.getTimeInMillis() + ".png");
            }
            catch (Exception r)
            {
            }
            
            // try-with-resources closes the stream on both success and failure.
            try (OutputStream foutStream = new FileOutputStream(imageFile))
            {
                // For PNG the quality value does not matter; the encoding is lossless.
                imageToSave.compress(Bitmap.CompressFormat.PNG, 100, foutStream);
                foutStream.flush();
                // Scanned once written, so the gallery indexes the finished picture
                MediaScannerConnection.scanFile(getActivity(), new String[]{imageFile.getPath()}, null, new MediaScanListener());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Nothing saved: showSaveResult says so instead of opening the share screen
                return null;
            }
            //file Save
            savedImagePath = imageFile.getPath();
            // The same bitmap that was drawn goes on to ShareFragment.
            return imageToSave;
        }
        
        /**
         * Runs on the UI thread: null shows "Image not saved"; otherwise it opens ShareFragment
         * and reports success.
         */
        protected void showSaveResult(Bitmap toSave)
        {
            super.onPostExecute(toSave);
            if (toSave == null)
            {
                Snackbar.make(anchorView, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            
            // savedImagePath was set in the background step just before this bitmap was returned.
            openResultFragment(toSave, savedImagePath);
            statusSnackbar = Snackbar.make(anchorView, "Image Saved Successfully", Snackbar.LENGTH_LONG);
            statusSnackbar.show();
        }
        
        @Override
        protected Bitmap doInBackground(Void... args)
        {
            // The only work done off the UI thread: compressing and writing the file.
            return saveCollageToFile(args);
        }
        
        @Override
        protected void onPostExecute(Bitmap toSave)
        {
            // Forwards to showSaveResult on the UI thread.
            showSaveResult(toSave);
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            statusSnackbar = Snackbar.make(anchorView, "Please wait....", Snackbar.LENGTH_LONG);
            //deselect the sticker so its edit frame is not drawn
            if (selectedSticker != null)
            {
                selectedSticker.setInEdit(false);
            }
            // The wait message is shown before drawing, because drawing the layout may take a
            // moment.
            statusSnackbar.show();
            timestamp = Calendar.getInstance();
            //render the collage layout into a bitmap
            imageToSave = Bitmap.createBitmap(topSizeLayout.getWidth(), topSizeLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(imageToSave);
            
            // Draws the layout with all its children, including stickerContainer's stickers, so
            // the saved image shows exactly what is on screen.
            topSizeLayout.draw(c);
            
        }
        
        /**
         * The scan result is not used; the callback does nothing.
         */
        class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener
        {
            @Override
            public void onScanCompleted(String path, Uri uri)
            {
            
            }
        }
    }
    
    /**
     * Function to check the Storage Permissions
     */
    public boolean hasStoragePermissions()
    {
        // True only when both READ and WRITE external storage permissions are granted.
        return (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
    
    public void showFancyTextDialog(final View anchor)
    {
        // Asks for up to ten characters and adds them as a fancy-letter sticker in the current
        // fancyStyle.
        android.support.v7.app.AlertDialog.Builder fancyTextBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        
        //set up text input
        final EditText input = new EditText(getActivity());
        // LengthFilter stops input at 10 characters, which bounds the width of the appended
        // bitmap.
        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(10)});
        
        fancyTextBuilder.setMessage("Enter Your Text");
        
        fancyTextBuilder.setTitle("Create Fancy Text");
        // Not cancelable, so only the two buttons close the dialog.
        fancyTextBuilder.setCancelable(false);
        fancyTextBuilder.setView(input);
        
        fancyTextBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Surrounding whitespace is trimmed, while spaces inside the text become blank
                // tiles.
                fancyText = input.getText().toString().trim();
                
                if (fancyText == null || fancyText.equalsIgnoreCase(""))
                {
                    //fall back to default text
                    addStickerView(createFancyText("ab"));
                }
                else
                {
                    // The letters are built from fancyStyle as it was when the dialog was opened,
                    // unless another style button has been tapped since.
                    addStickerView(createFancyText(fancyText));
                }
                if (anchor != null)
                {
                    // The keyboard is hidden through the tapped button's window token.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
                }
            }
        });
        
        fancyTextBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (anchor != null)
                {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
                }
                dialog.dismiss();
                dialog.cancel();
            }
        });
        fancyTextBuilder.show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only pickImageRequest is handled; results with other request codes are ignored.
        switch (requestCode)
        {
            case pickImageRequest:
                // A cancelled pick, or one with no data, shows the "haven't picked" message and
                // leaves the current photo as it is.
                if (requestCode == pickImageRequest && resultCode == getActivity().RESULT_OK && data != null)
                {
                    try
                    {
                        String[] location = {MediaStore.Images.Media.DATA};
                        // Asks the content resolver for the file path column of the picked item;
                        // setImagePath needs a path on disk.
                        Cursor c1 = getActivity().getContentResolver().query(data.getData(), location, null, null, null);
                        String picturePath;
                        try
                        {
                            c1.moveToFirst();
                            int index = c1.getColumnIndex(location[0]);
                            // A missing column gives index −1, and getString then throws into the
                            // outer catch.
                            picturePath = c1.getString(index);
                        }
                        finally
                        {
                            // The cursor is closed whether or not reading the path succeeded; a
                            // null cursor throws here too and ends in the outer catch.
                            c1.close();
                        }
                        // setImagePath redraws the canvas only if the Gallery item set pipEnabled.
                        setImagePath(picturePath);
                    }
                    catch (Exception e)
                    {
                        Log.d("DEBUG", "Ex  " + e.toString());
                        // Any failure while reading the result shows one generic retry message.
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
                }
                
        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Loaded once here and shared by the three panels.
        slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slider_up);
        
        presetResources = new StickerResources();
        
        // Must exist before onCreateView, because initViews reads shape 0's sizes and offsets from
        // it.
        pipPositions = new PipPositions();
        stickers = new ArrayList<>();
        // The colour array is read from resources and handed to colorAdapter.
        colorValues = getActivity().getResources().getIntArray(R.array.color);
        colorAdapter = new ColorAdapter(getActivity(), colorValues);
        
        ArrayList<String> bottomIconLabels = new ArrayList<>();
        ArrayList<String> stickerStrings = new ArrayList<>();
        
        //labels for the bottom menu
        bottomIconLabels.add("Gallery");
        bottomIconLabels.add("Select PIP");
        bottomIconLabels.add("Effect");
        bottomIconLabels.add("Text Collage");
        bottomIconLabels.add("Fancy Text");
        bottomIconLabels.add("Sticker");
        
        // The five category labels, in the order that initStickerMenu maps positions 0 to 4 onto
        // sticker arrays.
        stickerStrings.add("Food");
        stickerStrings.add("Love");
        stickerStrings.add("Text");
        stickerStrings.add("Smile");
        stickerStrings.add("Fun");
        stickerTextAdapter = new StickerAdapter(stickerStrings, getActivity());
        
        bottomIcons = new Integer[]{
                R.mipmap.gallery,
                R.mipmap.selectpip,
                R.mipmap.imageeffect,
                R.mipmap.textcollage,
                R.mipmap.fancytext,
                R.mipmap.sticker
        };
        // Icons and labels are paired by index; both hold six items in the order
        // BottomMenuListener expects.
        bottomMenuAdapter = new TextIconAdapter(bottomIcons, bottomIconLabels, getActivity());
        
        //presetPipIds
        
        
        presetPipIds = new Integer[]{
                R.drawable.pre_pip1,
                R.drawable.pre_pip2,
                R.drawable.pre_pip3,
                R.drawable.pre_pip4,
                R.drawable.pre_pip5,
                R.drawable.pre_pip6,
                R.drawable.pre_pip7,
                R.drawable.pre_pip8,
                R.drawable.pre_pip9,
                R.drawable.pre_pip10,
                R.drawable.pre_pip11,
                R.drawable.pre_pip12,
                R.drawable.pre_pip13,
                R.drawable.pre_pip14,
                R.drawable.pre_pip15,
                R.drawable.pre_pip16,
                R.drawable.pre_pip17,
                R.drawable.pre_pip18,
                R.drawable.pre_pip19,
                R.drawable.pre_pip20,
                R.drawable.pre_pip21,
                R.drawable.pre_pip22,
                R.drawable.pre_pip23,
                R.drawable.pre_pip24,
                R.drawable.pre_pip25,
                R.drawable.pre_pip26,
                R.drawable.pre_pip27,
                R.drawable.pre_pip28,
                R.drawable.pre_pip29,
                R.drawable.pre_pip30,
                R.drawable.pre_pip31,
                R.drawable.pre_pip32,
                R.drawable.pre_pip33,
                R.drawable.pre_pip34,
                R.drawable.pre_pip35,
                R.drawable.pre_pip36
        };
        
        // Thirty stock backgrounds; their thumbnails in backgroundAdapter use the same order, so a
        // tap position indexes this array directly.
        bigBackgroundIds = new Integer[]{
                R.drawable.big_bg1,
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
        
        //Recycler Adapters
        imageBackAdapter = new ScaledThumbnailAdapter(presetPipIds, getActivity(), false);
        
        
        // Both recycler adapters exist before onCreateView attaches them.
        backgroundAdapter = new ThumbnailAdapter(bigBackgroundIds, getActivity());
        
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        
        // Inflates the layout and runs the init steps in order, returning the root view.
        View rootView = inflater.inflate(R.layout.pip_fragment, container, false);
        
        
        // The frames must be found before initViews, which sets their backgrounds.
        backFrame = (FrameLayout)rootView.findViewById(R.id.frameBack);
        foreFrame = (FrameLayout)rootView.findViewById(R.id.frameFore);
        
        
        // The permission request runs without waiting for an answer; setup continues either way.
        if (!hasStoragePermissions())
        {
            requestStoragePermission();
        }
        
        // The canvas is built first, because the later init steps use the views found there.
        initViews(rootView);
        
        initBottomMenu(rootView);
        
        initBackgroundRecyclers(rootView);
        
        initFancyButtons(rootView);
        
        initStickerMenu(rootView);
        
        // The grid was already set up inside initStickerMenu; this recomputes the same values.
        setupGalleryGrid();
        
        return rootView;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The case labels compare against final int fields with constant initializers, which Java
        // treats as constants.
        switch (requestCode)
        {
            case storagePermissionCode:
                
                // If request is cancelled, the result[] is empty
                if (grantResults.length > 0)
                {
                    // Index 0 is READ and index 1 is WRITE, the order requestStoragePermission
                    // uses.
                    boolean readPermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writePermissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (!readPermissionGranted || !writePermissionGranted)
                    {
                        // Either denial sends the user to the app's settings screen.
                        openAppSettings();
                    }
                }
                break;
            
            // The code requestStoragePermissionOrPick uses for READ alone. A grant goes straight to
            // the gallery picker. A denial or cancel opens settings and shows a toast.
            case permissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    pickImageFromGallery();
                }
                else
                {
                    openAppSettings();
                    Toast.makeText(getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();
                }
                break;
            
        
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        //Listen for the back key on the root view
        getView().setFocusableInTouchMode(true);
        
        getView().requestFocus();
        // Focus is taken again on each resume, so the back key reaches BackKeyListener after
        // returning from other screens.
        getView().setOnKeyListener(new BackKeyListener());
    }
    
    /**
     * The first fancy button selects letter style 0 and opens the text dialog.
     */
    class FancyTextClickListener implements View.OnClickListener
    {
        //Fancy option
        public void onClick(View v)
        {
            fancyStyle = 0;
            showFancyTextDialog(v);
            
        }
    }
    
    class AppSettingsListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Intent appSettings = new Intent();
            appSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettings.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivity(appSettings);
        }
    }
    
    void initFancyButtons(View mainview)
    {
        // Finds the panel holding the style buttons; the bottom menu and back key toggle it.
        fancyTextPanel = (RelativeLayout)mainview.findViewById(R.id.showFancyTextRelative);
        
        // Five buttons select styles 0 to 4. The style lives in a field, so the last button tapped
        // decides the letters.
        ImageView btnFancy1, btnFancy2, btnFancy3, btnFancy4, btnFancy5;
        btnFancy1 = (ImageView)mainview.findViewById(R.id.imageFancyButton1);
        btnFancy2 = (ImageView)mainview.findViewById(R.id.imageFancyButton2);
        btnFancy3 = (ImageView)mainview.findViewById(R.id.imageFancyButton3);
        btnFancy4 = (ImageView)mainview.findViewById(R.id.imageFancyButton4);
        btnFancy5 = (ImageView)mainview.findViewById(R.id.imageFancyButton5);
        
        // Listeners on Fancy Text
        
        
        btnFancy1.setOnClickListener(new FancyTextClickListener());
        btnFancy2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                fancyStyle = 1;
                showFancyTextDialog(v);
                
            }
        });
        
        btnFancy3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                fancyStyle = 2;
                showFancyTextDialog(v);
                
            }
        });
        
        btnFancy4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                fancyStyle = 3;
                showFancyTextDialog(v);
            }
        });
        
        btnFancy5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                fancyStyle = 4;
                showFancyTextDialog(v);
                
            }
        });
    }
    
    /**
     * Dispatches the six bottom menu items by position: 0 Gallery, 1 Select PIP, 2 Effect, 3 Text
     * Collage, 4 Fancy Text, 5 Sticker.
     */
    class BottomMenuListener implements RecyclerItemClickHelper.ItemClickListener
    {
        @Override
        public void onItemClick(View view, int position)
        {
            //handle click events here
            switch (position)
            {
                case 0:
                    //Gallery
                    pipEnabled = true;
                    // pipEnabled is set before picking, so the photo returned through setImagePath
                    // redraws the canvas.
                    requestStoragePermissionOrPick();
                    fancyTextPanel.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    break;
                
                
                // Toggles the shape and background panel. pipEnabled becomes false, so a gallery
                // result still pending would not redraw.
                case 1:
                    // Select PIP
                    pipEnabled = false;
                    fancyTextPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    // A second tap closes the panel; the slide animation plays only on opening.
                    if (backgroundPanel.getVisibility() == View.VISIBLE)
                    {
                        backgroundPanel.setVisibility(View.GONE);
                    }
                    else
                    {
                        backgroundPanel.startAnimation(slideAnimation);
                        backgroundPanel.setVisibility(View.VISIBLE);
                    }
                    break;
                
                case 2:
                    //Filter
                    fancyTextPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);
                    // The filter runs on currentBitmap; the result comes back through
                    // PreviewUpdateCallback.
                    FilterDialog filterDialog = new FilterDialog(currentBitmap);
                    filterDialog.resultListener = (new PreviewUpdateCallback());
                    //Show dialog to select filter
                    filterDialog.show(getFragmentManager(), "square");
                    break;
                
                
                case 5:
                    //Sticker
                    fancyTextPanel.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);
                    // Toggles the sticker panel and closes the other two.
                    if (stickerPanel.getVisibility() == View.VISIBLE)
                    {
                        stickerPanel.setVisibility(View.GONE);
                    }
                    else
                    {
                        stickerPanel.startAnimation(slideAnimation);
                        stickerPanel.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    //Text Overlay
                    fancyTextPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);
                    //Shows dialog to create a text image
                    // The dialog cuts its letters from the photo being edited.
                    ImagePaths.squareImagePath = ImagePaths.currentPath;
                    // The dialog's bitmap comes back through CollageSaveCallback and is added as a
                    // sticker.
                    TextImageDialog textOverlayDialog = new TextImageDialog();
                    textOverlayDialog.callback = (new CollageSaveCallback());
                    textOverlayDialog.show(getFragmentManager(), "square");
                    break;
                
                // Toggles the style buttons; the text itself is asked for only after a style
                // button is tapped.
                case 4:
                    // Fancy Text, show recycler
                    if (fancyTextPanel.getVisibility() == View.VISIBLE)
                    {
                        fancyTextPanel.setVisibility(View.GONE);
                    }
                    else
                    {
                        fancyTextPanel.startAnimation(slideAnimation);
                        fancyTextPanel.setVisibility(View.VISIBLE);
                    }
                    backgroundPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    break;
                
                
                // Positions outside 0 to 5 do nothing.
                default:
                    break;
            }
        }
        
        //Preview update callback, inner Class of enclosing class
        class PreviewUpdateCallback implements BitmapCallback
        {
            @Override
            public void onBitmapReady(Bitmap bitmap)
            {
                // The filtered bitmap becomes currentBitmap, so a later shape change uses it.
                // baseBitmap is left alone, so the blurred background still comes from the
                // unfiltered image.
                currentBitmap = bitmap;
                // The bitmap is shown as returned, without the resize to layout size that
                // applyPipLayout applies.
                mainImage.setImageBitmap(bitmap);
            }
        }
        
        
        class CollageSaveCallback implements BitmapCallback
        {
            @Override
            public void onBitmapReady(Bitmap bitmap)
            {
                // The dialog's image is placed over the canvas as a new selected sticker.
                addStickerView(bitmap);
            }
        }
        
        
    }
    
    /**
     * Leaves this screen for HomeFragment with a fade, like the back key when no panel is open.
     */
    class HomeNavigationListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            //back
            HomeFragment fragment = new HomeFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // animation
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            transaction.replace(R.id.container, fragment, fragment.toString());
            transaction.commitAllowingStateLoss();
            
        }
    }
    
    class SaveClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            // The ad is requested and the save starts right after; neither waits for the other.
            loadInterstitialAd();
            saveCollage(v);
            
        }
    }
    
    
    /**
     * Below M, permissions are granted at install, so the picker opens directly. From M on,
     * READ_EXTERNAL_STORAGE is checked at run time and, if absent, requested under
     * permissionRequestCode. onRequestPermissionsResult then opens the picker once it is granted.
     */
    void requestStoragePermissionOrPick()
    {
        //call the Permission requesting function
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            //Older SDKs automatically grant access
            pickImageFromGallery();
        }
        else
        {
            
            //new SDKs require explicit user permission
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                //If set to Allow permission
                //Intent to pick image from gallery
                pickImageFromGallery();
            }
            else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                
                //Request permission again after an earlier denial
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
            }
            else
            {
                //Request permission from User
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                
            }
        }
    }
    
    /**
     * Saves only when storage permission is present; otherwise it shows a snackbar whose action
     * opens the app's settings.
     */
    void saveCollage(View anchor)
    {
        //Checks if Storage permission is authorized yet or not
        if (StoragePermissions.hasStoragePermission(getActivity()))
        {
            //Saving Collage as Image
            if (selectedSticker != null)
            {
                //deselect the sticker so its edit frame is not saved
                selectedSticker.setInEdit(false);
            }
            
            (new SaveImageTask(anchor)).execute();
            
        }
        else
        {
            //Set Snackbar Properly
            Snackbar permissionSnackbar = Snackbar.make(anchor, "External storage permission is necessary", Snackbar.LENGTH_LONG).setAction("Setting", new AppSettingsListener());
            // The action text is shown in red.
            permissionSnackbar.setActionTextColor(Color.RED);
            View sbView = permissionSnackbar.getView();
            // The snackbar's message view is looked up by id so that its text can be shown in
            // yellow.
            TextView textView = (TextView)sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            permissionSnackbar.show();
        }
        
    }
    
    /**
     * Sets up the sticker grid and its category recycler. Tapping a grid item adds the matching
     * sticker and closes the panel.
     */
    void initStickerMenu(View mainView)
    {
        // galleryGrid must be found before setupGalleryGrid runs just below.
        galleryGrid = (GridView)mainView.findViewById(R.id.gridViewGallary);
        
        //set Grid Items
        setupGalleryGrid();
        
        // Relative Layout Sticker Panel where the sticker grid is shown
        stickerPanel = (RelativeLayout)mainView.findViewById(R.id.relativeImgRecyclerSticker);
        
        RecyclerView myRecyclerSticker = (RecyclerView)mainView.findViewById(R.id.my_recycler_stickerText);
        myRecyclerSticker.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        myRecyclerSticker.setHasFixedSize(true);
        myRecyclerSticker.setAdapter(stickerTextAdapter);
        myRecyclerSticker.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new RecyclerItemClickHelper.ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The category is stored so that the grid click knows which array its position
                // belongs to.
                selectedStickerGroup = position;
                switch (position)
                {
                    case 0:
                        //Food
                        galleryAdapter = new GridAdapter(getActivity(), presetResources.foodStickers);
                        galleryGrid.setAdapter(galleryAdapter);
                        break;
                    
                    case 1:
                        //Love
                        galleryAdapter = new GridAdapter(getActivity(), presetResources.loveStickers);
                        galleryGrid.setAdapter(galleryAdapter);
                        break;
                    
                    case 2:
                        //Text
                        galleryAdapter = new GridAdapter(getActivity(), presetResources.textStickers);
                        galleryGrid.setAdapter(galleryAdapter);
                        break;
                    
                    case 3:
                        //Smile
                        galleryAdapter = new GridAdapter(getActivity(), presetResources.smileStickers);
                        galleryGrid.setAdapter(galleryAdapter);
                        break;
                    
                    case 4:
                        //Fun
                        galleryAdapter = new GridAdapter(getActivity(), presetResources.funStickers);
                        galleryGrid.setAdapter(galleryAdapter);
                        break;
                    
                    
                    // Any other position shows the food stickers; the five categories only produce
                    // positions 0 to 4.
                    default:
                        galleryAdapter = new GridAdapter(getActivity(), presetResources.foodStickers);
                        galleryGrid.setAdapter(galleryAdapter);
                        
                        break;
                }
            }
        }));
        
        try
        {
            // The grid starts with food stickers, matching the default selectedStickerGroup of 0.
            galleryAdapter = new GridAdapter(getActivity(), presetResources.foodStickers);
            galleryGrid.setAdapter(galleryAdapter);
            galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                @SuppressLint("WrongConstant")
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
                {
                    // The panel closes before the sticker is added, so the new sticker is visible.
                    stickerPanel.setVisibility(View.GONE);
                    
                    if (selectedStickerGroup == 0)
                    {
                        // The grid position indexes the same array the current grid adapter was
                        // built from, so the image added matches the one tapped.
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(), presetResources.foodStickers[position]));
                    }
                    else if (selectedStickerGroup == 1)
                    {
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(), presetResources.loveStickers[position]));
                    }
                    else if (selectedStickerGroup == 2)
                    {
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(), presetResources.textStickers[position]));
                    }
                    else if (selectedStickerGroup == 3)
                    {
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(), presetResources.smileStickers[position]));
                    }
                    else if (selectedStickerGroup == 4)
                    {
                        // A group value outside 0 to 4 matches no branch, and no sticker is added.
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(), presetResources.funStickers[position]));
                    }
                    
                }
            });
        }
        catch (Exception e)
        {
            
        }
        
    }
    
    
}
