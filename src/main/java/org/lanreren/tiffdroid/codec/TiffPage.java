/*
 * Represents one page of a native TIFF document as a document handle plus a page index, with the
 * page's pixel size read once at creation. Rendering selects the page in the native decoder, then
 * has it fill a view-sized pixel buffer from a rectangle given as fractions of the page, and wraps
 * that buffer in a bitmap. Because the page is selected again before every size read or render,
 * pages that share one handle depend on that order of calls. A static helper resizes pixel arrays
 * by nearest neighbour and retries at smaller sizes when memory runs out.
 */
package org.lanreren.tiffdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.tiffdecoder.TiffJniDecoder;

import org.lanreren.core.codec.CodecPage;

public class TiffPage implements CodecPage {

    private long mDochandle;
    private int mPageNo;

    private int mWidth;
    private int mHeight;

    private int pw = 300;
	private int ph = 600; 

    float mScale = 1;

    private TiffPage(long dochandle, int pageno) {
        mDochandle = dochandle;
        mPageNo = pageno;
    }

    @Override
    public boolean isDecoding() {
        // Rendering happens synchronously inside renderBitmap, so no decode is ever pending and
        // waitForDecode has nothing to wait for.
        return false;
    }

    @Override
    public void waitForDecode() {

    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public Bitmap renderBitmap(int viewWidth, int viewHeight, RectF pageSliceBounds) {
    	// Bounds are page fractions: for a 1000x2000 page with bounds 0.5,0.25 to 1,0.75, the
    	// slice starts at 500,500 and is 500x1000 pixels.
    	int x0 = (int) (pageSliceBounds.left * mWidth);
		int y0 = (int) (pageSliceBounds.top * mHeight);
		int w = Math.round(pageSliceBounds.width() * mWidth);
		int h = Math.round(pageSliceBounds.height() * mHeight);
		 
		// Caps the slice size at the page size when rounding would push it past.
		w = Math.min(w, mWidth);
		h = Math.min(h, mHeight);
		float scalex = 1, scaley = 1;
		if (w > pw && h > ph) {
			scalex = (float) pw / (float) w;
			scaley = (float) ph / (float) h;
		}
		scalex = scaley = Math.min(scalex, scaley);
		
		TiffJniDecoder.nativeTiffSetPage(mDochandle, mPageNo);
		// Holds one packed color int per output pixel, viewWidth*viewHeight in total, for the
		// native call to fill.
		int[] buff = new int[viewWidth * viewHeight];
		TiffJniDecoder.nativeTiffCreateView(mDochandle, buff, x0, y0 ,w, h, viewWidth, viewHeight);
		// RGB_565 keeps no alpha and stores fewer bits per color than the packed ints carry.
		return Bitmap.createBitmap(buff, viewWidth, viewHeight, Bitmap.Config.RGB_565);
    }

    /**
     * Tries at the given factor and, on each OutOfMemoryError, at 0.75 times the last factor,
     * giving up with null once the factor reaches 0.05 or below; starting from 1.0 that allows 11
     * attempts, the last at about 0.056. Scaled sizes are truncated, so w=1000 at 0.75 gives 750.
     */
    public static Bitmap createBitmap(int[] buff, int w, int h, float factor) {
    	Bitmap b = null;
    	do{
    		int sw = (int)(w*factor);
    		int sh = (int)(h*factor);
    		try {
    			int[] dest = resizePixels(buff, w, h, sw, sh);
        		
        		b = Bitmap.createBitmap(dest, sw, sh, Bitmap.Config.ARGB_8888);
    		}catch (OutOfMemoryError ofm) {
    			if(b!=null) b.recycle();
    			System.gc();
    			b = null;
				factor *= 0.75f;
				ofm.printStackTrace();
			}
    	} while((factor > 0.05) && b==null);
        
        return b;
    }
    
    /**
     * The page must be selected first because the width and height calls read whichever page the
     * decoder has selected.
     */
    static TiffPage createPage(long dochandle, int pageno) {
        TiffJniDecoder.nativeTiffSetPage(dochandle, pageno);
    	TiffPage p = new TiffPage(dochandle, pageno);
        p.mWidth = TiffJniDecoder.nativeTiffGetWidth(dochandle);
        p.mHeight = TiffJniDecoder.nativeTiffGetHeight(dochandle);
        return p;
    }

    @Override
    protected void finalize() throws Throwable {
        recycle();
        super.finalize();
    }

    @Override
    synchronized public void recycle() {

    }

    private static int[] resizePixels(int[] pixels, int w1, int h1,
			int w2, int h2) {
		// Equal sizes return the input array itself rather than a copy.
		if(w1 == w2 && h1 == h2) return pixels;
    	int[] temp = new int[w2*h2] ;
		// Nearest-neighbour scaling with 16.16 fixed-point ratios
		int x_ratio = ((w1<<16)/w2) +1;
		int y_ratio = ((h1<<16)/h2) +1;
		int x2, y2 ;
		for (int i=0;i<h2;i++) { 
		  for (int j=0;j<w2;j++) {
		    // For w1=2 and w2=4 the ratio is 32769, so columns j=0 to 3 map to source columns 0,
		    // 0, 1 and 1.
		    x2 = ((j*x_ratio)>>16) ;
		    y2 = ((i*y_ratio)>>16) ;
		    // Both arrays are row-major: target row i starts at i*w2 and source row y2 starts at
		    // y2*w1.
		    temp[(i*w2)+j] = pixels[(y2*w1)+x2] ;
		  }                
		}
		return temp ;              
	}
}
