package com.welmeto.unopointcustsupport;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * Turns the Uri that the document picker returns into a file path.
 */
public class FilePickUtils {

	// "" when the Uri resolves to no path.
	public static String getSmartFilePath(Context context, Uri uri) {
		if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
			// Document IDs look like "primary:Pictures/site.jpg". The limit of 2 keeps any later
			// colons inside the path part.
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			if ("primary".equalsIgnoreCase(split[0]) && split.length == 2) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
		}
		// Both a null path and a thrown exception become "".
		try {
			String path = CreateTicketActivity.getPath(context, uri);
			return path == null ? "" : path;
		} catch (Exception e) {
			return "";
		}
	}
}
