package com.mivavan.explorer.core.fs.remote.ftp;

import java.net.MalformedURLException;

import org.a.a.a.a.h;

/**
 * Holds one remote listing entry together with the directory it was listed under and the user it
 * was listed for. Name and details are read from the entry once, at construction.
 */
public class FTPCacheInformation {
	public static enum CacheType {SERVER, FILE};
	String mName;
	h mFile;
	String mFileInformation;
	String mParent;
	
	CacheType mType;
	
	String mUser;
	public FTPCacheInformation(String user, String parentDirectory, h file, CacheType type){
		mParent = parentDirectory;
		mUser = user;
		this.mName = file.e();
		this.mFileInformation = file.l();
		this.mFile = file;
		mType = type;
	}
	
	public h getFile() {
		return mFile;
	}
	
	public String getParent(){
		return mParent;
	}
	
	/**
	 * For FILE, joins parent and name with no trailing separator. For SERVER, returns the parent
	 * unchanged.
	 */
	public String getPath() throws MalformedURLException {
		String path = "";
		switch (mType) {
		case FILE:
			
			path = FtpUtil.getPath(mParent , mName,"");
			break;
		default:
			path = mParent;
		}
		return path;
	}
	
	@Override
	public String toString() {
		return String.format("FTPCacheInformation [mName=%s, mParent=%s]",
				mName, mParent);
	}
	
}
