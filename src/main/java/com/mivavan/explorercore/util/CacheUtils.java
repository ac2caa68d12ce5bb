/*
 * Writes bitmaps and byte arrays into files in the app's external cache directory, and reads
 * streams into byte arrays. The genCache overloads that take no name make one from the current
 * time in milliseconds and pass it to the named overloads. Those delete any file of that name,
 * then create and write it. getCacheDir supplies the directory for genCache, createNewCache and
 * saveData, while createEmptyCacheFile uses CoreApplication.getCacheDirPath(). saveData returns
 * null on any failure, where the other writers throw IOException.
 */
package com.mivavan.explorercore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.mivavan.explorercore.CoreApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class CacheUtils {

    public static File genCache(Context context, Bitmap bitmap) throws IOException {
        // The name is the time in milliseconds plus ".tmp", so a time of 12345 ms gives 12345.tmp.
        // Two calls in the same millisecond get the same name, and the second replaces the first
        // because the named overload deletes an existing file.
        String name = String.format("%d.tmp", Calendar.getInstance()
                .getTimeInMillis());
        return genCache(context, bitmap, name);
    }

    public static File genCache(Context context, byte[] source) throws IOException {
        String name = String.format("%d.tmp", Calendar.getInstance()
                .getTimeInMillis());
        return genCache(context, source, name);
    }

    public static File genCache(Context context, Bitmap bitmap, String name)
            throws IOException {
        File bitmapFile = new File(getCacheDir(context), name);
        // Deleting first means an old file of the same name is replaced, not appended to.
        if (bitmapFile.exists())
            bitmapFile.delete();
        bitmapFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(bitmapFile);
        try {
            // PNG is lossless, so Bitmap.compress ignores the quality value 80 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
        } finally {
            // Closing in finally releases the file even when compress throws.
            fos.close();
        }
        return bitmapFile;
    }

    public static File genCache(Context context, byte[] bitmap, String name)
            throws IOException {
        File bitmapFile = new File(getCacheDir(context), name);
        if (bitmapFile.exists())
            bitmapFile.delete();
        bitmapFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(bitmapFile);
        try {
            fos.write(bitmap);
            fos.flush();
        } finally {
            fos.close();
        }

        return bitmapFile;
    }

    public static File getCacheDir(Context context) {
        File f = null;
        // From FROYO on, the platform's per-app external cache directory is used;
        // getExternalCacheDir returns null when external storage is not available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            f = context.getExternalCacheDir();
        } else {
            // Older versions build the conventional Android/data/<package>/cache/ path by hand and
            // create it if it is missing.
            f = new File(Environment.getExternalStorageDirectory(), String.format(
                    "Android/data/%s/cache/", context.getPackageName()));

            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return f;
    }

    public static File createNewCache(Context context, String fileName) throws IOException {
        // The name is "c_", the time in milliseconds, "_" and fileName, so time 12345 and "a.jpg"
        // give c_12345_a.jpg; the file is left empty.
        File bitmapFile = new File(getCacheDir(context), String.format("c_%d_%s", Calendar.getInstance()
                .getTimeInMillis(), fileName));
        if (bitmapFile.exists())
            bitmapFile.delete();
        bitmapFile.createNewFile();
        return bitmapFile;
    }

    public static File createEmptyCacheFile() throws IOException {
        try {
            // The fixed name "temp" means each call replaces the file made by the previous call.
            File bitmapFile = new File(CoreApplication.getCacheDirPath(), "temp");
            if (bitmapFile.exists())
                bitmapFile.delete();
            bitmapFile.createNewFile();
            return bitmapFile;
        } catch (Exception e) {
            // Any exception, including runtime ones, is rethrown as an IOException carrying only
            // its message.
            throw new IOException(e.getMessage());
        }
    }

    public static byte[] toByteArray(InputStream in) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is read in 16 KB chunks until read returns -1; the input stream itself is not
        // closed here, so the caller still owns it.
        byte[] buffer = new byte[0x4000]; // 16kb
        int read;
        while ((read = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
        out.close();
        byte[] array = out.toByteArray();
        return array;
    }

    public static File saveData(Context context, byte[] data) {
        try {
            // The name is the time in milliseconds plus ".cache"; there is no delete step because
            // FileOutputStream truncates an existing file.
            File file = new File(getCacheDir(context), String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".cache");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }
            return file;
        } catch (Exception e) {
            // Callers get null for any failure and must check for it.
            return null;
        }
    }
}
