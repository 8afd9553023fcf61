/*
 * Static file helpers for the app's audio work. They check, copy, delete and size files, create
 * folders, resolve a picked media item to a file path, start a media scan and share a file. Every
 * copy goes through writeStreamToFile, which closes the source stream and leaves an existing
 * target untouched. Copy, size and scan helpers print I/O exceptions instead of throwing them, so
 * callers learn the outcome only from return values or from the files themselves.
 */
package com.frank.ffmpeg.g;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.frank.ffmpeg.FFmpegApplication;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * Description: 文件操作的工具类
 */
public class FileUtil {

    /**
     * A null or empty path returns false without logging. Only a non-empty path that does not
     * exist is logged.
     */
    public static boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (!new File(path).exists()) {
            Log.e("FileUtil", path + " is not exist!");
            return false;
        }
        return true;
    }

    /**
     * 复制文件
     */
    public static void copyFile(final String srcFile, final String desFile) {
        // Any exception, such as a missing source, is printed, and nothing is written.
        try {
            writeStreamToFile(desFile, new FileInputStream(new File(srcFile)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fileName is appended to getAudioDir() with no separator added. If a file of that name
     * already exists, it is kept and the resource is not written again.
     */
    public static void copyRawResource(Context context, int rawId, String fileName) {
        InputStream inputStream = context.getResources().openRawResource(rawId);
        writeStreamToFile(FFmpegApplication.getInstance().getAudioDir() + fileName, inputStream);
    }

    //删除文件
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Returns false both when the file is missing and when delete fails. A directory is
        // deleted only if it is empty.
        return file.exists() && file.delete();
    }

    /**
     * 创建文件夹，存在时不执行
     *
     * @param path
     * @return
     */
    public static boolean makeDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Returns true whenever the path already exists, even if it is a regular file and not a
        // directory.
        return !file.exists() ? file.mkdirs() : true;
    }

    /**
     * 将文件大小格式化
     *
     * @param length
     * @return
     */
    public static String formatFileSize(long length) {
        // Each unit is 1024 times the one before it. Because the pattern is "#.00", 1536 gives
        // "1.50KB" and 512 gives "512.00B". The decimal separator follows the default locale.
        DecimalFormat format = new DecimalFormat("#.00");
        if (length == 0)
            return "0B";
        return length < 1024 ? format.format((double) length) + "B"
                : length < 1024 * 1024 ? format.format(
                length / 1024.0) + "KB" : length < 1024 * 1024
                * 1024 ? format.format(length / (1024.0 * 1024)) + "MB"
                : format.format(length / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 获取指定文件大小，文件不存在时创建
     *
     * @param filePath
     * @return
     */
    public static long getFileSize(String filePath) {
        // A missing file is created empty as a side effect and 0 is returned. Any exception also
        // leaves the result at 0.
        long size = 0;
        File file = new File(filePath);
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                // available() stands in for the length here, read from a freshly opened stream
                // positioned at the start.
                size = fis.available();
                fis.close();
            } else {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns the text from the last '.' onward, including the dot, so "song.mp3" gives ".mp3". A
     * path with no dot anywhere gives null.
     */
    public static String getFileExtension(String inPath) {
        if (TextUtils.isEmpty(inPath)) {
            return null;
        }
        if (inPath.contains(".")) {
            return inPath.substring(inPath.lastIndexOf("."));
        }
        return null;
    }

    /**
     * realPath wins over androidQToPath because it is assigned later and overwrites it. getPath is
     * used only when both are empty.
     */
    public static String getRealFilePath(LocalMedia media) {
        String path = null;
        if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
            path = media.getAndroidQToPath();
        }
        if (!TextUtils.isEmpty(media.getRealPath())) {
            path = media.getRealPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = media.getPath();
        }
        //path可能是content://media/...形式的Uri
        if (path != null && path.startsWith("content://media")) {
            // A MediaStore content Uri is turned into a file path through the content resolver.
            path = getPathFromUri(FFmpegApplication.getInstance().getApplicationContext(), Uri.parse(path));
        }
        return path;
    }


    /**
     * Reads the DATA column of the first row of the query result. That column is the shared
     * MediaStore file-path column, so it also serves audio Uris. The finally block closes the
     * cursor even when the query or the lookup throws.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 是否为音频文件
     *
     * @param filepath
     * @return
     */
    public static boolean isAudioFile(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }
        // Matching is by suffix only, with no dot required, so "mymp3" also counts. Lowercasing
        // lets "SONG.MP3" match.
        String lowerPath = filepath.toLowerCase();
        return lowerPath.endsWith("mp3") || lowerPath.endsWith("aac") || lowerPath.endsWith("amr")
                || lowerPath.endsWith("flac") || lowerPath.endsWith("m4a") || lowerPath.endsWith("wma")
                || lowerPath.endsWith("wav") || lowerPath.endsWith("ogg") || lowerPath.endsWith("ac3");
    }

    /**
     * 通知媒体库扫描文件
     *
     * @param path
     */
    public static void scanMediaFile(final Context context, String path) {
        try {
            // scanFile is asynchronous and the completion listener is empty, so this only starts
            // the scan and returns before it finishes.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareFile(Context context, String filePath){
        File file = new File(filePath);
        if (file.exists()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.dalravik.converter.fileprovider", file);
                // 授权
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            shareIntent.setType("audio/*");
            // setFlags replaces every flag set so far, which is why the read grant is added again
            // on the next line. NEW_TASK allows starting the chooser from a non-Activity context.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "分享文件"));
        } else {
            Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies a stream into a new file at targetPath.
     */
    public static void writeStreamToFile(String targetPath, InputStream inputStream) {
        File desFile = new File(targetPath);
        // The try-with-resources block closes the caller's stream on every path, including when
        // the target already exists, so callers must not reuse that stream.
        try (InputStream in = inputStream) {
            // An existing target is never overwritten; the method just closes the input and
            // returns.
            if (!desFile.exists()) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(desFile)) {
                    // 缓冲区至少一个字节，否则read会一直返回0
                    byte[] buffer = new byte[Math.max(inputStream.available(), 1)];
                    while (true) {
                        // Each read may fill only part of the buffer, so only len bytes are
                        // written. -1 marks the end of the stream.
                        int len = inputStream.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, len);
                    }
                    fileOutputStream.flush();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
