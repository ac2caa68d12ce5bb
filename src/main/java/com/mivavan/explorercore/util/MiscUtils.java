/*
 * Static helpers with no shared state: reading image dimensions without decoding pixels,
 * formatting millisecond durations, mapping paths to MIME types, building case-insensitive keyword
 * patterns, building LinearLayout params from a weight, and sleep and close calls that swallow
 * errors. getMimeType relies on PathHelper.getExtension for the extension it looks up.
 */
package com.mivavan.explorercore.util;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout.LayoutParams;

import com.mivavan.explorercore.fs.ExplorerEntry;

import java.io.InputStream;
import java.util.regex.Pattern;

public class MiscUtils {

    /**
     * Returns {width, height}, or null when reading fails or memory runs out.
     */
    public static int[] getBitmapSize(ExplorerEntry f) {
        try {
            Options options = new Options();
            // With inJustDecodeBounds, only the image header is read, so outWidth and outHeight
            // are set without allocating pixels; for data that is not an image they come back as
            // -1.
            options.inJustDecodeBounds = true;
            try {
                if (f instanceof ExplorerEntry) {
                    InputStream is = f.getInputStream();
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();
                } else {
                    BitmapFactory.decodeFile(f.getPath(), options);
                }
            } catch (Exception ex) {
                return null;
            }

            return new int[]{options.outWidth, options.outHeight};
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }

        return null;
    }

    /**
     * The duration is in milliseconds: 3725000 becomes 3725 s, that is 1 h with 125 s left, which
     * is 2 min 5 s, giving "1:02:05", while 65000 gives "01:05"; anything under one second also
     * gives "00:00".
     */
    public static String formatTimeDuration(long duration) {
        if (duration == 0) {
            return "00:00";
        }
        duration = duration / 1000;
        int hour = (int) (duration / 3600);
        duration = duration % 3600;
        int minute = (int) (duration / 60);
        int second = (int) (duration % 60);
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    public static String getMimeType(String path) {
        String ext = PathHelper.getExtension(path).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(ext);
        if (TextUtils.isEmpty(mimeType)) {
            if (ext.equals("flv")) {
                mimeType = "video/x-flv";
            } else if (TextUtils.isEmpty(mimeType)) {
                mimeType = "*/*";
            }
        }
        return mimeType;
    }

    public static Pattern genPattern(String keyword) {
        // trim, then match any of the whitespace-separated words
        keyword = keyword.replaceAll("^\\s+|\\s+$", "");
        // For example, "  foo bar " becomes \b(?:foo|bar)\b with each word quoted literally, which
        // matches either word, ignoring case.
        String[] words = keyword.split("\\s+");
        for (int i = 0; i < words.length; i++) {
            words[i] = Pattern.quote(words[i]);
        }
        // The \b anchors require whole words, so "foo" does not match inside "food".
        keyword = "\\b(?:" + TextUtils.join("|", words) + ")\\b";
        return Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
    }

    /**
     * WRAP_CONTENT and MATCH_PARENT are both treated as a wrap-width, weight-0 child; any other
     * value gives width 0 and that weight, so weights 1 and 2 split the free space one third and
     * two thirds.
     */
    public static LayoutParams genLayoutParams(int weight) {
        LayoutParams params;
        switch (weight) {
            case LayoutParams.WRAP_CONTENT:
                params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT);
                params.weight = 0;
                break;

            case LayoutParams.MATCH_PARENT:
                params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                params.weight = 0;
                break;

            default:
                params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                params.weight = weight;
                break;
        }

        return params;
    }

    public static void trySleep(long millisecond) {

        try {
            // An interrupt ends the sleep early and its exception is swallowed.
            Thread.sleep(millisecond);
        } catch (Throwable e) {

        }
    }

    public static void tryClose(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Errors from close are ignored.
     */
    public static void tryClose(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception ex) {

        }
    }

    public static String[] genArgs(Object... args) {
        String[] results = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // A null element throws NullPointerException.
            results[i] = args[i].toString();
        }

        return results;
    }
}
