package com.lormerex.device;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the phone stand-in: the system's media store (authority "media"), which Robolectric
 * lacks. A test registers it with Robolectric.setupContentProvider(MediaStoreProvider.class,
 * MediaStore.AUTHORITY). It keeps each inserted row (its values, _id and _data) under the table Uri
 * it was inserted into, and the row's file under the external storage at that table's path; rows
 * are read by table or by item Uri, their file opened by item Uri.
 */
public class MediaStoreProvider extends ContentProvider {

    private final Map<Uri, ContentValues> items = new LinkedHashMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri table, ContentValues values) {
        long id = ++lastId;
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStorageDirectory(), table.getPath() + "/" + id).getPath());
        Uri item = ContentUris.withAppendedId(table, id);
        items.put(item, row);
        return item;
    }

    /** The rows of a table Uri, or the row of an item Uri; no selection or order. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<ContentValues> found = new ArrayList<>();
        for (Map.Entry<Uri, ContentValues> item : items.entrySet()) {
            if (item.getKey().equals(uri) || ContentUris.removeId(item.getKey()).equals(uri)) {
                found.add(item.getValue());
            }
        }
        String[] columns = projection != null ? projection : found.isEmpty() ? new String[0] : found.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** A row's MIME_TYPE; thumbnails, which have none, are JPEGs. */
    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = items.get(uri);
        return row == null ? null : row.containsKey(MediaStore.MediaColumns.MIME_TYPE) ? row.getAsString(MediaStore.MediaColumns.MIME_TYPE) : "image/jpeg";
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = items.get(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        ContentValues row = items.remove(uri);
        if (row == null) {
            return 0;
        }
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("update");
    }
}
