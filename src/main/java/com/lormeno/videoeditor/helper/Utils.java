package com.lormeno.videoeditor.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Values and helpers shared by the screens.
 */
public class Utils {
    /** The tool tapped on the MainActivity grid, in the order of MainActivity.getName. */
    public static int Position;
    /** External storage root, ending with "/". */
    public static String RootPath = Environment.getExternalStorageDirectory().getPath() + "/";
    /** Folder under RootPath that holds every file the tools make. */
    public static String AppFolder = "VideoEditor";
    /** Folder under AppFolder that holds the extracted images. */
    public static String ImageFolder = "Images";

    /** Formats a player position: 42000 gives "0:42", past an hour "1:02:03". */
    public static String milliSecondsToTimer(long milliSeconds) {
        long totalSeconds = milliSeconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /** The file path (DATA column) of a media-store row. */
    public static String _getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } finally {
            cursor.close();
        }
    }

    /** Makes the folder RootPath + path when it is missing; false when it can't be made. */
    public static boolean createDirIfNotExists(String path) {
        File folder = new File(RootPath + path);
        return folder.exists() || folder.mkdirs();
    }

    /** Saves the bitmap as a JPEG with a timestamped name in AppFolder/ImageFolder. */
    public static void saveImageBitmap(Bitmap bitmap) {
        createDirIfNotExists(AppFolder + "/" + ImageFolder);
        File file = new File(RootPath + AppFolder + "/" + ImageFolder, "Image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
