/*
 * Holds one file's listing attributes in public fields, filled either from a java.io.File or from
 * a text listing line. parseInfo(parent, line) reads tokens in order and derives the type, size,
 * time, name and full path from them. parseInfo(String) first fetches that line through
 * FileSysModifier.getInfo. canRead and canWrite query the file at mPath, so mPath must be set
 * before either is called.
 */
package com.mivavan.jni.android.ls;

import android.text.TextUtils;

import com.mivavan.explorer.local.root.FileSysModifier;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.util.LineParser;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class FileInfor {
	public boolean isFile(){
		return mBasicType==FileType.FILE;
	}
	public boolean isDirectory(){
		return mBasicType==FileType.DIRECTORY;
	}
	public boolean isLink(){
		return mBasicType==FileType.LINK;
	}
	public boolean isHidden(){
		return !TextUtils.isEmpty(mName) && mName.charAt(0) == '.';
	}
	public FileType mBasicType;
	public String mPermission;
	public String mOwner;
	public String mGroup;
	public long mSize;
	public long mModifiedTimeL;
	public String mName;
	public String mSrcLink;
	public String mPath;
	public String mParent;
	
	public void parseInfo(File dummyFolder){
		mName = dummyFolder.getName();
		mParent=dummyFolder.getParent();
		mPath=dummyFolder.getPath();
		mOwner="";
		mGroup="";
		if(dummyFolder.exists()){
			mSize = dummyFolder.length();
			// mPath is already assigned above when canRead and canWrite read it. The result is a
			// three-character string such as "drw" or "-r-".
			mPermission=(dummyFolder.isDirectory()?"d":"-")+
					(canRead()?"r":"-")+
					(canWrite()?"w":"-");
			mSrcLink=null;
			mModifiedTimeL=dummyFolder.lastModified();
			mBasicType=dummyFolder.isDirectory()?FileType.DIRECTORY:FileType.FILE;
		}
		else{
			mSize=-1;
			mPermission="---";
			mSrcLink=null;
			mModifiedTimeL=-1;
			mBasicType=FileType.INDEFINITY;
		}
	}
	public void parseInfo(String filePath) throws IOException {
		File f = new File(filePath);
		 parseInfo(f.getParent(), FileSysModifier.getInfo(filePath));
	}

	public void parseInfo(String parentpath, String line) throws IOException{
		mParent=parentpath;
		LineParser parser= new LineParser(line);
		mPermission=parser.next();
		if(null==mPermission) {
			throw new InvalidParameterException(line);			
		}
		// A first character other than '-', 'd' or 'l' leaves mBasicType unchanged, and that also
		// skips the size token below.
		switch(mPermission.charAt(0)){
		case '-':
			mBasicType=FileType.FILE;
			break;
		case 'd':
			mBasicType=FileType.DIRECTORY;
			break;
		case 'l':
			mBasicType=FileType.LINK;
			break;
		}
		mOwner=parser.next();
		if(null==mOwner) {
			throw new InvalidParameterException(line);			
		}
		mGroup=parser.next();
		if(null==mGroup){
			throw new InvalidParameterException(line);			
		}
		// Only regular files carry a size token. A non-numeric size leaves mSize at its previous
		// value.
		if(isFile()){
			String sizeStr = parser.next();
			if(null==sizeStr){
				throw new InvalidParameterException(line);
			}
			try{
				mSize=Long.parseLong(sizeStr);
			}
			catch(NumberFormatException ex){
				// non-numeric size: ignore
			}
		}
		String modifiedTime =parser.next();
		if(null==modifiedTime){
			throw new InvalidParameterException(line);
		}

		// Seconds become milliseconds, so "1500" gives 1500000.
		mModifiedTimeL=Long.parseLong(modifiedTime)*1000;
		if(mBasicType == FileType.LINK){
			// Link lines read as "name -> target": the name is read with "->" as the delimiter,
			// the arrow token is skipped, and the rest of the line is the target.
			mName=parser.next("->");
			if(null==mName){
				throw new InvalidParameterException(line);
			}
			parser.next();// skip this
			mSrcLink=parser.nextToEnd();
		}
		else
			mName=parser.nextToEnd();

		// An empty or root parent avoids a doubled separator: parent "/" with name "etc" gives
		// "/etc", while "/sdcard" gives "/sdcard/etc".
		if(TextUtils.isEmpty(mParent)||File.separator.equals(mParent))
			mPath=File.separator+mName;
		else{
			mPath=mParent+File.separator+mName;
		}
		if(!isLink() && !new File(mPath).exists()){
			throw new IOException("File is not existed: "+mPath);
		}
	};
	
	public String getPermission(){
		return mPermission;
	}
	
	public boolean canRead(){
		return new File(mPath).canRead();
	}
	public boolean canWrite(){
		return new File(mPath).canWrite();
	}
	
	public String getParent() {
		return mParent;
	}
}
