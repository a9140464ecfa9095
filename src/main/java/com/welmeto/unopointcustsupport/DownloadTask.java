/*
 * Downloads one image URL on a background thread and saves it in the app's files directory as
 * "logo_" plus the URL's last path segment. Back on the main thread it records that path under
 * LocalImgUrl through the given editor, shows the image and collapses the ID panel. The
 * constructor starts the task itself, so callers must not call execute again. The progress dialog
 * is dismissed whether or not the download worked.
 */
package com.welmeto.unopointcustsupport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the customer's logo into internal storage, stores its path as "LocalImgUrl", shows it
 * and closes the customer ID panel. Starts as soon as it is created.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
	private final Context context;
	private final SlidingUpPanelLayout mLayout;
	private final ImageView imageView;
	private final LinearLayout linearLayout;
	private final SharedPreferences.Editor editor;
	private final ProgressDialog progressDialog;

	public DownloadTask(Context context, SlidingUpPanelLayout mLayout, ImageView imageView,
			LinearLayout linearLayout, String imageUrl, SharedPreferences.Editor editor,
			ProgressDialog progressDialog) {
		this.context = context;
		this.mLayout = mLayout;
		this.imageView = imageView;
		this.linearLayout = linearLayout;
		this.editor = editor;
		this.progressDialog = progressDialog;
		execute(imageUrl);
	}

	// Returns the saved file's path, or null when the download failed.
	@Override
	protected String doInBackground(String... imageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl[0]).openConnection();
			// Any status other than 200 ends the task with null, so nothing is saved or shown.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// A URL ending in /acme/logo.png gives the name logo.png and the file logo_logo.png; a
			// later download with the same name overwrites it.
			String name = imageUrl[0].substring(imageUrl[0].lastIndexOf('/') + 1);
			File file = new File(context.getFilesDir(), "logo_" + name);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String path) {
		// A null path leaves the stored path, the image and the panel as they were.
		if (path != null) {
			editor.putString("LocalImgUrl", path);
			editor.commit();
			imageView.setImageBitmap(BitmapFactory.decodeFile(path));
			mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			linearLayout.setVisibility(View.GONE);
		}
		progressDialog.dismiss();
	}
}
