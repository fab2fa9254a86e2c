/*
 * Resolves a Uri from a picker or file source to a local path, chosen by scheme and document
 * authority. File Uris give their path directly. Document Uris from the external-storage,
 * downloads and media providers are mapped to a path or to a MediaStore row. Any other content Uri
 * is queried for its data column.
 */
package com.lorrotec.coach.helper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path. Returns null when the provider gives no path.
 */
public class ProviderPathUtils {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			// Only the primary volume is mapped, and any other volume gives null.
			if ("com.android.externalstorage.documents".equals(authority)) {
				// docId "primary:DCIM/a.jpg"
				String[] split = docId.split(":");
				return "primary".equalsIgnoreCase(split[0])
						? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// The download document id is parsed as a numeric row id, and a non-numeric id
				// makes Long.parseLong throw NumberFormatException.
				return getDataColumn(context, ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// docId "image:1234"; the picker asks for images only
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
						new String[] { docId.split(":")[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		// Only the DATA column is requested, so index 0 below is that column.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
				selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null, and when several rows match the first one is used.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// Closed in finally so the cursor is released even if reading throws.
			cursor.close();
		}
	}
}
