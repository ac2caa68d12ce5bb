/*
 * Keeps one process-wide list of entries without duplicates, compared with equals. add skips
 * entries already present, even repeats within the same call, and remove drops matches while
 * ignoring absent ones. getAll hands out the live list itself, so changes made through it alter
 * the holder's contents.
 */
package com.mivavan.filemanager.android.engine;

import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.ArrayList;

public class TempBoxHolder {
	
	private static TempBoxHolder instance;
	
	public static TempBoxHolder getInstance(){
		if(instance == null){
			instance = new TempBoxHolder();
		}
		return instance;
	}
	
	private ArrayList<ExplorerEntry> mTemps = new ArrayList<ExplorerEntry>();
	
	private TempBoxHolder(){
		
	}
	
	public void add(ExplorerEntry...files){
		for (ExplorerEntry file: files){
			if (!mTemps.contains(file)){
				mTemps.add(file);
			}
		}
	}
	
	public void remove(ExplorerEntry...files){
		for (ExplorerEntry file: files){
			mTemps.remove(file);
		}
	}
	
	public void clear(){
		mTemps.clear();
	}
	
	public ArrayList<ExplorerEntry> getAll(){
		return mTemps;
	}
}
