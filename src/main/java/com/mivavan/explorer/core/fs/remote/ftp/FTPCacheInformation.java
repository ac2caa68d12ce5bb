/*
 * Wraps one FTP listing entry together with the URL of the directory it was listed from, so that
 * the entry can later be turned back into a full URL. getPath joins the parent and the name for
 * FILE records and returns the parent as it is otherwise.
 */
package com.mivavan.explorer.core.fs.remote.ftp;

import java.net.MalformedURLException;

import org.apache.commons.net.ftp.FTPFile;

public class FTPCacheInformation {
	public static enum CacheType {SERVER, FILE};
	String mName;
	FTPFile mFile;
	String mFileInformation;
	String mParent;
	
	CacheType mType;
	
	String mUser;
	public FTPCacheInformation(String user, String parentDirectory, FTPFile file, CacheType type){
		mParent = parentDirectory;
		mUser = user;
		this.mName = file.getName();
		this.mFileInformation = file.getRawListing();
		this.mFile = file;
		mType = type;
	}
	
	public FTPFile getFile() {
		return mFile;
	}
	
	public String getParent(){
		return mParent;
	}
	
	public String getPath() throws MalformedURLException {
		String path = "";
		switch (mType) {
		case FILE:
			
			path = FtpUtil.getPath(mParent , mName,"");
			break;
		// SERVER, and any type other than FILE, ends up here, so for such a record the parent URL
		// already names the entry.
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
