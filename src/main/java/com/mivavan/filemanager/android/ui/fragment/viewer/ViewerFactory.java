package com.mivavan.filemanager.android.ui.fragment.viewer;

import android.content.Context;

import com.mivavan.explorer.local.compressed.CompressedEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.ui.fragment.ViewerFragment;

/**
 * Chooses which viewer fragment opens an entry and whether it needs the full-screen view.
 */
public class ViewerFactory {
    
    /**
     * Text files larger than this many bytes make TextViewFragment ask for confirmation before
     * reading.
     */
    public static int MAX_FILE_SIZE_TO_VIEW_TEXT = 800000; //bytes
    
    public static int MAX_CODE_FILE_SIZE_TO_VIEW_TEXT = 100000; //bytes

    /**
     * Only local regular files are viewable. pdf, tif and tiff are matched by extension before the
     * type is checked. WEB entries return false here, although getViewer gives them a text viewer.
     */
    public static boolean isViewable(ExplorerEntry file){
        if(!(file instanceof LocalEntry) || !file.isFile())
            return false;
        String ext = file.getExtension().toLowerCase();
        if(ext.equals("pdf") || ext.equals("tif") || ext.equals("tiff")) return true;
        switch(file.getType()){
            case IMAGE:
            case TEXT:
            case CODE:
                return true;
        }
        return false;
    }
    
    /**
     * The view_full_all resource forces full view for every entry. Otherwise, inline viewing is
     * used only for local image, text and code files, excluding pdf and tiff.
     */
    public static boolean shouldOpenFullView(Context context, ExplorerEntry file){
        if(context.getResources().getBoolean(R.bool.view_full_all))
            return true;
        if(!(file instanceof LocalEntry) || !file.isFile())
            return true;
        String ext = file.getExtension().toLowerCase();
        if(ext.equals("pdf") || ext.equals("tif") || ext.equals("tiff")) return true;
        switch(file.getType()){
            case IMAGE:
            case TEXT:
            case CODE:
                return false; 
        }
        return true;
    }
    
    public static ViewerFragment getViewer(ExplorerEntry file, boolean fullScreen){
        if(!(file instanceof LocalEntry) || !file.isFile())
            return null;
        ViewerFragment f = null;
        String ext = file.getExtension().toLowerCase();
        // The extension test comes first, so pdf and tiff go to TiffViewFragment whatever type the
        // entry reports.
        if(ext.equals("pdf") || ext.equals("tif") || ext.equals("tiff")){
            f = new TiffViewFragment();
        } else{
            switch(file.getType()){
                case IMAGE:
                    // Images inside compressed archives, and any image not shown full screen, use
                    // ImageViewFragment.
                    if(file instanceof CompressedEntry || !fullScreen)
                        f = new ImageViewFragment();
                    else
                        f = new AmazingImageViewFragment(); 
                    break;
                case TEXT:
                case WEB:
                    f = new TextViewFragment();
                    break;
                case CODE:
                    f = new CodeViewFragment();
                    break;
           }
        }
        
        // Types with no viewer leave f null. The caller gets null, and no file is set.
        if(f != null)
            f.setFile(file);
        
        return f;
    }
    
    /**
     * Picks a viewer by MIME prefix: "text/..." or "image/...". Any other MIME yields null, and a
     * null mime throws in startsWith.
     */
    public static ViewerFragment getViewer(String mime, ExplorerEntry file, boolean fullScreen){
        if(!(file instanceof LocalEntry) || !file.isFile())
            return null;
        ViewerFragment f = null;
        if(mime.startsWith("text/")){
            f = new TextViewFragment();
        } else if(mime.startsWith("image/")){
            if(file instanceof CompressedEntry || !fullScreen)
                f = new ImageViewFragment();
            else
                f = new AmazingImageViewFragment(); 
        }
        
        if(f != null)
            f.setFile(file);
        
        return f;
    }
}
