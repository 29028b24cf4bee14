// Stands in for the device's media store (authority "media"), which Robolectric lacks: images
// inserted through MediaStore are written to files (through Robolectric's output stream hook, as its
// file descriptors can't be closed on Java 17), their rows answer the _id and _data columns.
package com.brilevia.caoqing.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Shadows;

/**
 * Rows and files live only in this object's memory and the app's external files folder, unlike the
 * device media store, which keeps its rows in a database and the images in shared storage.
 */
public class MediaStoreProvider extends ContentProvider {
    private final Map<Long, File> rows = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = rows.size() + 1;
        String name = values == null ? null : values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        final File f = new File(getContext().getExternalFilesDir(null), (name == null ? "image" : name) + "_" + id + ".jpg");
        rows.put(id, f);
        Uri row = ContentUris.withAppendedId(uri, id);
        Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
            try {
                return new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Selection, its arguments and the sort order are ignored here, where the device media
        // store filters and sorts its rows by them.
        String[] cols = projection == null ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA} : projection;
        MatrixCursor c = new MatrixCursor(cols);
        for (Map.Entry<Long, File> row : rows.entrySet()) {
            if (uri.getLastPathSegment().matches("\\d+") && ContentUris.parseId(uri) != row.getKey()) continue;
            Object[] values = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                values[i] = MediaStore.MediaColumns.DATA.equals(cols[i]) ? row.getValue().getPath() : row.getKey();
            }
            c.addRow(values);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The values are ignored and nothing changes here, where the media store writes them into
        // the row.
        return rows.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        // Fixed for every Uri here, where the media store answers each row's own MIME type.
        return "image/jpeg";
    }
}
