/*
 * Codec entry point for TIFF files. Construction loads the native library, either with no path or
 * from libtiff.so in the app's private "lib" directory. Documents are opened through TiffDocument,
 * and recycle closes decoder state through a static native call.
 */
package org.lanreren.tiffdroid.codec;

import android.content.ContentResolver;
import android.content.Context;

import com.tiffdecoder.TiffDecoder;

import java.io.File;

import org.lanreren.core.TiffLibraryLoader;
import org.lanreren.core.codec.CodecContext;
import org.lanreren.core.codec.CodecDocument;

public class TiffContext implements CodecContext {

	public TiffContext() {
		TiffLibraryLoader.load(null);
	}
	
    public TiffContext(Context context) {
    	// getDir returns the directory under the app's private storage, creating it when absent.
    	File libFile = context.getDir("lib", Context.MODE_PRIVATE);
    	if(libFile.isDirectory()) {
    		TiffLibraryLoader.load(libFile.getAbsolutePath() + "/libtiff.so");
    	}
        
    }

	@Override
    public CodecDocument openDocument(String fileName) {
        // TiffDocument ignores the content type, so an empty string is passed.
        return TiffDocument.openDocument(fileName, "");
    }

    @Override
    public void setContentResolver(ContentResolver contentResolver) {

    }

    @Override
    public synchronized void recycle() {
        TiffDecoder.nativeTiffClose();
    }
}
