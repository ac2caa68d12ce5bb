/*
 * Small helpers for URL coding, digit-only number parsing, time formatting, layout parameters,
 * word patterns, MIME lookup, and quiet closing, dismissing and sleeping. BUILDER is one shared
 * StringBuilder that both getStringBuilder methods clear and return. A builder from one call is
 * emptied by the next, so it is not meant for concurrent use.
 */
package com.mivavan.explorer.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

public class MiscUtils {
	private static final StringBuilder BUILDER = new StringBuilder();

    public static boolean contains(String text, char ch){
        return text.indexOf(ch) != -1;
    }

	/**
	 * Plus signs become spaces, and a malformed percent escape throws IllegalArgumentException,
	 * which is not caught here.
	 */
	public static String decodeURL(String s) {

		try {
			s = URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
		}

		return s;
	}

	private static int digit(char ch) {
		switch (ch) {
		case '0':
			return 0;
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		case '7':
			return 7;
		case '8':
			return 8;
		case '9':
			return 9;
		default:
			throw invalidParams(ch);
		}
	}

	public static String encodeURL(String s) {
		try {
			s = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
		}

		return s;
	}

	/**
	 * Accepts only ASCII digits with no sign, and throws a RuntimeException for empty input or any
	 * other character. Values beyond the long range wrap silently. Example: "042" gives 42.
	 */
	public static long fastParseLong(String str) {
		if (TextUtils.isEmpty(str)) {
			throw invalidParams(str);
		}

		long result = 0;
		final int length = str.length();

		for (int i = 0; i < length; i++) {
			result = result * 10 + digit(str.charAt(i));
        }

		return result;
	}

	/**
	 * Takes milliseconds and drops any fraction of a second. Example: 3723000 gives 1:02:03 and
	 * 65000 gives 01:05; hours appear only when nonzero.
	 */
	public static String formatTimeDuration(long time) {
		if (time == 0)
			return "00:00";

		time /= 1000;
		int hours = (int) (time / (3600));
		time = time % 3600;
		int mins = (int) (time / 60);
		int secs = (int) (time % 60);

		return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, mins,
				secs) : String.format(Locale.US, "%02d:%02d", mins, secs);
	}

    public static String[] genArgs(Object... args){
        String[] result = new String[args.length];
        for(int i =0; i < args.length; i++){
            // A null element throws NullPointerException.
            result[i] = args[i].toString();
        }

        return result;
    }

	/**
	 * Both size constants give a zero-weight wrap-width slot. Any other value becomes the weight
	 * of a zero-width slot filling the parent's height, so 2 gives width 0 and weight 2.
	 */
	public static LinearLayout.LayoutParams genLayoutParams(int weightType) {
		LinearLayout.LayoutParams layoutParams;
		switch (weightType) {
		case ViewGroup.LayoutParams.MATCH_PARENT:
			layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.weight = 0;
			break;

		case ViewGroup.LayoutParams.WRAP_CONTENT:
			layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.weight = 0;
			break;

		default:
			layoutParams = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.weight = weightType;
			break;
		}
		return layoutParams;
	}

	/**
	 * Trims the input and turns each whitespace run into an alternative, matching whole words in
	 * any case: "foo bar" becomes \b(?:foo|bar)\b. Words are not escaped, so regex metacharacters
	 * in them act as syntax.
	 */
	public static Pattern genPattern(String pattern) {

		String regex = pattern.replaceAll("^\\s+|\\s+$", "").replaceAll("\\s+",
				"|");
		return Pattern
				.compile("\\b(?:" + regex + ")\\b", Pattern.CASE_INSENSITIVE);
	}

	public static String getMimeType(String path) {

		String ext = PathHelper.getExtension(path).toLowerCase(Locale.US);
		String myType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				ext);
		if (TextUtils.isEmpty(myType)) {
			if (ext.equals("flv")) {
				myType = "video/x-flv";
			} else if (TextUtils.isEmpty(myType))
			{
				myType = "*/*";
			}
		}

		return myType;
	}

	public static StringBuilder getStringBuilder() {
		BUILDER.setLength(0);

		return BUILDER;
	}

	public static StringBuilder getStringBuilder(String append) {
		BUILDER.setLength(0);

		return BUILDER.append(append);
	}

	private static RuntimeException invalidParams(Object params) {
		return new RuntimeException("Invalid parameter: " + params);
	}

	public static void tryClose(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Any exception from close is discarded.
	 */
	public static void tryClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ignored) {
			}

		}

	}

	public static void tryDismiss(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Catches everything including interruption, so the thread's interrupted status is lost.
	 */
	public static void trySleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Throwable ignored) {
		}
	}

    public static boolean existPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startActivityForPackage(Context context, String packageName, String className) {
        // The new-task flag lets this start from a non-activity context.
        context.startActivity(new Intent().setClassName(packageName, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
