/*
 * Keeps a process-wide map from URI strings to integer codes; get returns -1 for any URI that was
 * never saved.
 */
package com.mivavan.explorer.utils;

import java.util.HashMap;

public class ViewerHelper {
    private static final HashMap caches = new HashMap();
    
    public static int get(String uri){
        Integer code = (Integer) caches.get(uri);
        if (code == null){
            return -1;
        }
        return code;
    }
    
    public static void save(String uri, int code) {
        caches.put(uri, code);
        
    }

}
