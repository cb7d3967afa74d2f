/*
 * A full-screen dialog that turns a photo into one image per letter of a typed word and joins them
 * side by side into a single strip. onCreateView loads letter bitmaps for a default text, loads a
 * square photo, and sizes the capture layout. The gallery button (after a read-permission check)
 * replaces the photo, and the text form replaces the letters. Each Done tap captures the layout,
 * cuts it by the current letter, appends the piece to collageBitmap, and advances letterIndex,
 * inserting blank images where the text had spaces. After the last letter, the strip goes to
 * callback and the dialog closes.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.h.BitmapCallback;
import app.forest.photocollagepipcascadeeffecteditor.h.DragTouchListener;
import app.forest.photocollagepipcascadeeffecteditor.h.ImagePaths;
import app.forest.photocollagepipcascadeeffecteditor.h.LetterBitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

@SuppressLint("WrongConstant")
public class TextImageDialog extends DialogFragment {

    /**
     * Receives the finished strip; it must be set by the caller before the last Done tap, or that
     * tap fails into the retry toast.
     */
    public BitmapCallback callback = null;

    LinearLayout editTextLayout;
    TextView previewText;
    RelativeLayout saveLayout;
    ImageView previewImageView;
    /**
     * Trimmed text from the input form; onCreateView starts it as "ab".
     */
    String currentText = null;
    /**
     * Number of non-space letters loaded, which is the number of Done taps the strip needs.
     */
    int letterCount = 0;
    /**
     * Next unread entry of spacePositions; it only grows, so each recorded space is joined once.
     */
    int spaceIndex = 0;
    RelativeLayout doneLayout;
    ArrayList<Bitmap> letterBitmaps=new ArrayList<Bitmap>();
    /**
     * Index into letterBitmaps of the letter the next Done tap cuts with.
     */
    int letterIndex = 0;
    /**
     * The photo after scaleToFit, shown in previewImageView behind the letter overlay.
     */
    Bitmap composedBitmap;
    /**
     * Starts as the a_pink drawable that sizes the first photo, then holds the letter mask being
     * used.
     */
    Bitmap backgroundBitmap;
    int screenWidth;
    ImageView transparentImageView;
    /**
     * Growing strip; it starts as the decoded ic_rename drawable and each Done tap appends one
     * piece to its right.
     */
    Bitmap collageBitmap;
    private final int readPermissionCode = 30;
    private final int pickRequestCode = 20;
    private final int storagePermissionCode = 10;
    /**
     * Letter counts at which spaces occur: for "ab c" it holds 2, meaning a blank goes after the
     * second letter.
     */
    ArrayList<Integer> spacePositions=new ArrayList<Integer>();

    public TextImageDialog() {
    }

    /**
     * Renders the layout into a new ARGB bitmap of its current size, filling first with its
     * background drawable or white. The layout must already be measured, since Bitmap.createBitmap
     * rejects a zero width or height.
     */
    public static Bitmap captureLayout(RelativeLayout layout){
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable =layout.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }

    /**
     * Reads the default display's metrics through the activity's WindowManager; the context must
     * be an AppCompatActivity or the cast throws.
     */
    private DisplayMetrics getDisplayMetrics(Context context) {
//Display metrics object
        DisplayMetrics dm = new DisplayMetrics();
//Getting window manager
        WindowManager wm = ((AppCompatActivity) context).getWindowManager();
//Getting metrics
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Returns a bitmap the size of mask in which src survives only where mask is transparent. Any
     * part of src beyond the mask's bounds is dropped.
     */
    private Bitmap cutOut(Bitmap src, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        mCanvas.drawBitmap(src,0,0, null);
        // DST_OUT keeps each destination pixel scaled by one minus the mask's alpha, so opaque
        // mask pixels erase src.
        mCanvas.drawBitmap(mask,0,0, mPaint);

        mPaint.setXfermode(null);
        return result;
    }

    /**
     * Fills letterBitmaps with one bitmap per non-whitespace character and records space
     * positions. It then shows the first letter as the overlay and gives the capture layout that
     * letter's size. Any failure, including an empty letter list or unbound views, is swallowed.
     */
    private void loadLetters(String text) {

        try {
            Bitmap bitmap;
            letterBitmaps.clear();
            for (int i = 0; i< text.length(); i++) {
                if(Character.isWhitespace(text.charAt(i)))
                {
                    // Remember after how many letters the gap comes
                    spacePositions.add(letterBitmaps.size());
                }
                else
                {
                    bitmap = LetterBitmapLoader.loadPinkLetter(getActivity(), text.charAt(i));
                    letterBitmaps.add(bitmap);
                }
            }
            // Done taps compare letterIndex against this count to decide between the next letter
            // and the final strip.
            letterCount=letterBitmaps.size();
            transparentImageView.setImageBitmap(letterBitmaps.get(0));
            // The capture layout takes the first letter's pixel size, so the capture and the mask
            // match for cutOut.
            saveLayout.getLayoutParams().height = letterBitmaps.get(0).getHeight();
            saveLayout.getLayoutParams().width = letterBitmaps.get(0).getWidth();
        } catch (Exception e) {
        }
    }

    // Request the permissions at run time so app can access the data
    // inside the storage and as well as write to external storage. Asked by this fragment, so
    // its own onRequestPermissionsResult hears storagePermissionCode.
    private void requestStoragePermission() {
        requestPermissions(
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                storagePermissionCode);
    }

    /**
     * Places b2 to the right of b1 in a new bitmap whose width is the sum and whose height is
     * b2's. For example, 100x50 and 80x60 give 180x60, leaving the lower 10 rows under b1
     * transparent, while a taller b1 is clipped. It returns null if any step throws.
     */
    public Bitmap joinBitmaps(Bitmap b1, Bitmap b2)
    {
        Bitmap result=null;
        try {
        int widthb1 = b1.getWidth();
        int widthb2 = b2.getWidth();
        int bmpHeight = b2.getHeight();

        result = Bitmap.createBitmap(widthb1 + widthb2, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(b1, 0f, 0f, null);
        canvas.drawBitmap(b2, widthb1, 0f, null);
        } catch (Exception e){}
        return result;
    }

    /**
     * Fits an image to the screen width, keeping its ratio, and caps the height at the display
     * height minus three action bar heights. Example: on 1080x1920 with a 168 px action bar, the
     * cap is 1416. A 500x1000 image gives height 2160, which is clamped to 1416, with width 708.
     */
    public Point computePreviewSize(Context context, float imageWidth, float imageHeight) {
        float screenWidth = 0f;
        float screenHeight ;
        DisplayMetrics dm;
        dm = getDisplayMetrics(context);

        final TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionbarheightsym = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            float imageRatio = imageWidth / imageHeight;

            screenHeight = dm.widthPixels / imageRatio;
            screenWidth = dm.widthPixels;

            // When the theme has no action bar size, this branch is skipped and the result is 0x0.
            if (screenHeight > dm.heightPixels - (actionbarheightsym * 3.0f)) {
                screenHeight = dm.heightPixels - (actionbarheightsym * 3.0f);
                screenWidth = screenHeight * (imageRatio);
            }
        } else {
            screenHeight = 0f;
        }

        return new Point((int) screenWidth, (int) screenHeight);
    }

    /**
     * pickRequestCode must match the case in onActivityResult.
     */
    public void pickImage() {
        startActivityForResult(
                new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                pickRequestCode);
    }

    /**
     * Binds the preview views and the Done and back buttons, and decodes the first strip piece.
     * saveLayout and transparentImageView are not bound here.
     */
    void bindViews(View viewRoot){
        previewText = (TextView) viewRoot.findViewById(R.id.textShowSetImage);
        collageBitmap=BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_rename);
        previewImageView=(ImageView) viewRoot.findViewById(R.id.imageView1SetImage);
        doneLayout=(RelativeLayout) viewRoot.findViewById(R.id.imageDoneSetImageText);

        previewImageView.setOnTouchListener(new DragTouchListener());


        doneLayout.setOnClickListener(new DoneClickListener());

        ImageView backView=(ImageView) viewRoot.findViewById(R.id.imageBackSetImageText);
        backView.setOnClickListener(new DismissClickListener());

    }

    class DismissClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    /**
     * Loads the picked file and scales it against the current backgroundBitmap, loading a_pink
     * only if none is set, then resizes the capture layout. If the file yields no bitmap,
     * scaleToFit throws and the caller's catch shows the retry toast.
     */
    void showImage(String contentPath)
    {

        composedBitmap = loadBitmapFile(contentPath);
        if(backgroundBitmap==null)
            backgroundBitmap=(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.a_pink));
        composedBitmap=scaleToFit(composedBitmap,backgroundBitmap);
        previewImageView.setImageBitmap(composedBitmap);

        Point point = computePreviewSize(getActivity(), backgroundBitmap.getWidth(),
                backgroundBitmap.getHeight());
        // The two assignments after these replace them, so the layout ends at the background
        // bitmap's raw pixel size.
        saveLayout .getLayoutParams().width = point.x;
        saveLayout.getLayoutParams().height = point.y;

        saveLayout.getLayoutParams().height = backgroundBitmap.getHeight();
        saveLayout.getLayoutParams().width = backgroundBitmap.getWidth();
    }

    /**
     * Resizes bitmap1 relative to bitmap2, keeping bitmap1's ratio. Examples against 500x500:
     * 2000x1000 becomes 500x250, 300x800 becomes 187x500, and 200x100 becomes 500x250.
     */
    public Bitmap scaleToFit(Bitmap bitmap1, Bitmap bitmap2)
    {
        float width1 = bitmap1.getWidth(), height1 = bitmap1.getHeight();
        float width2 = bitmap2.getWidth(), height2 = bitmap2.getHeight();
        float ratio1 = width1 / height1 ;
        float ratio2 = height1 / width1 ;

        // Width is tested first, so an image both wider and taller is fitted by width, and its
        // height can still exceed bitmap2's.
        if(width1>width2)
        {
            width1 = width2;
            height1 = width1*ratio2;
        }
        else if(height1>height2)
        {
            height1 = height2;
            width1 = height1*ratio1;
        }
        else
        {
            // An image that already fits is stretched up to bitmap2's width.
            width1 = width2;
            height1 = width1*ratio2;
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap1, (int) width1,
                (int) height1, false);
        return resizedBitmap;
    }

    /**
     * Decodes the file at ARGB_8888 and turns it upright by its EXIF orientation. It returns null
     * when the file is missing, empty (with a toast), or fails to decode or read.
     */
    public Bitmap loadBitmapFile(String filepath)
    {
        Bitmap bitmap = null;
        try
        {
            File file = new File(filepath);
            if(file.exists())
            {

                if (file.length() == 0)
                {
                    Toast.makeText(getActivity(),"Image not found",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    FileInputStream fis = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(fis, null, options);
                    fis.close();

                    // If decoding returned null, createBitmap throws here, the catch logs it, and
                    // the method returns null.
                    try {
                        ExifInterface ei = new ExifInterface(filepath);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        Log.d("EXIF","Exif: " + orientation);
                        Matrix m = new Matrix();
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            m.postRotate(90);
                            Log.d("EXIF","Exif: " + orientation);
                        }
                        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            m.postRotate(180);
                            Log.d("EXIF","Exif: " + orientation);
                        }
                        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            m.postRotate(270);
                            Log.d("EXIF","Exif: " + orientation);
                        }
                        // For an orientation not handled above, the matrix stays identity and the
                        // pixels are returned unrotated.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                m, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch
        (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Opens the system details screen for this app's package, from which the user can grant
     * permissions.
     */
    public void openAppSettings() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package",getActivity().getPackageName(), null));
        startActivity(i);
    }

    void bindGalleryClick(View viewRoot)
    {
        ImageView galleryView=(ImageView) viewRoot.findViewById(R.id.imageGallerySetImage);
        galleryView.setOnClickListener(new GalleryClickListener());
    }

    /**
     * Shows the text form. Done accepts the trimmed text and rebuilds the letters, while Cancel
     * restores "ab". Both hide the keyboard.
     */
    public void setupTextInput(View root)
    {
        editTextLayout.setVisibility(View.VISIBLE);
        final EditText editText=(EditText) root.findViewById(R.id.editText);
        Button cancelButton=(Button)root.findViewById(R.id.buttonCancel);
        Button doneButton=(Button)root.findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means leading and trailing spaces never reach loadLetters, so only
                // inner spaces become blanks.
                currentText=editText.getText().toString().trim();
                if(currentText!=null&&!currentText.equalsIgnoreCase("")){
                    doneLayout.setVisibility(View.VISIBLE);
                    editTextLayout.setVisibility(View.GONE);
                    loadLetters(currentText);
                    previewText.setText("Your Text : " + currentText);
                } else {
                    editText.setError("Field is blank");
                    Toast.makeText(getActivity(),"field is blank",Toast.LENGTH_SHORT).show();
                    doneLayout.setVisibility(View.INVISIBLE);
                }

                // The keyboard is hidden through the clicked button's window token, whether the
                // text was accepted or not.
                if (v != null) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        cancelButton.setOnClickListener(new DefaultTextClickListener());
    }

    /**
     * True only when both read and write storage are granted.
     */
    public boolean hasStoragePermission() {
        return (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Handles only the gallery pick. It resolves the returned content URI to a file path through
     * the MediaStore DATA column and hands it to showImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case pickRequestCode:
                // A cancelled pick or missing data only shows a toast and leaves the current
                // photo.
                if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK && null != data) {

                    Uri filePath = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    try {
                        Cursor cursor = getActivity().getContentResolver().query(
                                filePath, filePathColumn, null, null, null);
                        String imagePath;
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            // With no matching row, the cursor calls throw and the outer catch
                            // shows the retry toast.
                            imagePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                        final String contentPath = imagePath;
                        Log.d("Sunny", "Path  " + contentPath);

                        showImage(contentPath);

                    } catch (Exception e) {
                        Toast.makeText(getActivity(),
                                "Please try again....", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the MY_DIALOG style for the dialog; onStart then stretches the window to full
        // screen.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.text_image_set,container,false);

        editTextLayout=(LinearLayout) view.findViewById(R.id.relativeShowEditText);

        // Default text used until the form is submitted; DefaultTextClickListener uses the same
        // value.
        currentText="ab";

        loadLetters(currentText);
        // Asks under storagePermissionCode, so the reply reaches this fragment's
        // onRequestPermissionsResult.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }

        bindViews(view);
        // Both views are needed by showImage, loadLetters and the Done handler, so they are bound
        // before any listener can fire.
        saveLayout = (RelativeLayout) view.findViewById(R.id.saveLayoutSetImage);
        transparentImageView=(ImageView)view.findViewById(R.id.relativeShowTransprentImage);
        // The first photo comes from the path in ImagePaths and is sized against a_pink, the same
        // way showImage sizes a gallery pick.
        composedBitmap = loadBitmapFile(ImagePaths.squareImagePath);
        backgroundBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.a_pink);
        transparentImageView.setImageBitmap(backgroundBitmap);

        // Compose the bitmap and to fit with the screen size
        composedBitmap=scaleToFit(composedBitmap,backgroundBitmap);
        previewImageView.setImageBitmap(composedBitmap);

        // Using background bitmap size compute the size of layouts in which images are stored
        Point point = computePreviewSize(getActivity(), backgroundBitmap.getWidth(),
                backgroundBitmap.getHeight());
        saveLayout .getLayoutParams().width = point.x;
        saveLayout.getLayoutParams().height = point.y;

        saveLayout.getLayoutParams().height = backgroundBitmap.getHeight();
        saveLayout.getLayoutParams().width = backgroundBitmap.getWidth();


        bindGalleryClick(view);


        // Runs after editTextLayout and doneLayout are bound, since the form's handlers switch
        // their visibility.
        setupTextInput(view);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Saved for the final Done tap, which limits the strip to twice this width.
        screenWidth=metrics.widthPixels;

        return view;
    }
    /**
     * Cancel on the text form: it reloads the letters for "ab", as if that text had been entered.
     */
    class DefaultTextClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            loadLetters("ab");
            doneLayout.setVisibility(View.VISIBLE);
            previewText.setText("Your Text : " + "ab");
            editTextLayout.setVisibility(View.GONE);

            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the gallery picker directly when reading storage is allowed; otherwise it asks for it,
     * and onRequestPermissionsResult continues the pick.
     */
    class GalleryClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {

            // Below Marshmallow, permissions are granted at install, so the picker opens directly.
            // Both rationale branches send the same request under readPermissionCode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                pickImage();
            } else {
                //-----------Code for Marshmallow---------------//
                if (getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, readPermissionCode);
                    } else {
                        requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, readPermissionCode);
                    }
                }
            }
        }
    }

    /**
     * One tap processes one letter. It captures the photo without the overlay, cuts it by the
     * letter, appends the piece, then prepares the next letter or finishes.
     */
    class DoneClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view) {

            // The overlay is removed before capture, so the captured pixels are the photo and the
            // layout background only.
            transparentImageView.setBackgroundResource(0);
            transparentImageView.setImageBitmap(null);
            Bitmap bitmap = captureLayout(saveLayout);

            backgroundBitmap = letterBitmaps.get(letterIndex);


            // The piece keeps the photo only where the letter bitmap is transparent, and it takes
            // the letter's size.
            bitmap = cutOut(bitmap, backgroundBitmap);

            transparentImageView.setBackgroundResource(0);
            transparentImageView.setImageBitmap(null);
            previewImageView.setImageBitmap(null);
            collageBitmap=joinBitmaps(collageBitmap,bitmap);

            // Now counts finished letters, which is the same unit spacePositions was recorded in.
            letterIndex++;

            if (letterBitmaps != null && letterBitmaps.size() >= 0) {
                // Example for "ab c": letterCount is 3, so taps one and two load the next letter
                // and tap three finishes.
                if (letterCount > letterIndex)
                {
                    // Set the background bitmap
                    backgroundBitmap=letterBitmaps.get(letterIndex);

                    // Using background bitmap size compute the size of layouts in which images are stored
                    Point point1 = computePreviewSize(getActivity(), letterBitmaps.get(letterIndex).getWidth(),
                            letterBitmaps.get(letterIndex).getHeight());
                    saveLayout.getLayoutParams().width = point1.x;
                    saveLayout.getLayoutParams().height = point1.y;

                    saveLayout.getLayoutParams().height = letterBitmaps.get(letterIndex).getHeight();
                    saveLayout.getLayoutParams().width = letterBitmaps.get(letterIndex).getWidth();


                    transparentImageView.setImageBitmap(letterBitmaps.get(letterIndex));


                    previewImageView.setImageBitmap(composedBitmap);

                    //Check Space
                    // A while, as two spaces in a row record the same letter count twice
                    while(spacePositions.size()>spaceIndex && spacePositions.get(spaceIndex)==letterIndex)
                    {
                        // Example for "ab c" with spacePositions [2]: after the second tap,
                        // letterIndex is 2, so one blank_image is appended and spaceIndex becomes
                        // 1.
                        int spacePosition=spacePositions.get(spaceIndex);
                        if(spacePosition==letterIndex)
                        {
                            spaceIndex++;
                            collageBitmap=joinBitmaps(collageBitmap, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.blank_image));

                        }
                    }

                } else {
                    // Final tap: the strip is capped in width and delivered. If callback is null
                    // or scaling fails, the catch shows the retry toast and the dialog stays open.
                    try {
                        Toast.makeText(getActivity(),"Finish", Toast.LENGTH_SHORT).show();
                        int width = collageBitmap.getWidth();
                        // Example: on a 1080 px wide screen the limit is 2160, so a 3000x400 strip
                        // becomes 2160x400, with its height kept and its ratio changed.
                        screenWidth=screenWidth*2;
                        if(width>screenWidth)
                        {
                            int screenHeight=collageBitmap.getHeight();
                            collageBitmap=Bitmap.createScaledBitmap(collageBitmap,screenWidth,screenHeight,true);

                        }
                        callback.onBitmapReady(collageBitmap);
                        TextImageDialog.this.dismiss();
                    } catch (Exception e){
                        Toast.makeText(getActivity(),"Please try again....", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

        }

    }

    /**
     * Runs whenever the dialog closes, including through the back key and the dismiss button.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dialog closed by its activity's recreation belongs to no fragment manager any more.
        if (isAdded()) {
            dismiss();
            dismissAllowingStateLoss();
        }
    }

    /**
     * Handles the two request codes this fragment uses; replies under any other code are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case storagePermissionCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Index 1 is only valid because requestStoragePermission asks for read and
                    // write, in that order, under storagePermissionCode. Denying either one opens
                    // the app settings.
                    boolean readExternal = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeExternal = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (!(readExternal && writeExternal)) {
                        openAppSettings();
                    }
                }
                break;
            }

            // readPermissionCode comes from the gallery button. Granting it resumes the pick, and
            // denying it sends the user to the app settings.
            case readPermissionCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    openAppSettings();
                    Toast.makeText(getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();

                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events, so BackKeyListener
        // sees the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new BackKeyListener());

    }

    /**
     * Consumes only the release of the back key: it hides the text form and closes the dialog.
     * Other keys pass through unhandled.
     */
    class BackKeyListener implements android.view.View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
            {
                editTextLayout.setVisibility(View.GONE);
                TextImageDialog.this.dismiss();
                TextImageDialog.this.dismissAllowingStateLoss();
                return true;
            }
            else
                return false;
        }
    }

    /**
     * Stretches the dialog window to match the parent in both directions once it exists; getDialog
     * can be null when the fragment is not shown as a dialog.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            //noinspection ConstantConditions
            dialog.getWindow().setLayout(width, height);
        }
    }

}
