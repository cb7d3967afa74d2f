/*
 * Single-activity host: onCreate puts HomeFragment into R.id.container on a fresh start, and later
 * screens swap into that same container. The screens ask for storage through ActivityCompat, so
 * permission results reach this activity first. It forwards them to whichever fragment the
 * container holds at that moment.
 */
package app.forest.photocollagepipcascadeeffecteditor;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.forest.photocollagepipcascadeeffecteditor.textimage.HomeFragment;

/**
 * Hosts every screen, one at a time, in R.id.container, starting with the home screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A non-null bundle means the system is recreating the activity and restores the fragment
        // that was showing, so replacing it here would discard that screen.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
    }

    /**
     * The screens ask for code 500 through ActivityCompat.requestPermissions, so only the Activity
     * hears its result: it goes on to the screen shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null if nothing has been added to the container yet; the result is then dropped.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
