/*
 * Runs the home screen's tiles. A click records the tile's id, then either opens a screen at once
 * or starts a photo pick that may first need read permission. The pick returns through
 * onActivityResult, which reads the file path from the media row and passes it to openImage.
 * openImage checks the file, stores the path in the ImagePaths field the chosen editor reads, and
 * replaces the container's screen. If the permission is refused, the app's settings page opens.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.collage.ImagePickFragment;
import app.forest.photocollagepipcascadeeffecteditor.filter.CascadeEditorFragment;
import app.forest.photocollagepipcascadeeffecteditor.h.ImagePaths;

import java.io.File;

/**
 * The home screen: one tile a screen. An editor's tile first picks a gallery photo and names it in
 * the ImagePaths field that editor reads; code 3 asks for read permission before picking.
 */
public class HomeFragment extends Fragment {

    // The id of the tile last tapped; the photo picked opens in its editor
    int pickedTile;

    /**
     * One instance is made for each tile; every click goes through the id it records.
     */
    class TileClickListener implements View.OnClickListener {
        TileClickListener() {
        }

        public void onClick(View view) {
            // Set before the permission check, because openImage reads it only after the picker
            // returns.
            pickedTile = view.getId();
            if (pickedTile == R.id.tileCreations) {
                openFragment(new ImageViewerFragment());
            } else if (pickedTile == R.id.tileCollage) {
                openFragment(new ImagePickFragment());
            } else {
                checkStoragePermission();
            }
        }
    }

    @SuppressLint({"ResourceType"})
    void openFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // Replacing removes this fragment from the container; the new screen is tagged with its
        // toString.
        ft.replace(R.id.container, fragment, fragment.toString());
        // Still commits when the result arrives after the activity saved its state, at the cost of
        // this transaction being absent from that saved state.
        ft.commitAllowingStateLoss();
    }

    @SuppressLint({"WrongConstant"})
    private void openImage(String imagePath) {
        File file = new File(imagePath);
        // One toast is made up front and reused; only the empty-file case changes its text.
        Toast toast = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);
        if (!file.exists()) {
            toast.show();
        } else if (file.length() == 0) {
            toast.setText("Image not available");
            toast.show();
        } else if (pickedTile == R.id.tileFancyText) {
            // Fancy Text reads mainPath; every other editor below reads imagePath.
            ImagePaths.mainPath = imagePath;
            openFragment(new FancyTextFragment());
        } else {
            ImagePaths.imagePath = imagePath;
            if (pickedTile == R.id.tileCascade) {
                openFragment(new CascadeEditorFragment());
            } else if (pickedTile == R.id.tilePhotoText) {
                openFragment(new PhotoTextFragment());
            } else {
                openFragment(new ImageEditFragment());
            }
        }
    }

    @SuppressLint({"WrongConstant"})
    void checkStoragePermission() {
        // Before Android M, permissions are granted at install, so the pick starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pickImage();
        } else if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        } else {
            // The answer arrives in onRequestPermissionsResult under code 3.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    void setupClickListeners(View myView) {
        int[] tiles = {R.id.tileCollage, R.id.tileCascade, R.id.tilePhotoText, R.id.tileImageEdit,
                R.id.tileFancyText, R.id.tileCreations};
        for (int tile : tiles) {
            myView.findViewById(tile).setOnClickListener(new TileClickListener());
        }
    }

    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme with this app's name opens this app's own details page.
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(intent);
    }

    public void pickImage() {
        // Request code 6 is handled in onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 6);
    }

    @SuppressLint({"WrongConstant"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 6) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                // The DATA column holds the picked image's file path, which openImage needs as a
                // path, not a Uri.
                String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                String picturePath;
                try {
                    // If the query returns no row or no cursor, the exception that follows is
                    // caught below and the retry toast is shown.
                    cursor.moveToFirst();
                    picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                } finally {
                    cursor.close();
                }
                openImage(picturePath);
            } catch (Exception e1) {
                Log.d("DEBUG", "Ex  " + e1.toString());
                Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.home_fragment, container, false);
        setupClickListeners(myView);
        return myView;
    }

    @SuppressLint({"WrongConstant"})
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 3) {
            return;
        }
        // An empty result, as when the request is interrupted, is treated the same as a denial.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            openAppSettings();
            Toast.makeText(getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();
        } else {
            pickImage();
        }
    }
}
