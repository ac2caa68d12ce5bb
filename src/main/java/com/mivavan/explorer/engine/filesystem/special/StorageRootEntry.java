/*
 * Presents a storage volume as a named root folder. It wraps the file-protocol entry for the
 * volume's path, which MasterFactory builds, and overrides only the display name and the icon
 * according to the storage type.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.WrapperEntry;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.core.fs.local.StorageInfo;

import java.io.IOException;

public class StorageRootEntry extends WrapperEntry {
		
	private StorageInfo mStorage;
	
	public StorageRootEntry(Context context, StorageInfo storage) throws IOException {
		// The wrapped file entry is created before mStorage is set, and any IOException from that
		// step aborts construction.
		super(context, MasterFactory.getInstance().createEntry(context, ProtocolType.FILE, 
				storage.path, null, null));
		
		mStorage = storage;
	}

	@Override
	public String getName() {
		String name = null;
		// A storage type outside these three cases leaves the name null.
		switch (mStorage.type){
		case EXTERNAL:
			name = getContext().getString(R.string.external_sdcard);
			break;
		case INTERNAL:
			name = getContext().getString(R.string.internal_storage);
			break;
		case ROOT:
			name = getContext().getString(R.string.device);
			break;
		}
		
		return name;
	}
	
	@Override
	public int getIconResId(){
		int iconResID = 0;
		// INTERNAL and ROOT share one icon, and any other type returns 0.
		switch (mStorage.type){
		case EXTERNAL:
			iconResID = R.drawable.mimetype_dir_sdcard;
			break;
		case INTERNAL:
		case ROOT:
			iconResID = R.drawable.mimetype_dir_local_root;
			break;
		}
		
		return iconResID;
	}
	
}
