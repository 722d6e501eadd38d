// The system's media store, the phone's part played by the JS-side host: the image files the
// media scanner added ({"media":"FILE"}) and those the app inserts (a file of its own, or a new
// one), each numbered from 1, queried by id or by _data prefix.
package jshost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
    public final List<File> images = new ArrayList<>();

    public MediaProvider add(File image) {
        images.add(image);
        return this;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }

    /** A new image: the file its _data names, or one in the public Pictures folder under its display name. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        add(data != null ? new File(data) : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                (name == null ? "image" : name) + "_" + (images.size() + 1) + ".jpg"));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File image = images.get((int) ContentUris.parseId(uri) - 1);
        image.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(image, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < images.size(); i++) {
            File image = images.get(i);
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
