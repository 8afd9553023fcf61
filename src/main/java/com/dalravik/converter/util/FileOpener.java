package com.dalravik.converter.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.dalravik.converter.entity.MediaModel;
import com.frank.ffmpeg.g.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The device's media (MediaStore queries) and the app's output files: media scan after a file is
 * written or deleted, opening a file in another app, saving a copy to the public pictures.
 * Imported as util, utils and f FileOpener.
 */
public class FileOpener {

    public static final String AUTHORITY = "com.dalravik.converter.fileprovider";

    /** Receives a query's result on the main thread. */
    public interface QueryCallback {
        void onResult(ArrayList<MediaModel> list);
    }

    public static void queryAudio(Context context, QueryCallback callback) {
        query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, callback);
    }

    public static void queryVideos(Context context, QueryCallback callback) {
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, callback);
    }

    public static void queryImages(Context context, QueryCallback callback) {
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, callback);
    }

    /** Queries on a worker thread, newest first, and hands the list to the main thread. */
    private static void query(Context context, Uri collection, QueryCallback callback) {
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<MediaModel> list = queryNow(app, collection);
            main.post(() -> callback.onResult(list));
        }).start();
    }

    private static ArrayList<MediaModel> queryNow(Context context, Uri collection) {
        ArrayList<MediaModel> list = new ArrayList<>();
        String[] projection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DURATION,
        };
        try (Cursor cursor = context.getContentResolver().query(collection, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
                list.add(new MediaModel(path, name, duration));
            }
        }
        return list;
    }

    /** Has the media store (re)read the file, after it was written or deleted. */
    public static void scanFile(Context context, String path) {
        FileUtil.scanMediaFile(context.getApplicationContext(), path);
    }

    public static void refreshFile(Context context, String path) {
        scanFile(context, path);
    }

    public static void onFileSaved(Context context, String path) {
        scanFile(context, path);
    }

    public static void handleSavedFile(Context context, String path) {
        scanFile(context, path);
    }

    public static void addToHistory(Context context, String path) {
        scanFile(context, path);
    }

    public static void deleteFile(Context context, String path) {
        if (FileUtils.deleteFile(path)) {
            scanFile(context, path);
        }
    }

    /** A content uri for the file that other apps may read. */
    public static Uri uriFor(Context context, String path) {
        return FileProvider.getUriForFile(context, AUTHORITY, new File(path));
    }

    public static String mimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "*/*" : type;
    }

    /** Lets the user open the file in an app of their choice. */
    public static void open(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFor(context, path), mimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void openFile(Context context, String path) {
        open(context, path);
    }

    /** Copies the file into the public pictures folder; true when the copy was written. */
    public static boolean save(Activity activity, String path) {
        File source = new File(path);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File target = new File(dir, source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        scanFile(activity, target.getPath());
        return true;
    }
}
