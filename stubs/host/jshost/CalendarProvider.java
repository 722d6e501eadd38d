// The system calendar, the phone's part played by the JS-side host: it numbers what is inserted
// (calendars, events, reminders) and keeps it; queries and deletes take the rows of their table
// whose columns equal the selection's arguments ("a=? AND b=?"), and an event deleted takes its
// reminders with it.
package jshost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

public class CalendarProvider extends ContentProvider {
    public final List<Uri> uris = new ArrayList<>();
    /** The values of each row inserted; null once deleted. */
    public final List<ContentValues> values = new ArrayList<>();

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

    /** The row's column, its number for _id. */
    private Object column(int row, String name) {
        return name.equals(BaseColumns._ID) ? row + 1 : values.get(row).get(name);
    }

    private boolean selected(int row, Uri uri, String selection, String[] args) {
        if (values.get(row) == null || !uris.get(row).getPath().equals(uri.getPath())) return false;
        if (selection == null) return true;
        String[] terms = selection.split(" AND ");
        for (int i = 0; i < terms.length; i++) {
            if (!args[i].equals(String.valueOf(column(row, terms[i].replace("=?", "").trim())))) return false;
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int row = 0; row < uris.size(); row++) {
            if (!selected(row, uri, selection, args)) continue;
            Object[] columns = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) columns[c] = column(row, projection[c]);
            cursor.addRow(columns);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int deleted = 0;
        for (int row = 0; row < uris.size(); row++) {
            if (!selected(row, uri, selection, args)) continue;
            values.set(row, null);
            deleted++;
            if (uri.getPath().equals(CalendarContract.Events.CONTENT_URI.getPath())) {
                delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(row + 1)});
            }
        }
        return deleted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        uris.add(uri);
        values.add(contentValues);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), uris.size());
    }
}
