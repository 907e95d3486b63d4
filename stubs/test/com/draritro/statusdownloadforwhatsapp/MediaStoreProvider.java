// Stand-in for Android's MediaStore provider (authority "media"), which Robolectric does not have:
// it indexes the files under external storage as the media scanner does (no hidden folders, none
// holding .nomedia), answers the app's queries on the EXTERNAL image and video tables and deletes
// by _id. INTERNAL tables have no rows.
package com.draritro.statusdownloadforwhatsapp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif");
    static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm");
    final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (uri.getPathSegments().get(0).equals("external")) {
            boolean images = uri.getPathSegments().get(1).equals("images");
            scan(Environment.getExternalStorageDirectory(), images ? IMAGES : VIDEOS, rows);
        }
        // Only the column before the first space is matched, as a string equal to
        // selectionArgs[0]. The real provider evaluates the whole SQL selection.
        if (selection != null) {
            String column = selection.substring(0, selection.indexOf(' '));
            rows.removeIf(row -> !selectionArgs[0].equals(String.valueOf(row.get(column))));
        }
        // Any other sort order leaves rows in listing order, whereas the real provider applies it.
        if ("date_modified DESC".equals(sortOrder)) {
            rows.sort((a, b) -> Long.compare((Long) b.get("date_modified"), (Long) a.get("date_modified")));
        }
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    void scan(File folder, List<String> extensions, List<Map<String, Object>> rows) {
        File[] files = folder.listFiles();
        if (files == null || new File(folder, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file, extensions, rows);
            } else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                Map<String, Object> row = new HashMap<>();
                row.put("_id", ids.computeIfAbsent(file.getAbsolutePath(), path -> ids.size() + 1L));
                row.put("_data", file.getAbsolutePath());
                row.put("bucket_display_name", folder.getName());
                row.put("date_modified", file.lastModified() / 1000);
                row.put("_size", file.length());
                row.put("duration", extensions == VIDEOS ? duration(file) : null);
                rows.add(row);
            }
        }
    }

    static Long duration(File file) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(file.getPath());
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0L;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only paths that an earlier query gave an _id can be found, and the selection is ignored.
        // The real provider looks the id up in its database.
        long id = ContentUris.parseId(uri);
        for (Map.Entry<String, Long> entry : ids.entrySet()) {
            if (entry.getValue() == id && new File(entry.getKey()).delete()) {
                return 1;
            }
        }
        return 0;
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
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
