/*
 * Lets the user choose between the frame editor and the collage editor, then picks one gallery
 * image and opens the chosen editor on it. A tap sets pickMode and shows the loading indicator,
 * checks the read-storage permission, and launches the system image picker. The result arrives in
 * onActivityResult, which turns the returned content Uri into a file path through the MediaStore
 * DATA column and passes it to openImage. openImage stores the path in ImagePaths and swaps the
 * container to the editor that pickMode selects. pickMode is the shared state: it must be set
 * before the asynchronous pick, because it is only read once the result returns. The view also
 * asks for read and write permission when it is created, and the back key returns to HomeFragment.
 */
package app.forest.photocollagepipcascadeeffecteditor.collage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.h.ImagePaths;
import app.forest.photocollagepipcascadeeffecteditor.pip.PipFragment;
import app.forest.photocollagepipcascadeeffecteditor.textimage.HomeFragment;

import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

public class ImagePickFragment extends Fragment {

    /**
     * These request codes are final with constant initializers, which makes them constant
     * expressions that can serve as the switch case labels in onActivityResult and
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 3;
    private final int pickRequestCode = 6;

    /**
     * Used for the combined read-and-write request made when the view is created; the single read
     * request uses permissionRequestCode.
     */
    public final int storageRequestCode = 500;
    // 1 opens the frame editor, 2 the collage editor
    int pickMode = 1;
    /**
     * Shown when an editor choice is tapped and hidden when the pick result or a permission
     * refusal comes back.
     */
    AVLoadingIndicatorView loadingView;

    /**
     * Replaces the container with a new HomeFragment when the back key is released, using the same
     * fade transition as the editors.
     */
    class BackKeyListener implements View.OnKeyListener {
        BackKeyListener() {
        }

        @SuppressLint({"ResourceType"})
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acting only on ACTION_UP makes one back press replace the fragment once rather than
            // on both key down and key up. Returning false lets every other key go on to other
            // handlers.
            if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            Fragment fragment = new HomeFragment();
            FragmentManager fm = ImagePickFragment.this.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.replace(R.id.container, fragment, fragment.toString());
            // Unlike commit, this does not throw if the activity has already saved its state.
            ft.commitAllowingStateLoss();
            return true;
        }
    }

    class FrameClickListener implements View.OnClickListener {
        FrameClickListener() {
        }

        /**
         * pickMode is set before the permission check because the asynchronous pick result reads
         * it later.
         */
        public void onClick(View view) {
            loadingView.show();
            pickMode = 1;
            checkStoragePermission();
        }
    }

    class PickClickListener implements  View.OnClickListener {
        PickClickListener() {

        }

        public void onClick(View view) {

            pickMode = 2;
            loadingView.show();
            checkStoragePermission();
        }
    }



    /**
     * The error Toast is built first and its text is changed for the empty-file case. For example,
     * a path to a zero-byte file shows "Image not available" and opens no editor.
     */
    @SuppressLint({"ResourceType"})
    private void openImage(String imagePath) {
        File file = new File(imagePath);
        Toast toast = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);
        if (!file.exists()) {
            toast.show();
        } else if (file.length() == 0) {
            toast.setText("Image not available");
            toast.show();
        } else {
            Fragment fragment;
            // The shared paths point at the picked file before the editor fragment is created and
            // committed: the frame editor reads currentPath, the collage editor originalPath.
            ImagePaths.currentPath = imagePath;
            ImagePaths.originalPath = imagePath;
            FragmentTransaction ft;
            // Mode 1 opens PipFragment; mode 2 and any other value open CollageFragment.
            if (pickMode == 1) {
                fragment = new PipFragment();
                FragmentManager fragmentManager = getFragmentManager();
                ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.replace(R.id.container, fragment, fragment.toString());
                ft.commitAllowingStateLoss();
            } else if (pickMode == 2) {
                fragment = new CollageFragment();
                ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.replace(R.id.container, fragment, fragment.toString());
                ft.commitAllowingStateLoss();
            } else {
                fragment = new CollageFragment();
                ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.replace(R.id.container, fragment, fragment.toString());
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Both permissions go in one request, so their grant results come back in the same order: read
     * at index 0, write at index 1.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);


    }


    /**
     * Below API 23 permissions are granted at install, so the picker opens at once. From API 23
     * on, only read access is checked before picking.
     */
    @SuppressLint({"WrongConstant"})
    void checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pickImage();
        } else if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Both branches make the same request; its result arrives in
            // onRequestPermissionsResult under permissionRequestCode.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    void setupClickListeners(View myView) {
        ((LinearLayout) myView.findViewById(R.id.relativeCollegeFrame)).setOnClickListener(new FrameClickListener());
        ((LinearLayout) myView.findViewById(R.id.relativeCollegeCollegePic1)).setOnClickListener(new PickClickListener());
    }

    /**
     * Opens the system details page for this app, addressed by a package: Uri built from its
     * package name, where the user can grant the refused permission by hand.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(intent);
    }

    public void pickImage() {
        // The pick request code is handled in onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickRequestCode);
    }

    /**
     * True only when both read and write are granted; ContextCompat performs the check on every
     * API level.
     */
    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A successful pick with data queries the returned Uri for its file-path column, closes the
     * cursor in the finally block, hides the indicator and opens the image. A null cursor or an
     * empty result throws inside the try, and the catch shows a retry Toast. A cancelled picker or
     * null data falls through to the "haven't picked" Toast.
     */
    @SuppressLint({"WrongConstant"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case pickRequestCode:
                if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                        String picturePath;
                        try {
                            cursor.moveToFirst();
                            picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        } finally {
                            cursor.close();
                        }
                        loadingView.hide();
                        openImage(picturePath);
                        // Leaving the switch here skips the "haven't picked" Toast below.
                        break;
                    } catch (Exception e1) {
                        loadingView.hide();
                        Log.d("DEBUG", "Ex  " + e1.toString());
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                loadingView.hide();
                Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * If either storage permission is missing it asks for both at once, before the indicator and
     * click listeners are set up. The indicator starts hidden.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.frame_home_fragment, container, false);
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }
        loadingView = ((AVLoadingIndicatorView) myView.findViewById(R.id.avi));
        loadingView.hide();
        setupClickListeners(myView);

        return myView;
    }

    /**
     * For the single read request, a grant opens the picker; a refusal or an empty result array
     * (an interrupted request) hides the indicator and sends the user to settings. For the
     * combined request, nothing happens when both are granted or the array is empty; otherwise it
     * opens settings.
     */
    @SuppressLint({"WrongConstant"})
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    loadingView.hide();
                    openAppSettings();
                    Toast.makeText(getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    pickImage();
                    break;
                }
            case storageRequestCode:
                if (grantResults.length > 0) {
                    boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Index 1 exists because two permissions were requested together, in
                    // read-then-write order.
                    boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readPermission && writePermission) {
                        return;
                    }
                    loadingView.hide();
                    openAppSettings();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The root view must be focusable and focused to receive key events, which is how
     * BackKeyListener gets the back key. The listener is attached again on each resume.
     */
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new BackKeyListener());
    }
}
