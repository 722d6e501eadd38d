package com.milerio;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The system calendar as a test sees it: it numbers what is inserted and keeps it. */
public class CalendarProvider extends ContentProvider {
    public final List<Uri> uris = new ArrayList<>();
    public final List<ContentValues> values = new ArrayList<>();

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        uris.add(uri);
        values.add(contentValues);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), uris.size());
    }
}
