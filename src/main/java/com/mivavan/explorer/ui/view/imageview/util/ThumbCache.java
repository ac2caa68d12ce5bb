/*
 * Keeps a process-wide map from file path to a small thumbnail bitmap, built on first request. A
 * miss looks the path up in the MediaStore images table, fetches the system mini thumbnail and
 * crops it to a fixed 128x96 RGB_565 bitmap. getThumbnail checks the map, calls createThumb on a
 * miss and stores whatever it returns. release and handleLowMemory empty the map and recycle each
 * bitmap, so callers must not keep drawing a bitmap they got earlier once either has run. The
 * static map has no synchronization.
 */
package com.mivavan.explorer.ui.view.imageview.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ThumbCache {

	private static HashMap<String /* filepath */, Bitmap> thumbMap;
	private static final Paint thumbPaint = new Paint();

	private final static int DEFAULT_THUMBNAIL_HEIGHT = 96;
	private final static int DEFAULT_THUMBNAIL_WIDTH = 128;

	static {
		thumbPaint.setDither(true);
		thumbPaint.setFilterBitmap(true);

		thumbMap = new HashMap<String, Bitmap>();
	}

	public static void handleLowMemory() {
		release();
	}

	public static void release() {
		// Keys are copied into a separate list first so entries are not removed from the map while
		// its key set is being iterated.
		ArrayList<String> thumbs = new ArrayList<String>();
		Iterator<String> it = thumbMap.keySet().iterator();
		while (it.hasNext()) {
			String name = it.next();
			thumbs.add(name);
		}

		Iterator<String> tmp = thumbs.iterator();
		while (tmp.hasNext()) {
			String name = tmp.next();
			Bitmap bitmap = thumbMap.remove(name);
			if (bitmap != null)
				bitmap.recycle();
		}
	}

	public static Bitmap getThumbnail(Context context, String filepath) {

		Bitmap ret = thumbMap.get(filepath);
		if (ret == null) {
			ret = createThumb(context, filepath);
			// A null result is stored as well, but get then returns null again, so a path with no
			// thumbnail is looked up anew on every call.
			thumbMap.put(filepath, ret);
		}
		return ret;

	}

	public static Bitmap createThumb(Context context, String filepath) {

		ContentResolver cr = context.getContentResolver();

		Bitmap ret = null;
		Cursor cursor = null;
		try {
			String[] projection = new String[] { MediaStore.Images.Media._ID };
			String selection = MediaStore.Images.Media.DATA + " = ?";
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
					new String[] { filepath }, null);

			// No matching row means the path is not indexed as an image, and the method returns
			// null.
			if (cursor.moveToFirst()) {
				int id = cursor.getInt(0);
				ret = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
			} else {
				return ret;
			}

			// getThumbnail may yield null here; resizeToFit passes null straight through.
			ret = resizeToFit(ret, DEFAULT_THUMBNAIL_WIDTH, DEFAULT_THUMBNAIL_HEIGHT);

		} catch (OutOfMemoryError om) {
			om.printStackTrace();
			// On running out of memory it asks for a collection and returns null instead of
			// failing the caller.
			System.gc();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/** 
	 * @param bitmap original bitmap, recycled afterwards
	 * @param widthInDp default is 128
	 * @param heightInDp default is 96
	 * @return new bitmap of the given size, cropped from the centre of the input
	 */
	public static Bitmap resizeToFit(Bitmap bitmap, int widthInDp, int heightInDp) {

		if (bitmap == null)
			return null;
		int bW = bitmap.getWidth();
		int bH = bitmap.getHeight();
		
		int cropX = 0;
		int cropY = 0;
		
		int cropW = bW;
		int cropH = bH;

		int midX = bW / 2;
		int midY = bH / 2;

		// crop the centre region that matches the target aspect ratio
		if (widthInDp * bH < heightInDp * bW) {
			cropW = (widthInDp * bH / heightInDp);
			cropX = Math.max(0, Math.min(midX - cropW / 2, bW - cropW));
		} else {
			cropH = (heightInDp * bW / widthInDp);
			cropY = Math.max(0, Math.min(midY - cropH / 2, bH - cropH));
		}
		
		final Bitmap ret = Bitmap.createBitmap(widthInDp, heightInDp, Bitmap.Config.RGB_565);
		final Canvas c = new Canvas(ret);

		c.drawColor(0x00000000);
		// The crop rectangle is scaled onto the whole target, and thumbPaint filters and dithers
		// the scaling.
		c.drawBitmap(bitmap, new Rect(cropX, cropY, cropX + cropW, cropY + cropH), new Rect(0, 0, widthInDp,
				heightInDp), thumbPaint);

		bitmap.recycle();
		return ret;
	}

}
