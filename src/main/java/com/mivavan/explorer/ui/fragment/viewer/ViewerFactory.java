package com.mivavan.explorer.ui.fragment.viewer;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.local.compressed.CompressedEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.ui.activity.viewer.CodeViewerActivity;
import com.mivavan.explorer.ui.activity.viewer.ImageViewerActivity;
import com.mivavan.explorer.ui.activity.viewer.MusicViewerActivity;
import com.mivavan.explorer.ui.activity.viewer.TextEditorActivity;
import com.mivavan.explorer.ui.activity.viewer.TiffViewerActivity;
import com.mivavan.explorer.ui.activity.viewer.WebViewerActivity;
import com.mivavan.explorer.utils.ComponentUtil;
import com.mivavan.explorer.utils.DialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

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
     * What the built-in player and slideshow can take.
     */
    public static final Support SUPPORT = new Support();

    public static class Support {
        public boolean isAudioSupport(Context context, ExplorerEntry file) {
            return file.isFile() && file.getType() == FILETYPE.SOUND;
        }

        public boolean isImageSupport(Context context, ExplorerEntry file) {
            return file.isFile() && file.getType() == FILETYPE.IMAGE;
        }
    }

    private static boolean isDocument(ExplorerEntry file) {
        String ext = file.getExtension().toLowerCase(Locale.US);
        return ext.equals("pdf") || ext.equals("tif") || ext.equals("tiff");
    }

    /**
     * Only local regular files whose viewer the user has not disabled are viewable. pdf, tif and
     * tiff are matched by extension before the type is checked. WEB entries return false here,
     * although getViewer gives them a text viewer.
     */
    public static boolean isViewable(Context context, ExplorerEntry file){
        if(!(file instanceof LocalEntry) || !file.isFile() || getEnabledViewer(context, file) == null)
            return false;
        if(isDocument(file)) return true;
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
        if(isDocument(file)) return true;
        switch(file.getType()){
            case IMAGE:
            case TEXT:
            case CODE:
                return false; 
        }
        return true;
    }
    
    public static ViewerFragment getViewer(Context context, ExplorerEntry file, boolean fullScreen){
        if(!(file instanceof LocalEntry) || !file.isFile())
            return null;
        ViewerFragment f = null;
        // The extension test comes first, so pdf and tiff go to TiffViewFragment whatever type the
        // entry reports.
        if(isDocument(file)){
            f = new TiffViewFragment();
        } else{
            switch(file.getType()){
                case IMAGE:
                    f = "gif".equals(file.getExtension().toLowerCase(Locale.US)) ? new GifViewFragment() : new ImageViewFragment();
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
     * The full-screen viewer activity of a file's type, or null when the app has none.
     */
    private static Class<?> getViewerActivity(ExplorerEntry file) {
        if (isDocument(file))
            return TiffViewerActivity.class;
        switch (file.getType()) {
            case IMAGE:
                return ImageViewerActivity.class;
            case TEXT:
                return TextEditorActivity.class;
            case CODE:
                return CodeViewerActivity.class;
            case WEB:
                return WebViewerActivity.class;
            case SOUND:
                return MusicViewerActivity.class;
        }
        return null;
    }

    /**
     * The viewer activity of a file's type, or null when the app has none or the user disabled it.
     */
    private static Class<?> getEnabledViewer(Context context, ExplorerEntry file) {
        Class<?> viewer = getViewerActivity(file);
        return viewer != null && ComponentUtil.isComponentEnabled(context, viewer) ? viewer : null;
    }

    /**
     * Opens the file in the app's full-screen viewer of its type; a file with no viewer, or whose
     * viewer the user has disabled, goes to the other apps.
     */
    public static void displayFile(Context context, ExplorerEntry file) {
        Class<?> viewer = getEnabledViewer(context, file);
        if (viewer != null) {
            forceView(context, file, viewer);
        } else {
            try {
                file.excute(context);
            } catch (IOException e) {
                DialogUtil.showError(context, e.getMessage());
            }
        }
    }

    /**
     * Opens the file in the given viewer activity, whatever its type.
     */
    public static void forceView(Context context, ExplorerEntry file, Class<?> viewer) {
        Intent intent = new Intent(context, viewer);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("com.mivavan.filemanager/path", file.getPath());
        context.startActivity(intent);
    }

    /**
     * Opens the first image among the files in the image viewer; the callback fails when there are
     * none.
     */
    public static void showImages(Context context, TaskCallBack callback, ExplorerEntry[] files) {
        ArrayList<String> paths = new ArrayList<String>();
        for (ExplorerEntry file : files) {
            if (SUPPORT.isImageSupport(context, file) && !(file instanceof CompressedEntry))
                paths.add(file.getPath());
        }
        if (paths.isEmpty()) {
            callback.onFail(new IOException(context.getString(R.string.err_open_file)));
        } else {
            Intent intent = new Intent(context, ImageViewerActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("com.mivavan.filemanager/path", paths.get(0));
            context.startActivity(intent);
            callback.onSuccess(null);
        }
        callback.onPostExecute();
    }
}
