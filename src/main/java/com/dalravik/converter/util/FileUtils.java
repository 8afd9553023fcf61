package com.dalravik.converter.util;

import android.app.Activity;
import android.content.Intent;

import com.dalravik.converter.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File names for the outputs (time stamps, extensions) and file actions. Imported as util, utils
 * and f FileUtils; each name a caller uses is kept, the extension helpers return the extension
 * with its leading "." (".mp3"), or "" when the name has none.
 */
public class FileUtils {

    /** Makes sure the output directories exist. */
    public static void initialize() {
        App app = App.getContext();
        app.getOutputDir();
        app.getSavePath();
        app.getVideoDir();
        app.getGifDir();
    }

    /** A time stamp to the millisecond, e.g. "20240131235959123". */
    public static String timeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static String uniqueName() {
        return timeStamp();
    }

    public static String getTimestamp() {
        return timeStamp();
    }

    public static String createTimeStamp() {
        return timeStamp();
    }

    public static String createFileName() {
        return timeStamp();
    }

    public static String getTimeName() {
        return timeStamp();
    }

    public static String getTimeString() {
        return timeStamp();
    }

    /** ".mp3" for "a.mp3", "" for a name without extension. */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static String getSuffix(String name) {
        return getExtension(name);
    }

    public static String getFileSuffix(String name) {
        return getExtension(name);
    }

    /** The file name without its directories, extension kept. */
    public static String getBaseName(String name) {
        return new File(name).getName();
    }

    /** The name with every character other than letters, digits, ".", "-" and "_" replaced by "_". */
    public static String sanitizeFileName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Lets the user send the file with an app of their choice. */
    public static void share(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(FileOpener.mimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, FileOpener.uriFor(activity, path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
