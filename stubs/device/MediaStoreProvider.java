// Stand-in for the device's media store (the phone's own provider for authority "media"): answers the audio and
// image queries from the files under external storage, with the _data, title and bucket columns, in the given order.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Rebuilds its rows by walking external storage on every query and keeps no database. Unlike
 * Android's media store, it ignores the selection, gives no _id column and takes titles from file
 * names rather than the files' tags.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_data", "title", "title_key", "bucket_id", "bucket_display_name"};
    private static final String[] AUDIO = {".mp3", ".m4a", ".ogg", ".wav", ".flac", ".aac"};
    private static final String[] IMAGES = {".png", ".jpg", ".jpeg", ".gif", ".webp", ".bmp"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || !"media".equals(segments.get(segments.size() - 1))) {
            return null;
        }
        String kind = segments.get(segments.size() - 2);
        String[] endings = "audio".equals(kind) ? AUDIO : "images".equals(kind) ? IMAGES : null;
        if (endings == null) {
            return null;
        }
        List<Object[]> rows = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), endings, rows);
        // Only the first word of sortOrder picks a column, and values are compared as text, so any
        // further sort keys are dropped.
        final int sortColumn = sortOrder == null ? -1 : indexOf(COLUMNS, sortOrder.trim().split("\\s+")[0]);
        if (sortColumn >= 0) {
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    return String.valueOf(a[sortColumn]).compareTo(String.valueOf(b[sortColumn]));
                }
            });
            if (sortOrder.toUpperCase(Locale.ROOT).endsWith(" DESC")) {
                Collections.reverse(rows);
            }
        }
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int at = indexOf(COLUMNS, columns[i]);
                // An unknown projection column gives null here, where Android's media store
                // rejects the query.
                values[i] = at < 0 ? null : row[at];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static void collect(File dir, String[] endings, List<Object[]> rows) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, endings, rows);
                continue;
            }
            String name = f.getName();
            for (String ending : endings) {
                if (name.toLowerCase(Locale.ROOT).endsWith(ending)) {
                    String title = name.substring(0, name.length() - ending.length());
                    File bucket = f.getParentFile();
                    rows.add(new Object[]{f.getAbsolutePath(), title, title.toLowerCase(Locale.ROOT),
                            String.valueOf(bucket.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()), bucket.getName()});
                    break;
                }
            }
        }
    }

    private static int indexOf(String[] columns, String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
