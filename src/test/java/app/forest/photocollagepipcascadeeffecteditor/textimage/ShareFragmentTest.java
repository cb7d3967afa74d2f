/*
 * Robolectric tests of the share screen. showSaved writes a 20x30 PNG into the Text Fun folder and
 * puts a ShareFragment for that bitmap and its path into the activity's container. The tests check
 * the intent a share button starts, the message shown when an app is absent, and what survives a
 * rebuild of the activity.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.design.R;
import android.view.View;
import android.widget.TextView;

import app.forest.photocollagepipcascadeeffecteditor.Host;
import app.forest.photocollagepipcascadeeffecteditor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    /** Shows the share screen of a picture saved in Text Fun, as an editor's Save does. */
    private static File showSaved(MainActivity activity) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Text Fun");
        folder.mkdirs();
        File saved = new File(folder, "image1.png");
        Bitmap bitmap = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.getFragmentManager().beginTransaction()
                .replace(app.forest.photocollagepipcascadeeffecteditor.R.id.container, new ShareFragment(bitmap, saved.getPath())).commit();
        ShadowLooper.idleMainLooper();
        return saved;
    }

    @Test
    public void aShareButtonSendsTheFileToItsAppOrSaysItIsMissing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only com.whatsapp is installed in Robolectric's package manager, so the WhatsApp button
        // must send and the Facebook one must find its app missing.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        showSaved(activity);
        View root = Host.shown(activity).getView();

        root.findViewById(app.forest.photocollagepipcascadeeffecteditor.R.id.shareWhatsAppFB).performClick();
        // getNextStartedActivity also takes the intent off Robolectric's queue, so the later null
        // check sees only what the Facebook button started.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content Uri whose authority is the app's package name plus
        // ".provider".
        assertEquals("app.forest.photocollagepipcascadeeffecteditor.provider", stream.getAuthority());

        root.findViewById(app.forest.photocollagepipcascadeeffecteditor.R.id.shareFbFB).performClick();
        ShadowLooper.idleMainLooper();
        // R here is the design support library's, imported in place of the app's, which is why the
        // app's ids carry their full package; snackbar_text is the Snackbar's message view.
        TextView message = (TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("Facebook app not installed", message.getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theScreenRecreatedAfterARotationStillShowsAndSharesThePicture() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        File saved = showSaved(controller.get());

        controller.recreate();
        ShadowLooper.idleMainLooper();
        ShareFragment shown = (ShareFragment) Host.shown(controller.get());
        // After recreate() the restored fragment must still show the 20x30 bitmap, checked by its
        // height of 30, and keep the same filePath.
        assertEquals(30, Host.shownBitmap(shown.getView().findViewById(app.forest.photocollagepipcascadeeffecteditor.R.id.imageViewShareFB)).getHeight());
        // The file each share button sends
        assertEquals(saved.getPath(), shown.filePath);
    }
}
