// Stand-in for the phone's media store (authority "media"), for the tests and the Launcher: it
// answers the app's video and audio queries, whole collections or one row, by listing the real
// files under external storage. Columns: _id, _data, _display_name.
package com.lormeno.videoeditor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Row ids are each file's index in a path-sorted walk of external storage, so an id holds only
 * while the files stay the same, unlike the platform's lasting ids.
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final String VIDEO = "mp4 3gp mkv webm mov";
    private static final String AUDIO = "mp3 aac m4a wav ogg";

    public static void register() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Content uri of the row that lists this file. */
    public static Uri uriOf(File file, Uri collection) {
        List<File> files = list(collection);
        return Uri.withAppendedPath(collection, String.valueOf(files.indexOf(file)));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> segments = uri.getPathSegments();
        Uri collection = Uri.parse("content://media/" + String.join("/", segments.subList(0, 3)));
        String id = segments.size() > 3 ? segments.get(3) : null;
        if (projection == null) {
            projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        List<File> files = list(collection);
        for (int i = 0; i < files.size(); i++) {
            if (id != null && !id.equals(String.valueOf(i))) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.MediaColumns._ID: row[c] = i; break;
                    case MediaStore.MediaColumns.DATA: row[c] = files.get(i).getPath(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[c] = files.get(i).getName(); break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static List<File> list(Uri collection) {
        String extensions = collection.getPathSegments().get(1).equals("audio") ? AUDIO : VIDEO;
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), extensions, found);
        Collections.sort(found);
        return found;
    }

    private static void collect(File folder, String extensions, List<File> found) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, extensions, found);
            } else if (name.contains(".") && extensions.contains(name.substring(name.lastIndexOf('.') + 1))) {
                found.add(file);
            }
        }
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
