/*
 * Serves read-only files from the app's private files directory through a content provider,
 * describing each one as a PNG image. onCreate registers a single-segment path pattern under the
 * package name plus ".provider", and openFile and getType answer only URIs that match it. openFile
 * resolves the path inside the files directory and refuses any file whose canonical path leads
 * outside it. query builds a one-row cursor of media-style columns for the URI's last path
 * segment. The write operations change nothing.
 */
package com.app.aplication.locker.helpers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedFileProvider extends ContentProvider {
	private UriMatcher uriMatcher;

	@Override
	public boolean onCreate() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The "*" pattern matches one path segment of any text, so a path such as /a.png gets code
		// 1 and deeper paths get NO_MATCH.
		uriMatcher.addURI(getContext().getPackageName() + ".provider", "*", 1);
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (uriMatcher.match(uri) == 1) {
			File base = getContext().getFilesDir();
			// The URI path is appended to the files directory, so "/a.png" becomes a.png inside
			// it; the check below compares canonical paths, which resolve any ".." segments.
			File file = new File(base, uri.getPath());
			if (!isInsideDirectory(base, file)) {
				Log.v("CachedFileProvider - openFile", "Unsupported uri: '" + uri + "'.");
				throw new FileNotFoundException("Unsupported uri: " + uri.toString());
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} else {
			Log.v("CachedFileProvider - openFile", "Unsupported uri: '" + uri + "'.");
			throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}
	}

	private static boolean isInsideDirectory(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Adding the separator stops a sibling such as files2 from passing a prefix test
			// against files, and makes the base directory itself fail as well.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so openFile refuses it.
			return false;
		}
	}

	@Override
	public String getType(Uri uri) {
		// Unmatched URIs get no MIME type; every matched one is reported as PNG, whatever the file
		// holds.
		if (uriMatcher.match(uri) != 1) {
			return null;
		}
		return "image/png";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// With no projection, the cursor carries only the name, size, id and MIME type columns.
		String[] projectionAll = null;
		if (projection == null) {
			projectionAll = new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE };
		} else {
			projectionAll = projection;
		}

		// All date columns in the row share this one timestamp: date taken in milliseconds, the
		// added and modified dates in seconds, as the media columns define them.
		Long date = System.currentTimeMillis();

		MatrixCursor cursor = new MatrixCursor(projectionAll);

		// The size comes from the files directory that openFile serves, by last path segment.
		// File.length() gives 0 for a missing file.
		File file = new File(getContext().getFilesDir() + File.separator + uri.getLastPathSegment());
		// Exactly one row is returned for any URI. Selection and sort arguments are not used, and
		// any requested column without a branch below stays null.
		Object[] row = new Object[projectionAll.length];
		for (int i = 0; i < projectionAll.length; i++) {
			if (projectionAll[i].compareToIgnoreCase(MediaStore.MediaColumns.DISPLAY_NAME) == 0) {
				row[i] = uri.getLastPathSegment();

			} else if (projectionAll[i].compareToIgnoreCase(MediaStore.MediaColumns.SIZE) == 0) {
				row[i] = file.length();

			} else if (projectionAll[i].compareToIgnoreCase(MediaStore.MediaColumns.DATA) == 0) {
				// This column receives the File object itself, not a path string.
				row[i] = file;

			} else if (projectionAll[i].compareToIgnoreCase(MediaStore.MediaColumns.MIME_TYPE) == 0) {
				row[i] = "image/png";

			} else if (projectionAll[i].compareToIgnoreCase(MediaStore.MediaColumns.DATE_ADDED) == 0 || projectionAll[i].compareToIgnoreCase(MediaStore.MediaColumns.DATE_MODIFIED) == 0
					|| projectionAll[i].compareToIgnoreCase(MediaStore.Images.ImageColumns.DATE_TAKEN) == 0) {
				// A clock of 5,000,123 ms gives DATE_TAKEN 5,000,123, while the added and modified
				// columns get 5,000 through integer division.
				row[i] = projectionAll[i].compareToIgnoreCase(MediaStore.Images.ImageColumns.DATE_TAKEN) == 0 ? date : date / 1000;

			} else if (projectionAll[i].compareToIgnoreCase(MediaStore.MediaColumns._ID) == 0) {
				row[i] = 0;
			} else if (projectionAll[i].compareToIgnoreCase(MediaStore.Images.ImageColumns.ORIENTATION) == 0) {
				// Degrees, as the column defines it: the image is upright.
				row[i] = 0;
			}
		}
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes are not supported: insert returns no URI, and update and delete report zero rows.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
