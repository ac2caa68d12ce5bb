/*
 * Loads the native "information" library once and passes it FileInfor's slash-separated class name
 * before parse is used.
 */
package com.mivavan.jni.android.ls;

public class FileEntryNative {
    private static boolean load = false;
	static{
		if(!load){
			System.loadLibrary("information");
			setClass(FileInfor.class.getName().replace(".", "/"));
			load=true;
		}
	}
	public static native void setClass(String className);
	public static native FileInfor parse(String line);
}
