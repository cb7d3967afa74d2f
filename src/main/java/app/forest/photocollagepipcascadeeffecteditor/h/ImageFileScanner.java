/*
 * Collects the absolute paths of image files found directly inside one folder on external storage.
 * listImagePaths picks the folder, lists its entries and keeps each one that isImageFile accepts.
 * A missing or empty folder is reported to the user, and the method then returns an empty list.
 */
package app.forest.photocollagepipcascadeeffecteditor.h;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ImageFileScanner {

	/**
	 * Used only to show the toast and the dialog, so it must be a context that can display UI.
	 */
	private Context context;

	public ImageFileScanner(Context context) {
		this.context = context;
	}

	private boolean isImageFile(String filePath) {
		boolean isImageFile = false;

		// Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole path
		// is compared. Example: /x/pic.JPG gives JPG, which is lowercased to jpg.
		String fileExtension = filePath
				.substring(filePath.lastIndexOf(".") + 1, filePath.length());

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the header, so no pixels are allocated. outHeight is not above zero when the
		// file can't be decoded, which rejects folders and files that merely carry an image
		// extension.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		if (options.outHeight > 0 && FileConstants.IMAGE_EXTENSIONS.contains(fileExtension.toLowerCase(Locale.getDefault()))) {
			isImageFile = true;
		}
		return isImageFile;
	}

	public ArrayList<String> listImagePaths() {
		ArrayList<String> photoPaths = new ArrayList<String>();

		File fileDirectory;

		try {
			fileDirectory = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()+"/Text Fun/");

		} catch (Exception e) {
			fileDirectory = Environment.getExternalStorageDirectory()
					.getAbsoluteFile();
		}

		if (fileDirectory.isDirectory()) {
			File[] files = fileDirectory.listFiles();

			if (files != null && files.length > 0) {
				for (File file : files) {
					String filePath = file.getAbsolutePath();
					if (isImageFile(filePath)) {
						photoPaths.add(filePath);
					}
				}
			} else {
				Toast.makeText(context,
						"Folder is empty. Please load some images in it !",
						Toast.LENGTH_LONG).show();
			}

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Error!");
			builder.setMessage("NAT directory path is not valid! Please set the image directory name AppConstant.java class");
			builder.setPositiveButton("OK", null);
			builder.show();
		}

		return photoPaths;
	}

}
