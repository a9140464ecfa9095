/*
 * Opens the camera once and takes the bitmap it returns in the "data" extra. It compresses that
 * bitmap to a JPEG in the app's files directory and finishes with the path under "File_Path". It
 * finishes with RESULT_CANCELED when no bitmap came back or the file could not be written.
 */
package com.welmeto.unopointcustsupport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Asks the camera for a picture, saves it as a JPEG file and returns its path as "File_Path".
 */
public class PhotoIntentV3Activity extends Activity {
	private static final int REQUEST_IMAGE_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when the activity is recreated, so a rotation does not open the camera twice.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = (resultCode == RESULT_OK && data != null && data.getExtras() != null)
				? (Bitmap) data.getExtras().get("data") : null;
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The millisecond timestamp gives pictures taken at different times their own files.
		File file = new File(getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("File_Path", file.getAbsolutePath()));
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
