/*
 * Runs the photo editing screen. It loads the photo at ImagePaths.imagePath, scales it to the
 * screen and sizes sizeLayout around it, then lets the user stack StickerView overlays in
 * canvasLayout, tracked in overlays with selectedOverlay as the one in edit mode. A five-tab
 * bottom menu picks a new photo, filters originalBitmap, builds letter-bitmap text, loads a second
 * photo through the square dialog as a sticker, or opens the sticker grid. Saving draws sizeLayout
 * into a bitmap on the UI thread, writes it as a PNG in an AsyncTask, then opens ShareFragment.
 * onCreate must run before onCreateView, because the adapters, stickerSet and overlays it creates
 * are used while the views are bound.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import android.Manifest;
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
import android.widget.TextView;
import android.widget.Toast;

import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.adapter.GridAdapter;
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

/**
 * A plain platform Fragment whose views come from R.layout.image_edit. The fields below are shared
 * between the tab listeners, the dialogs' callbacks and the save task, all of which run on the UI
 * thread except writeImageFile.
 */
@SuppressLint("WrongConstant")
public class ImageEditFragment extends Fragment {

    /**
     * Request code for requestPermissions. onRequestPermissionsResult matches on it and then opens
     * the gallery picker or the settings screen.
     */
    private final int permissionRequest =3;
    /**
     * noneIndex and firstTab are used as case labels in MenuSelectListener, so they must stay
     * final with constant initializers. They match bottom tabs 0 (Gallery) and 1 (Effect).
     */
    final int noneIndex =0;
    final int firstTab = 1;
    /**
     * Request code for the gallery pick intent. onActivityResult handles only this code.
     */
    private final int pickImageRequest =6;
    /**
     * Every StickerView added by addOverlay, in insertion order. onBringToFront moves an entry
     * toward the end and onDelete removes it along with its view.
     */
    public ArrayList<View> overlays;
    /**
     * Empty until onCreate fills it with five icons, one per entry of tabsList and in the same
     * order.
     */
    public Integer[] tabIcons =  {};
    /**
     * The sticker currently in edit mode. It stays null until the first addOverlay, which is why
     * most callers test it before use.
     */
    public StickerView selectedOverlay;
    StickerAdapter textStickerAdapter;
    GridAdapter galleryAdapter;
    RecyclerView stickerRecycler;
    Animation slideInAnimation;
    Animation slideUpAnimation;
    StickerResources stickerSet;
    /**
     * The photo that FilterDialog starts from. It is replaced only when a new main photo is
     * loaded.
     */
    Bitmap originalBitmap;
    RelativeLayout canvasLayout;
    RelativeLayout sizeLayout;
    ImageView photoView;
    RelativeLayout stickerLayout;
    RelativeLayout fancyTextLayout;
    /**
     * The bitmap photoView shows. Filter results replace it without touching originalBitmap.
     */
    Bitmap currentBitmap=null;
    private int columnWidth;
    private GridView gridView;
    TextIconAdapter tabAdapter;
    /**
     * Letter style 0 to 4, set by the fancy text button the user tapped. createTextBitmap passes
     * it to LetterBitmapLoader for every letter.
     */
    private int fancyStyle=0;
    /**
     * Routes a picked photo in loadImage. When false, the photo replaces the main one. When true,
     * it goes to TextImageDialog and returns as a sticker. The Gallery tab clears it, and the
     * Fancy Text and Text Collage tabs set it.
     */
    boolean cropToSquare=false;
    String fancyText=null;
    /**
     * Set by writeImageFile only after the PNG is written, handed to ShareFragment, then cleared
     * by showResultFragment.
     */
    String savedPath;
    /**
     * Sticker category 0 to 4, written by TabSelectListener before it swaps the grid adapter.
     * GalleryItemClickListener reads it so that a grid position indexes the same array the adapter
     * shows.
     */
    int selectedTab=0;


    /**
     * Builds a horizontal strip that starts with the ic_rename drawable and adds one piece per
     * character: blank_image for whitespace, otherwise the letter bitmap in the current
     * fancyStyle. For "a b" the strip is ic_rename, a, blank, b. Each appendBitmap call widens the
     * strip by the new piece and takes that piece's height.
     */
    private Bitmap createTextBitmap(String text)
    {
        Bitmap bmp = BitmapFactory.decodeResource(
                getActivity().getResources(), R.drawable.ic_rename);

        // the index only advances when the letter was appended without an exception
        for (int i = 0; i < text.length(); )
        {
            try {
                if(Character.isWhitespace(text.charAt(i)))
                {

                    bmp = appendBitmap(bmp, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.blank_image));
                }else
                {
                    bmp = appendBitmap(bmp, LetterBitmapLoader.loadSetLetter(getActivity(), text.charAt(i), fancyStyle));
                }
                ++i;
            }catch (Exception e){}

        }
        return bmp;
    }


    /**
     * Lays the sticker grid out as four fixed columns. Padding and spacing are both 8 dp, so the
     * screen width holds four columns plus five gaps: two edges and three between columns.
     */
    private void configureGrid ()
    {

        // Any exception, such as gridView not yet bound, stops the setup where it happened and is
        // dropped.
        try {


            Resources r = getResources();


            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());

            int screenWidth = getScreenWidth();
            // With 8 dp equal to 16 px and a 1080 px screen: (1080 - 5 * 16) / 4 = 250 px per
            // column.
            columnWidth = (int) ((screenWidth - ((4 + 1) * padding)) / 4);
            gridView.setNumColumns(4);

            gridView.setColumnWidth(columnWidth);

            // NO_STRETCH keeps each column at exactly columnWidth instead of spreading spare
            // pixels into it.
            gridView.setStretchMode(GridView.NO_STRETCH);
            gridView.setPadding((int) padding, (int) padding, (int) padding,
                    (int) padding);

            gridView.setHorizontalSpacing((int) padding);
            gridView.setVerticalSpacing((int) padding);


        }catch (Exception e){}
    }



    /**
     * Scales a bitmap to the window in one of three ways and keeps the aspect ratio. It may
     * upscale as well as shrink. The result's size later drives computeDisplaySize and the saved
     * snapshot size.
     */
    public Bitmap scaleToScreen(Bitmap original)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenHeight = metrics.heightPixels;

        Bitmap bitmap=original;

        float originalWidth= bitmap.getWidth();
        float originalHeight=bitmap.getHeight();

        float newHeight=0;
        float newWidth=0;

        float screenWidth=metrics.widthPixels;
        // 200 px of the screen height are kept free for the bars and menus around the photo.
        float screenMaxHeight=screenHeight-200;

        float widthRatio=originalWidth/originalHeight;
        float heightRatio=originalHeight/originalWidth;

        // Too wide: fit the width. On a 1080 x 1920 screen, 2000 x 1000 becomes 1080 x 540. Height
        // is not rechecked here, so 1200 x 4000 becomes 1080 x 3600.
        if( originalWidth>screenWidth )
        {
            newWidth=screenWidth; newHeight=screenWidth*heightRatio;
        }
        else if(originalHeight>screenMaxHeight)
        {
            newHeight=screenMaxHeight; newWidth=screenMaxHeight*widthRatio;
        }
        else
        {
            newWidth=screenWidth; newHeight=screenWidth*heightRatio;
        }

        // The float sizes are truncated to int. Filtering is off, so the scaling uses
        // nearest-neighbour sampling.
        Bitmap modifiedBitmap=Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, false);
        return modifiedBitmap;
    }


    /**
     * Draws bmp1 at the left and bmp2 right after it. For a 40 x 60 bmp1 and a 30 x 50 bmp2, the
     * result is 70 x 50.
     */
    public Bitmap appendBitmap(Bitmap bmp1, Bitmap bmp2) {

        Bitmap resultingImage=null;

        try {

            int width = bmp1.getWidth() + bmp2.getWidth();
            // Only bmp2's height counts. A taller bmp1 loses its bottom rows, and a shorter one
            // leaves transparent space below it.
            int height = bmp2.getHeight();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bmp1, 0f, 0f, null);
            canvas.drawBitmap(bmp2, bmp1.getWidth(), 0f, null);
            resultingImage = result;

        }catch (Exception e){}
        return resultingImage;
    }


    /**
     * Decodes the file at p and turns it upright from its EXIF orientation tag. It returns null
     * when the file cannot be opened or decoded.
     */
    public Bitmap loadRotatedBitmap(String p)
    {
        File imgFile = null;
        Bitmap modifiedBitmap=null;

        try {

            imgFile= new  File(p);

            BitmapFactory.Options options= new BitmapFactory.Options();
            // ARGB_8888 asks for a full-colour, alpha-capable decode.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            FileInputStream inputStream = new FileInputStream(imgFile);
            Bitmap myBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            modifiedBitmap = myBitmap;

            try {

                ExifInterface exif = new ExifInterface(p);
                // A missing tag reads as 0. That value, and any orientation other than 90, 180 or
                // 270, leaves the matrix as identity.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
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

                // The whole image is redrawn through the matrix, with filtering on for smoother
                // rotated pixels.
                Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                modifiedBitmap = rotatedBitmap;

            }catch (Exception o)
            {
                o.printStackTrace();
            }

        }catch (Exception e) {

            e.printStackTrace();
            // Opening, decoding or closing the file failed, so there is no bitmap to return.
            modifiedBitmap = null;

        }

        return modifiedBitmap;
    }



    /**
     * Fits a drawable of the given size to the screen width, then caps its height at the screen
     * height minus three action bar heights. For a 1080 x 1920 screen with a 168 px bar the cap is
     * 1416. A 1080 x 540 drawable gives 1080 x 540. A 500 x 3000 drawable first gives 6480, which
     * is capped to 1416 high by 236 wide.
     */
    public Point computeDisplaySize(Context mContext, float drawableWidth, float drawableHeight) {
        // Grab device metrics.

        DisplayMetrics metrics = getDisplayMetrics(mContext);

        TypedValue typedValue = new TypedValue();

        float displayWidth = 0;
        float displayHeight;

        // If the theme defines no actionBarSize, the result is (0, 0), and callers then set
        // sizeLayout to zero size.
        if(getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
        {
            int actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());

            final float drawable_ratio  = drawableWidth / drawableHeight;    // (W:H)

            displayHeight   = metrics.widthPixels / drawable_ratio; // 宽铺满的处理
            displayWidth    = metrics.widthPixels;                  // ：单位 像素

            if(displayHeight > metrics.heightPixels - actionBarSize *3.0f ) {
                displayHeight   = metrics.heightPixels - actionBarSize*3.0f ;
                displayWidth    = displayHeight  * drawable_ratio ;
            }
        }else
        {
            displayHeight = 0;
        }

        return new Point((int) displayWidth, (int) displayHeight);
    }


    /**
     * mContext must be an AppCompatActivity, or the cast throws ClassCastException.
     */
    public DisplayMetrics getDisplayMetrics(Context mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        ( (android.support.v7.app.AppCompatActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }



    /**
     * The chosen image comes back in onActivityResult under pickImageRequest.
     */
    public void openGalleryPicker()
    {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickImageRequest);
    }


    /**
     * Replaces the editor in R.id.container with ShareFragment for the saved image.
     */
    @SuppressLint("ResourceType")
    void showResultFragment(Bitmap bm, String resultPath)
    {
        Fragment frag = new ShareFragment(bm, resultPath);
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        fragTransaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
        fragTransaction.replace(R.id.container, frag,frag.toString());
        // commitAllowingStateLoss does not throw when the transaction runs after the activity has
        // saved its state, which can happen because this is reached from the save task's
        // onPostExecute.
        fragTransaction.commitAllowingStateLoss();
        savedPath=null;
    }

    /**
     * Loads the starting photo from ImagePaths.imagePath, so that path must point to a readable
     * image before this fragment's view is created.
     */
    void bindViews(View mView)
    {
        canvasLayout=(RelativeLayout)mView.findViewById(R.id.stickerPlace);
        sizeLayout=(RelativeLayout)mView.findViewById(R.id.relativeTopSizeBase);
        photoView=(ImageView) mView.findViewById(R.id.imageViewPhotoText);

        currentBitmap=scaleToScreen(loadRotatedBitmap(ImagePaths.imagePath));
        // originalBitmap is set here and by a Gallery pick, so the Effect tab always filters the
        // photo last loaded, whatever was filtered later.
        originalBitmap=currentBitmap;

        // sizeLayout is given the fitted size explicitly. The saved snapshot later takes exactly
        // these dimensions.
        Point point= computeDisplaySize(getActivity(), currentBitmap.getWidth(), currentBitmap.getHeight());
        sizeLayout.getLayoutParams().width=point.x;
        sizeLayout.getLayoutParams().height=point.y;

        photoView.setImageBitmap(currentBitmap);

        ImageView saveButton=(ImageView) mView.findViewById(R.id.imageSaveBase);
        saveButton.setOnClickListener(new SaveButtonListener());

        // Tapping the bare photo takes the current sticker out of edit mode.
        photoView.setOnClickListener(new DeselectListener());
        ImageView homeButton=(ImageView)mView.findViewById(R.id.imageBackBase);
        homeButton.setOnClickListener(new HomeButtonListener());

    }


    /**
     * Keeps at most one sticker in edit mode: the previous one is switched off before the new one
     * is switched on.
     */
    public void selectOverlay(StickerView overlay)
    {
        if(selectedOverlay!=null) selectedOverlay.setInEdit(false);

        selectedOverlay =overlay;
        overlay.setInEdit(true);
    }

    /**
     * Opens the gallery picker when storage can be read, otherwise asks for READ_EXTERNAL_STORAGE
     * first.
     */
    void requestStoragePermission()
    {
        // Before Android 6.0 permissions are granted at install time, so the picker opens at once.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
        {
            openGalleryPicker();

        }else {

            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                openGalleryPicker();

            } else {

                // Either way the same request is made. The answer arrives in
                // onRequestPermissionsResult under permissionRequest.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                {

                    requestPermissions( new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequest);
                } else {

                    requestPermissions( new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequest);
                }
            }
        }
    }



    /**
     * Wraps bm in a new StickerView, places it over canvasLayout, records it in overlays and makes
     * it the selected sticker.
     */
    public void addOverlay(Bitmap bm)
    {
        final StickerView sticker=new StickerView(getActivity());
        sticker.setBitmap(bm);

        sticker.setOperationListener(new StickerView.OperationListener() {

            @Override
            public void onDelete()
            {
                // Removes the sticker from both the list and the layout, so overlays and
                // canvasLayout stay in step.
                overlays.remove(sticker);
                canvasLayout.removeView(sticker);
            }

            @Override
            public void onSelect(StickerView mSelected)
            {
                // The previously selected sticker leaves edit mode and the touched one becomes
                // selectedOverlay.
                selectedOverlay.setInEdit(false);
                selectedOverlay =mSelected;
                selectedOverlay.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView v)
            {
                // size() is evaluated before remove(), so the insert index equals the new size and
                // the sticker moves to the end. A missing sticker gives index -1. remove(-1) then
                // throws, and the catch ignores it. StickerView has already brought itself to the
                // front of canvasLayout.
                int index=overlays.indexOf(v);
                if(index!=overlays.size())
                {
                    try{
                        overlays.add(overlays.size()-1, overlays.remove(index));
                    }catch (Exception e){}
                }
            }
        });

        // The sticker view fills canvasLayout, so the sticker can be moved anywhere over the
        // photo.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        canvasLayout.addView(sticker, lp);

        // The sticker is added to the list before it is selected, so the invalidate below redraws
        // it as the new selectedOverlay.
        overlays.add(sticker);
        selectOverlay(sticker);

        canvasLayout.invalidate();
        selectedOverlay.invalidate();
    }


    /**
     * The save icon starts saveImage, using the tapped view as the Snackbar anchor.
     */
    class SaveButtonListener implements View.OnClickListener
    {
        @Override
        public void onClick(View mView)
        {
            saveImage(mView);
        }
    }


    class DeselectListener implements View.OnClickListener
    {
        @Override
        public void onClick(View mView)
        {
            if(selectedOverlay!=null) selectedOverlay.setInEdit(false);
        }
    }


    /**
     * Shows the five tabs from tabAdapter in a horizontal row. A tap on position N reaches
     * MenuSelectListener with that same N.
     */
    void setupBottomMenu(View mView)
    {
        RecyclerView bottomRecycler=(RecyclerView) mView.findViewById(R.id.my_recycler_Bottom);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bottomRecycler.setLayoutManager(layoutManager);
        bottomRecycler.setHasFixedSize(true);
        bottomRecycler.setAdapter(tabAdapter);

        bottomRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new MenuSelectListener()));
    }


    /**
     * Checks the picked file, then uses cropToSquare to decide whether it replaces the main photo
     * or goes through the square dialog.
     */
    void loadImage(String path)
    {
        File temp = new File(path);
        // One Toast serves both error cases. The empty-file case changes its text before showing
        // it.
        Toast t= Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);

        if(!temp.exists())
        {
            t.show();
        }
        else if(temp.length()==0 )
        {
            t.setText("Image not available");
            t.show();;
        }
        else if(cropToSquare)
        {
            // The dialog reads the path from ImagePaths.squareImagePath, so it is set before the
            // dialog is shown. The dialog's bitmap arrives in ResultBitmapListener and becomes a
            // sticker, and the main photo is left as it was.
            ImagePaths.squareImagePath=null;
            ImagePaths.squareImagePath=path;

            TextImageDialog newDialog=new TextImageDialog();
            newDialog.callback= new ResultBitmapListener();
            newDialog.show(getFragmentManager(), "square");

        }
        else
        {
            ImagePaths.imagePath=null;
            ImagePaths.imagePath=path;

            // A new main photo also resets originalBitmap, so later filters work from this photo.
            currentBitmap=scaleToScreen(loadRotatedBitmap(path));
            originalBitmap=currentBitmap;

            Point point= computeDisplaySize(getActivity(), currentBitmap.getWidth(), currentBitmap.getHeight());
            sizeLayout.getLayoutParams().width=point.x;
            sizeLayout.getLayoutParams().height=point.y;

            // Clears the old drawable and any background colour before the new bitmap is set.
            photoView.setImageResource(0);
            photoView.setBackgroundColor(Color.TRANSPARENT);
            photoView.setImageBitmap(currentBitmap);
            sizeLayout.setBackgroundColor(Color.TRANSPARENT);
        }


    }

    /**
     * Opens this app's system details page, where the user can grant the permission by hand.
     */
    public void openAppSettings()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Binds the sticker category row and the sticker grid. gridView must be found before
     * configureGrid runs, since that method lays it out.
     */
    void setupStickerMenu(View mView)
    {

        gridView = (GridView) mView.findViewById(R.id.gridViewGallary);
        configureGrid();

        stickerLayout=(RelativeLayout)mView.findViewById(R.id.relativeImgRecyclerSticker);

        stickerRecycler=(RecyclerView) mView.findViewById(R.id.my_recycler_stickerText);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(layoutManager);
        stickerRecycler.setHasFixedSize(true);
        stickerRecycler.setAdapter(textStickerAdapter);

        stickerRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new TabSelectListener()));

        try {

            // The grid starts on the food stickers, which matches selectedTab's initial 0.
            galleryAdapter = new GridAdapter(getActivity(), stickerSet.foodStickers);
            gridView.setAdapter(galleryAdapter);
            gridView.setOnItemClickListener(new GalleryItemClickListener());

        }catch (Exception e){ }

    }


    /**
     * Leaves the editor by replacing it with HomeFragment. This is the same transaction the Back
     * key uses when no panel is open.
     */
    class HomeButtonListener implements View.OnClickListener
    {
        @SuppressLint("ResourceType")
        @Override
        public void onClick(View mView)
        {
            Fragment frag = new HomeFragment();
            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
            fragTransaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
            fragTransaction.replace(R.id.container, frag,frag.toString());
            fragTransaction.commitAllowingStateLoss();

        }
    }


    /**
     * Returns the display width in pixels. y is filled in but not returned.
     */
    public int getScreenWidth()
    {
        int x = 0, y=0;
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        try {
            display.getSize(size);
            x = size.x;
            y = size.y;
        } catch (NoSuchMethodError e) {

            x = display.getWidth();
            y = display.getHeight();
        }
        return x;
    }



    /**
     * Saves only when StoragePermissions reports access. Otherwise it shows a Snackbar whose
     * Setting action opens the app's settings page.
     */
    void saveImage(View mView)
    {
            if( StoragePermissions.hasStoragePermission(getActivity()))
            {
                // The sticker leaves edit mode before the snapshot is drawn, so its edit state
                // does not appear in the saved image.
                if(selectedOverlay!=null) selectedOverlay.setInEdit(false);
                new SaveImageTask(mView).execute();
            }
            else
            {

                Snackbar snackbar = Snackbar.make(mView , "External storage permission is necessary", Snackbar.LENGTH_LONG)
                        .setAction("Setting", new OpenSettingsListener());
                snackbar.setActionTextColor(Color.RED);

                // Changing message text color
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();


            }
    }



    /**
     * onPreExecute captures sizeLayout on the UI thread, doInBackground writes the
     * PNG, and onPostExecute opens ShareFragment, or says that nothing was saved.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap>
    {
        /**
         * Reused: first for "Please wait....", then for the success message.
         */
        Snackbar snackbar;
        /**
         * Drawn on the UI thread in onPreExecute and compressed on the background thread.
         */
        Bitmap snapshot=null;
        File outputFile=null;
        View anchorView;
        /**
         * Taken in onPreExecute. Its millisecond value names the output file.
         */
        Calendar timestamp;

        public SaveImageTask(View mView)
        {
            anchorView=mView;
        }


        /**
         * Runs on the background thread. It writes snapshot as a PNG into "Text Fun" under
         * external storage and returns it, or returns null if writing fails.
         */
        protected  Bitmap writeImageFile( Void... arg0)
        {
            // mkdirs creates any missing parent folders. Its result is not checked, so a failure
            // shows up when the file is opened below.
            File directory = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text Fun/" );
            if (!directory.exists())
            {
                directory.mkdirs();
            }

            try {
                // Naming by millisecond keeps saves made at different moments from overwriting
                // each other, for example image1700000000000.png.
                outputFile = new File( directory, ("image" + timestamp.getTimeInMillis() + ".png" ) );
            }catch (Exception e)
            { }

            try (OutputStream outStream = new FileOutputStream(outputFile)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                snapshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                // Scanned once written, so the gallery indexes the finished picture
                MediaScannerConnection.scanFile(getActivity(), new String[]{outputFile.getPath()}, null, new MediaScanListener());
            } catch ( Exception e ) {
                e.printStackTrace();
                // Nothing saved: onImageSaved says so instead of opening the share screen
                return null;
            }

            // Read by onImageSaved on the UI thread after this method returns.
            savedPath=outputFile.getPath();
            return snapshot;
        }


        /**
         * Runs on the UI thread with writeImageFile's result. It shows an error for null,
         * otherwise opens the share screen.
         */
        protected void onImageSaved(Bitmap result)
        {
            // The AsyncTask base method is called first, the same as in a normal onPostExecute
            // override.
            super.onPostExecute(result);
            if (result == null) {
                Snackbar.make(anchorView, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            //open the result fragment
            showResultFragment(result, savedPath);

            snackbar = Snackbar.make(anchorView , "Image Saved Successfully", Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        /**
         * Delegates to writeImageFile so that the file work runs off the UI thread.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {

            return writeImageFile(params);

        }


        /**
         * Delegates to onImageSaved on the UI thread.
         */
        @Override
        protected void onPostExecute(Bitmap bm) {

            onImageSaved(bm);
        }


        /**
         * Runs on the UI thread before the background work, because drawing sizeLayout touches
         * views. The snapshot therefore matches the screen at the moment save was tapped.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            snackbar =  Snackbar.make(anchorView , "Please wait....", Snackbar.LENGTH_LONG);
            if(selectedOverlay!=null) selectedOverlay.setInEdit(false);
            snackbar.show();
            timestamp = Calendar.getInstance();

            // Bitmap.createBitmap throws IllegalArgumentException if sizeLayout has zero width or
            // height, for example after computeDisplaySize returned (0, 0).
            snapshot=Bitmap.createBitmap(sizeLayout.getWidth(), sizeLayout.getHeight() , Bitmap. Config.ARGB_8888 );
            // Renders sizeLayout and everything drawn inside it into the snapshot at its current
            // pixel size.
            sizeLayout.draw(new Canvas( snapshot ));
        }

        /**
         * The scan result is not used. Passing a listener is what scanFile's signature asks for.
         */
        class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener
        {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        }
    }

    /**
     * Adds the tapped sticker from the array of the current category and closes the sticker panel.
     * For a selectedTab value above 4 the panel still closes but no sticker is added.
     */
    class GalleryItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            stickerLayout.setVisibility(View.GONE);
            if(selectedTab==0)
            {
                addOverlay(BitmapFactory.decodeResource(getActivity().getResources(), stickerSet.foodStickers[position]));

            }else if(selectedTab==1)
            {
                addOverlay(BitmapFactory.decodeResource(getActivity().getResources(), stickerSet.loveStickers[position]));

            }else if(selectedTab==2)
            {
                addOverlay(BitmapFactory.decodeResource(getActivity().getResources(), stickerSet.textStickers[position]));

            }else if(selectedTab==3)
            {
                addOverlay(BitmapFactory.decodeResource(getActivity().getResources(), stickerSet.smileStickers[position]));

            }else if(selectedTab==4)
            {
                addOverlay(BitmapFactory.decodeResource(getActivity().getResources(), stickerSet.funStickers[position]));

            }
        }
    }


    /**
     * Switches the sticker grid to the tapped category. The positions follow stickerList's order
     * in onCreate: Food, Love, Text, Smile, Fun.
     */
    class TabSelectListener implements RecyclerItemClickHelper.ItemClickListener
    {
        @Override
        public void onItemClick(View v, int position)
        {
            // selectedTab is written before the adapter changes, so the next grid tap looks in the
            // array now on screen.
            selectedTab=position;
            switch (position)
            {

                case 0:

                    galleryAdapter = new GridAdapter(getActivity(), stickerSet.foodStickers);
                    gridView.setAdapter(galleryAdapter);
                    break;

                case 1:

                    galleryAdapter = new GridAdapter(getActivity(), stickerSet.loveStickers);
                    gridView.setAdapter(galleryAdapter);
                    break;

                case 2:

                    galleryAdapter = new GridAdapter(getActivity(), stickerSet.textStickers);
                    gridView.setAdapter(galleryAdapter);
                    break;

                case 3:

                    galleryAdapter = new GridAdapter(getActivity(), stickerSet.smileStickers);
                    gridView.setAdapter(galleryAdapter);
                    break;

                case 4:

                    galleryAdapter = new GridAdapter(getActivity(), stickerSet.funStickers);
                    gridView.setAdapter(galleryAdapter);
                    break;

                // Unknown positions show the food stickers, but selectedTab keeps the unknown
                // value.
                default:

                    galleryAdapter = new GridAdapter(getActivity(), stickerSet.foodStickers);
                    gridView.setAdapter(galleryAdapter);
                    break;

            }
        }
    }


    /**
     * Wires five style buttons. Each sets fancyStyle to its own value, 0 to 4, before opening the
     * text dialog, so the letters are drawn in the style of the last button pressed.
     */
    void setupFancyButtons(View mView)
    {
        fancyTextLayout =(RelativeLayout)mView.findViewById(R.id.showFancyTextRelative);
        ImageView button2=(ImageView)mView.findViewById(R.id.imageFancyButton2);
        ImageView button3=(ImageView)mView.findViewById(R.id.imageFancyButton3);
        ImageView button4=(ImageView)mView.findViewById(R.id.imageFancyButton4);
        ImageView button5=(ImageView)mView.findViewById(R.id.imageFancyButton5);

        ImageView button1=(ImageView)mView.findViewById(R.id.imageFancyButton1);
        button1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fancyStyle=0;
                showFancyTextDialog(v);
            }
        });

        button2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fancyStyle=1;
                showFancyTextDialog(v);
            }
        });

        button3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fancyStyle=2;
                showFancyTextDialog(v);
            }
        });

        button4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fancyStyle=3;
                showFancyTextDialog(v);
            }
        });

        button5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                fancyStyle=4;
                showFancyTextDialog(v);
            }
        });

    }



    /**
     * Asks for up to ten characters and adds the text, drawn as letter bitmaps, as a new sticker.
     * view is used only to get a window token for hiding the keyboard.
     */
    public void showFancyTextDialog(final View view)
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        final EditText input  = new EditText(getActivity());

        // LengthFilter stops input at 10 characters, which bounds how many bitmaps
        // createTextBitmap joins.
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});

        builder.setMessage("Enter Your Text");
        builder.setTitle("Create Fancy Text");
        builder.setCancelable(false);
        builder.setView(input);

            // Set up the buttons
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                    // trim() drops spaces at the ends, so input of only spaces counts as empty.
                    fancyText=input.getText().toString().trim();


                    // Empty input still makes a sticker, built from "ab".
                    if(fancyText==null || fancyText.equalsIgnoreCase(""))
                    {
                        addOverlay(createTextBitmap("ab"));

                    }else {

                         addOverlay(createTextBitmap(fancyText));
                    }

                    if(view!=null)
                    {
                        InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                }
            });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(view!=null)
                    {
                        InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    }
                    // dismiss closes the dialog. cancel then calls the cancel path for a dialog
                    // that is already closed.
                    dialog.dismiss();
                    dialog.cancel();
                }
            });

        builder.show();
    }


    /**
     * Turns the picked content URI into a file path and passes it to loadImage. A cancelled pick
     * or missing data shows a Toast.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case pickImageRequest :
                if(requestCode==pickImageRequest && resultCode==Activity.RESULT_OK && data!=null)
                {
                    try
                    {
                        // The DATA column holds the file path of a MediaStore image, and loadImage
                        // needs that path.
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getActivity().getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                        String picturePath;
                        try {
                            // A null cursor, an empty result or a missing column throws here or in
                            // getString. The outer catch turns that into "Please try again....".
                            cursor.moveToFirst();
                            picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        } finally {
                            cursor.close();
                        }
                        // loadImage then follows cropToSquare as set by the tab that started the
                        // pick.
                        loadImage(picturePath);
                    }catch (Exception e)
                    {
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();                    }
                }
                else{
                    Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * Receives the square dialog's bitmap and adds it as a new sticker, leaving the main photo as
     * it was.
     */
    class ResultBitmapListener implements BitmapCallback
    {
        @Override
        public void onBitmapReady(Bitmap result)
        {
            addOverlay(result);

        }
    }


    /**
     * Creates the state that onCreateView and the listeners rely on: stickerSet, the slide
     * animations, the overlays list and both adapters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        stickerSet =new StickerResources();

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slider_up);

        overlays=new ArrayList<>();
        ArrayList<String> tabsList=new ArrayList<>();
        ArrayList<String> stickerList=new ArrayList<>();
        // This order fixes the bottom-menu positions used in MenuSelectListener: 0 Gallery, 1
        // Effect, 2 Fancy Text, 3 Text Collage, 4 Sticker.
        tabsList.add("Gallery");
        tabsList.add("Effect");
        tabsList.add("Fancy Text");
        tabsList.add("Text Collage");
        tabsList.add("Sticker");

        // This order must match TabSelectListener's cases and the stickerSet arrays they pick.
        stickerList.add("Food");
        stickerList.add("Love");
        stickerList.add("Text");
        stickerList.add("Smile");
        stickerList.add("Fun");

        tabIcons=new Integer[]{R.mipmap.gallery, R.mipmap.imageeffect,
                R.mipmap.fancytext, R.mipmap.textcollage, R.mipmap.sticker};


        // tabIcons and tabsList are paired by index, so both must keep five entries in the same
        // order.
        tabAdapter=new TextIconAdapter(tabIcons,tabsList, getActivity());

        textStickerAdapter=new StickerAdapter(stickerList, getActivity());
    }


    /**
     * Inflates the editor and binds it. Every field the click listeners use is set before the view
     * is returned, and the user can tap only after that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View mView = inflater.inflate(R.layout.image_edit, container, false);
        bindViews(mView);
        setupBottomMenu(mView);
        setupStickerMenu(mView);
        setupFancyButtons(mView);

        return  mView;
    }


    /**
     * Opens this app's system details page so the user can grant storage access. It does the same
     * as openAppSettings.
     */
    class OpenSettingsListener implements  View.OnClickListener
    {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }


    /**
     * Handles the five bottom tabs. Each case hides the panels it does not use, so no more than
     * one of stickerLayout and fancyTextLayout is open after a tap.
     */
    class MenuSelectListener implements RecyclerItemClickHelper.ItemClickListener
    {
        @Override
        public void onItemClick(View v, int position)
        {
            switch (position){

                // Gallery: a picked photo replaces the main one, because cropToSquare is cleared
                // first.
                case noneIndex:

                    stickerLayout.setVisibility(View.GONE);
                    fancyTextLayout.setVisibility(View.GONE);
                    cropToSquare=false;
                    requestStoragePermission();
                    break;


                // Effect: filters originalBitmap in a dialog. The result comes back through
                // CropResultListener.
                case firstTab:

                    FilterDialog newDialog=new FilterDialog(originalBitmap);
                    newDialog.resultListener=new CropResultListener();
                    newDialog.show(getFragmentManager(), "square");

                    stickerLayout.setVisibility(View.GONE);
                    fancyTextLayout.setVisibility(View.GONE);
                    break;

                // Fancy Text: toggles the style button panel.
                case 2:

                    stickerLayout.setVisibility(View.GONE);
                    cropToSquare=true;

                    if(fancyTextLayout.getVisibility()==View.VISIBLE)
                    {
                        fancyTextLayout.setVisibility(View.GONE);

                    }else
                    {
                        fancyTextLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                // Text Collage: the picked photo goes through the square dialog and becomes a
                // sticker.
                case 3:

                    stickerLayout.setVisibility(View.GONE);
                    fancyTextLayout.setVisibility(View.GONE);

                    cropToSquare=true;
                    requestStoragePermission();
                    break;

                // Sticker: toggles the category panel, using slideInAnimation when hiding and
                // slideUpAnimation when showing. The animation starts before the visibility
                // change.
                case 4:


                    if(stickerLayout.getVisibility()==View.VISIBLE)
                    {
                        stickerLayout.startAnimation(slideInAnimation);
                        stickerLayout.setVisibility(View.GONE);
                    }else{

                        stickerLayout.startAnimation(slideUpAnimation);
                        stickerLayout.setVisibility(View.VISIBLE);
                    }

                    fancyTextLayout.setVisibility(View.GONE);
                    break;
            }
        }


        /**
         * Shows a filter result. It replaces currentBitmap and the displayed photo and refits
         * sizeLayout, but originalBitmap stays the same, so the next filter starts from the loaded
         * photo again.
         */
        class CropResultListener implements BitmapCallback
        {
            @Override
            public void onBitmapReady(Bitmap result)
            {
                currentBitmap=result;

                Point point= computeDisplaySize(getActivity(), result.getWidth(), result.getHeight());
                sizeLayout.getLayoutParams().width=point.x;
                sizeLayout.getLayoutParams().height=point.y;

                photoView.setImageBitmap(result);
            }
        }
    }


    /**
     * Only permissionRequest is handled. A grant opens the picker at once. A denial or
     * cancellation opens the app's settings page and explains why.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case permissionRequest:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    openGalleryPicker();

                } else {

                    openAppSettings();
                    Toast.makeText(getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }


    /**
     * Routes the Back key through this fragment, which needs the root view to be focusable and
     * focused for the key listener to receive events.
     */
    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @SuppressLint("ResourceType")
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-up of Back is handled and consumed. The key-down and every other
                // key return false and pass through.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    // Back closes the sticker panel first, then the fancy text panel, and leaves
                    // for HomeFragment only when neither is open.
                    if(stickerLayout.getVisibility()==View.VISIBLE)
                    {
                        stickerLayout.setVisibility(View.GONE);

                    }else if(fancyTextLayout.getVisibility()==View.VISIBLE)
                    {
                        fancyTextLayout.setVisibility(View.GONE);

                    }else{

                        Fragment frag = new HomeFragment();
                        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                        fragTransaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
                        fragTransaction.replace(R.id.container, frag,frag.toString());
                        fragTransaction.commitAllowingStateLoss();
                    }

                    return true;


                } else {
                    return false;
                }
            }
        } );
    }

}
