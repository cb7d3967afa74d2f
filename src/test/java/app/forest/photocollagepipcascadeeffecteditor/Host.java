/*
 * Test helpers that stand in for the device and the user. They write photo files, grant
 * permissions, declare GL ES support, tap views, and wait for background work. A gallery pick is
 * answered in three steps: pick registers MediaProvider under the MediaStore authority, adds the
 * file's path to the static picked list, and delivers a Uri ending in that path's index.
 * HomeFragment then queries that Uri, and the provider turns the index back into the path. open,
 * save and the other helpers drive whole screens by combining these steps.
 */
package app.forest.photocollagepipcascadeeffecteditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.forest.photocollagepipcascadeeffecteditor.sticker.StickerView;
import app.forest.photocollagepipcascadeeffecteditor.textimage.ShareFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the device and the user give the app in tests and the start: photos, the gallery a pick
 * reaches (a media provider that resolves each picked Uri to its file through the _data column,
 * as the device's own does), permissions, GL ES 2, taps and time for background work.
 */
public class Host {

    /**
     * Paths handed out by pick; an answered Uri's last segment is the index into this list.
     * Entries are only ever added, so indices stay unique.
     */
    private static final List<String> picked = new ArrayList<>();

    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // One row, one column, whatever projection is asked for; a last segment that isn't an
            // index in range throws.
            cursor.addRow(new Object[]{picked.get(Integer.parseInt(uri.getLastPathSegment()))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A photo file of one colour on external storage. */
    public static File write(String name, int width, int height, int color) throws Exception {
        // Filled with one colour so tests can tell pictures apart by a pixel.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return write(name, bitmap);
    }

    public static File write(String name, Bitmap bitmap) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours read back are the ones written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File write(String name) throws Exception {
        return write(name, 300, 200, Color.rgb(30, 160, 60));
    }

    /** The user's answer to the storage permission request: both granted. */
    public static void grantStorage(Activity activity) {
        // Write is granted alongside read so that saving to storage also works.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Declares the device's OpenGL ES 2 support, as a real device reports it to GPUImageView. */
    public static void declareGlEs2(Activity activity) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** MainActivity started as the launcher starts it, on a device whose user granted storage. */
    public static MainActivity start() {
        // setup takes the activity through create, start and resume, so the home screen exists
        // before any tap.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        declareGlEs2(activity);
        grantStorage(activity);
        return activity;
    }

    /** Starts the app, taps the views in turn and answers the pick the last one starts with photo. */
    public static MainActivity open(File photo, int... taps) {
        MainActivity activity = start();
        for (int id : taps) {
            activity.findViewById(id).performClick();
            // Idling after each tap lets the fragment transaction it started finish before the
            // next id is looked up.
            ShadowLooper.idleMainLooper();
        }
        pick(activity, photo);
        return activity;
    }

    /** The screen shown in the activity's container. */
    public static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** A finger's tap on the row of a list at that position, scrolled into view first. */
    public static void tap(RecyclerView list, int position) {
        // The row exists only once laid out; without the scroll and idle, findViewByPosition can
        // return null for an off-screen position.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's centre in the list's coordinates, where the list expects its touch events.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Lets background tasks and the main looper run until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 tries 20 ms apart, about five seconds, running queued main-thread work on each
        // try.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last idle, so work posted during the final sleep still counts before the check.
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached in time");
        }
    }

    /** The sticker tabs of an editor. */
    public static RecyclerView stickerTabs(View root) {
        return (RecyclerView) root.findViewById(R.id.my_recycler_stickerText);
    }

    /** Taps an editor's Save, waits for the share screen, and reads back the one picture saved. */
    public static Bitmap save(Activity activity, View saveButton) throws InterruptedException {
        saveButton.performClick();
        await(() -> shown(activity) instanceof ShareFragment);
        File[] files = new File(Environment.getExternalStorageDirectory(), "Text Fun").listFiles();
        if (files.length != 1) {
            throw new AssertionError(files.length + " pictures saved");
        }
        return BitmapFactory.decodeFile(files[0].getPath());
    }

    /** Taps an editor's Save where the pictures' folder can't be made, and waits for its word. */
    public static void saveRefused(Activity activity, View saveButton) throws Exception {
        // A plain file where the folder should be keeps the editor from creating that folder, so
        // the save fails.
        new File(Environment.getExternalStorageDirectory(), "Text Fun").createNewFile();
        saveButton.performClick();
        await(() -> {
            TextView message = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
            return message != null && message.getText().toString().equals("Image not saved");
        });
    }

    /** In a text editor: picks the first stock background, turns it, moves the blur bar; the picture shown. */
    public static Bitmap turnStockBackgroundThenBlur(View root) {
        RecyclerView menu = (RecyclerView) root.findViewById(R.id.my_recycler_Bottom);
        tap(menu, 1);
        tap((RecyclerView) root.findViewById(R.id.my_recycler_image_back), 0);
        tap(menu, 5);
        SeekBar blur = (SeekBar) root.findViewById(R.id.seekbarBlur);
        // Calling the listener directly plays a user dragging the bar to 10 and then letting go.
        shadowOf(blur).getOnSeekBarChangeListener().onProgressChanged(blur, 10, true);
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        return shownBitmap(root.findViewById(R.id.imageViewPhotoText));
    }

    /** Types the text into the "Create Fancy Text" dialog shown last and presses Ok. */
    public static void answerFancyText(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> fields = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(fields, "", View.FIND_VIEWS_WITH_TEXT);
        for (View field : fields) {
            if (field instanceof EditText) {
                ((EditText) field).setText(text);
            }
        }
        // The positive button is the dialog's Ok.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The bitmap a sticker shows. */
    public static Bitmap stickerBitmap(View sticker) throws Exception {
        // Reads StickerView's private field by name, so renaming that field breaks this helper.
        Field bitmap = StickerView.class.getDeclaredField("bitmap");
        bitmap.setAccessible(true);
        return (Bitmap) bitmap.get(sticker);
    }

    /** Touches the delete handle at the top-left corner of a sticker in edit, just added. */
    public static void pressDeleteHandle(View sticker) throws Exception {
        Bitmap bitmap = stickerBitmap(sticker);
        // Repeats placeBitmap's formula and must stay in step with it. For a 1000x800 sticker view
        // and a 200x100 bitmap, scale is 1, so the corner is at (400, 350).
        float scale = Math.min(1f, Math.min(sticker.getWidth() / 2f / bitmap.getWidth(), sticker.getHeight() / 2f / bitmap.getHeight()));
        float left = (sticker.getWidth() - bitmap.getWidth() * scale) / 2f, top = (sticker.getHeight() - bitmap.getHeight() * scale) / 2f;
        long now = SystemClock.uptimeMillis();
        ((View) sticker.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left, top, 0));
    }

    /** The bitmap an image view shows. */
    public static Bitmap shownBitmap(View imageView) {
        // Holds only when the view shows a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    /** Answers the gallery pick the activity started last with this file. */
    public static void pick(Activity activity, File photo) {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        picked.add(photo.getPath());
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(picked.size() - 1));
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // Skips other activities started for a result until the gallery pick request is found.
        while (!Intent.ACTION_PICK.equals(request.getAction())) {
            request = shadow.getNextStartedActivityForResult().intent;
        }
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }
}
