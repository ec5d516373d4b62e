// Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks:
// an in-memory table of videos over the MediaStore.Video.Media columns VideoInfoProvider reads.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Video;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    static final String[] COLUMNS = {
            Video.Media._ID, Video.Media.TITLE, Video.Media.ALBUM, Video.Media.ARTIST,
            Video.Media.DISPLAY_NAME, Video.Media.MIME_TYPE, Video.Media.DATA,
            Video.Media.DATE_TAKEN, Video.Media.DURATION, Video.Media.SIZE};

    private final List<ContentValues> rows = new ArrayList<>();

    /** Registers a new, empty provider under "media" for the running test (tests and StartApp). */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Video.Media.EXTERNAL_CONTENT_URI answers all rows (selection and sort order are not supported). */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!Video.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Adds a row as the provider does for a file path: what is not given is read from the file in _data. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!Video.Media.EXTERNAL_CONTENT_URI.equals(uri) || values.getAsString(Video.Media.DATA) == null) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        File file = new File(values.getAsString(Video.Media.DATA));
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        long id = rows.size() + 1;
        row.put(Video.Media._ID, id);
        putIfMissing(row, Video.Media.DISPLAY_NAME, name);
        putIfMissing(row, Video.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
        putIfMissing(row, Video.Media.SIZE, file.length());
        putIfMissing(row, Video.Media.DATE_TAKEN, file.lastModified());
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    private static void putIfMissing(ContentValues row, String key, Object value) {
        if (!row.containsKey(key)) {
            row.put(key, String.valueOf(value));
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }
}
