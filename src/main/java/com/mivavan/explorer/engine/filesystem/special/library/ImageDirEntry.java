/*
 * Builds the image library from the MediaStore. With id 0 the folder is the root and lists one
 * sub-folder per image bucket. With any other id it stands for that bucket and lists its images as
 * ImageEntry objects. The id is encoded in the path as ".../image/<id>", which
 * LibraryDirectory.create parses back. A bucket's parent is the image root, and the root's parent
 * is the library. The thumbnail is the newest image in the bucket.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.ThumbnailUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class ImageDirEntry extends BaseProviderDir {

	ImageDirEntry(Context context) {
		super(context);
	}
		
	/**
	 * The root sets its id and name directly and needs no provider query.
	 */
	static ImageDirEntry root(Context context){
		ImageDirEntry dir = new ImageDirEntry(context);
		dir.mId = 0;
		dir.mName = context.getString(R.string.images);
		return dir;
	}
	
	/**
	 * For a nonzero id the name is looked up by bucket id. If the cursor is null or empty, mName
	 * stays null.
	 */
	ImageDirEntry (Context context, long id){
		super(context);
		
		mId = id;
		if (mId == 0){
			mName = context.getString(R.string.images);
		} else {
			String[] cols = new String[] {"DISTINCT " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
			Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					cols, MediaStore.Images.Media.BUCKET_ID + "=?", MiscUtils.genArgs(id), MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC LIMIT 1");
			if (c != null && c.moveToFirst()){
				mName = c.getString(0);
			}
			MiscUtils.tryClose(c);
		}
	}
	
	@Override
	public String getPath() {
		// For example, id 42 gives ".../library/image/42", and id 0 gives the bare image path.
		return mId == 0 ? "mivavan://library/image" : "mivavan://library/image" + File.separator + mId;
	}

	@Override
	public int getIconResId() {
		return R.drawable.mimetype_dir_image;
	}

	@Override
	public ArrayList getChilds(Context context) throws IOException {
		ArrayList result = new ArrayList();
		
		
		// This lists the images of one bucket. Column 0 is the file path and column 1 is the
		// MediaStore id, which ImageEntry keeps for thumbnails.
		if (mId != 0){
			String[] cols = new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
			
			Cursor c = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					cols, MediaStore.Images.Media.BUCKET_ID + "=?", MiscUtils.genArgs(mId), MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			if (c != null && c.moveToFirst()){
				do{
					result.add(new ImageEntry(context, c.getString(0), c.getLong(1)));
				} while (c.moveToNext());
			}
			if (c != null){
				c.close();
			}
		} else{
			// one row per bucket
			String[] cols = new String[] {"DISTINCT " + MediaStore.Images.Media.BUCKET_ID, 
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
			
			// Bucket rows come newest first by the date added.
			Cursor c = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					cols, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (c != null && c.moveToFirst()){
				do {
					// The plain constructor avoids a per-bucket name query, because this row
					// already supplies both the id and the name.
					ImageDirEntry dir = new ImageDirEntry(context);
					dir.mId = c.getLong(0);
					dir.mName = c.getString(1);
					result.add(dir);
				} while (c.moveToNext());
			}
			if (c != null){
				c.close();
			}
		}
		return result;
	}

	@Override
	public ExplorerEntry getParent(Context context) {
		return mId == 0 ? new LibraryDirectory(context) : root(context);
	}
	
	@Override
	public Bitmap getThumb(Context context){
		String[] cols = new String[] {MediaStore.Images.Media._ID};
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				cols, MediaStore.Images.Media.BUCKET_ID + "=?", MiscUtils.genArgs(mId), MediaStore.Images.Media.DATE_ADDED + " DESC LIMIT 1");
	    
	    // -1 marks that no image was found, and in that case no thumbnail is requested and null is
	    // returned.
	    long imageId = -1;
	    if (cursor != null && cursor.moveToFirst()) {
	        imageId = cursor.getLong(0);
	    }
	    MiscUtils.tryClose(cursor);
	    
	    Bitmap bmp = null;
	    if (imageId != -1){
	    	bmp = ThumbnailUtils.getImageThumb(context, imageId);
	    }
	    
	    return bmp;
	}
	
	@Override
	public boolean isThumbable(){
		return true;
	}

	/**
	 * An image file wrapped with its MediaStore id, which it exposes through Idable for thumbnail
	 * lookup. It always reports the IMAGE type.
	 */
	static class ImageEntry extends LibraryDirectory.LocalContentEntry implements ThumbnailUtils.Idable {
		
		final long mId;
		public ImageEntry(Context context, String filepath, long id)
				throws IOException {
			super(context, filepath);
			this.mId = id;
		}
		@Override
		public long getId() {
			return mId;
		}
		@Override
		public FILETYPE getType(){
			return FILETYPE.IMAGE;
		}
	}

}
