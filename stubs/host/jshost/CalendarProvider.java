// The system calendar, the phone's part played by the JS-side host: it numbers what is inserted
// (calendars, events, reminders) and keeps it; a query of the calendars answers their ids.
package jshost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CalendarProvider extends ContentProvider {
    public final List<Uri> uris = new ArrayList<>();
    public final List<ContentValues> values = new ArrayList<>();

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < uris.size(); i++) {
            if (uris.get(i).getPath().equals(uri.getPath())) cursor.addRow(new Object[]{i + 1});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        uris.add(uri);
        values.add(contentValues);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), uris.size());
    }
}
