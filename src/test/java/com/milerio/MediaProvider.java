package com.milerio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The media store as a test sees it: the image files it is given, by _data prefix. */
public class MediaProvider extends ContentProvider {
    private final List<File> mImages = new ArrayList<>();

    public MediaProvider add(File image) {
        mImages.add(image);
        return this;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < mImages.size(); i++) {
            File image = mImages.get(i);
            String data = image.getAbsolutePath();
            if (args != null && !data.startsWith(args[0].replace("%", ""))) continue;
            if (uri.getLastPathSegment().matches("\\d+") && Integer.parseInt(uri.getLastPathSegment()) != i + 1) continue;
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                    case MediaStore.Images.Media.DATA: row[c] = data; break;
                    case MediaStore.Images.Media.BUCKET_ID: row[c] = image.getParent().hashCode(); break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = image.getParentFile().getName(); break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }
}
