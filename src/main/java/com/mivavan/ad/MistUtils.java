/*
 * Static helpers for the house-ad cache: a JSON list stored as "appAdsCache" in the app's files
 * directory, PNG images in a private "imgcache" directory named by package name, a connectivity
 * check and a random pick from the parsed list.
 */
package com.mivavan.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.dalritro.ad.AdApp;

public class MistUtils {
    /**
     * Checks the same path that saveJsonCache writes through openFileOutput.
     */
    public static boolean checkCacheFileExist(Context c){
    	boolean result = false;
    	String path = c.getFilesDir().getPath() ;
    	File file = new File(path + "/" + "appAdsCache");
    	if (file.exists()){
    		result = true;
    	}
    	return result;
    }
    
    /**
     * Also false when the name would resolve outside the cache folder, because that
     * IllegalArgumentException is caught here.
     */
    public static boolean checkImageCacheExist(Context c, String pkg){
    	boolean result = false;
    	try {
    		File file = getImageCacheFile(c, pkg);
    		if (file.exists()){
    			result = true;
    		}
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    
    public static void saveJsonCache(Context c, String data){
    	FileOutputStream out = null;
    	try {
			// MODE_PRIVATE replaces any earlier content.
			out = c.openFileOutput("appAdsCache", Context.MODE_PRIVATE);
			out.write(data.getBytes());
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// A failed write closes and deletes the partial file, so checkCacheFileExist will not
			// report a truncated cache.
			e.printStackTrace();
			try {
				out.close();
			} catch (IOException ignored) {
			}
			c.deleteFile("appAdsCache");
		}
    }
    
    public static boolean checkInternetConnection(Context c){
    	boolean result = false;
    	ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when an active network exists and reports itself connected.
		if((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isConnected())){
			result = true;
		}
    	return result;
    }
    
    public static AdApp randomAppAds(ArrayList listAds){
    	AdApp result;
    	Random ran = new Random();
    	// The list must not be empty, since nextInt(0) throws; with three apps the index is 0, 1
    	// or 2. Elements must be AdApp.
    	int randomInt = ran.nextInt(listAds.size());
        result = (AdApp) listAds.get(randomInt);
    	return result;
    }
    
    /**
     * PNG is lossless, so the quality of 100 has no effect. Errors, including rejected names, are
     * printed and swallowed.
     */
    public static void saveImageCache(Context c, Bitmap bm, String fileName){
    	try {
    		File nf = getImageCacheFile(c, fileName);
			FileOutputStream out2 = new FileOutputStream(nf);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out2);
			out2.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
    
    public static String getImageCachePath(Context c, String fileName){
    	return getImageCacheFile(c, fileName).getAbsolutePath();
    }
    
    private static File getImageCacheFile(Context c, String fileName){
    	File dir = createImageCacheFolder(c);
    	File file = new File(dir, fileName);
    	try {
    		// Rejects names that canonicalize outside the folder, e.g. "../x" resolves beside
    		// imgcache. A name resolving to the folder itself also fails, since the prefix check
    		// requires a trailing separator.
    		if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
    			return file;
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	throw new IllegalArgumentException("Invalid image cache file name: " + fileName);
    }
    
    public static File createImageCacheFolder(Context c){
    	// getDir creates the directory if it does not exist.
    	return c.getDir("imgcache",
                Context.MODE_PRIVATE);
    }
    
    public static String readJsonCache(Context c){
        String path = c.getFilesDir().getPath() ;
        File file = new File(path + "/" + "appAdsCache");
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            // Each line gets a '\n' appended, so the text ends with a newline. A missing or
            // unreadable file returns only what was read before the error.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return text.toString();
    }
    
    
    public static void clearImageCache(Context c){
    	File dir = MistUtils.createImageCacheFolder(c);
    	if (dir.exists()) {
    		String[] files = dir.list();
    		// Deletes each entry directly inside the folder; failed deletes are ignored.
    		for (int i = 0; i < files.length; ++i) {
    			File file = new File(dir, files[i]);
    			file.delete();
    		}
    	}
    }
    
    
}
