/*
 * Stand-in for the phone's media store, for runs and tests under Robolectric only: it keeps image
 * rows of _id and _data, finds a row by its _data and takes an insert of one, as Android 9 and
 * older do. Robolectric's SDK 35 media store refuses _data. Register it with
 * Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY).
 */
package com.evretec.lonely;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreStub extends ContentProvider {

	/** The _data of each row; a row's _id is its index plus one. */
	private final List<String> paths = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Answers a look-up of "_data=?" with the _id of each matching row.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
	        String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {
		        MediaStore.Images.Media._ID
		});
		for (int i = 0; i < paths.size(); i++) {
			if (paths.get(i).equals(selectionArgs[0])) {
				cursor.addRow(new Object[] {
				        i + 1
				});
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.Images.Media.DATA));
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public String getType(Uri uri) {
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
