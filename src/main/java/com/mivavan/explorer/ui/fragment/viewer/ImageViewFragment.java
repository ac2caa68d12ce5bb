/*
 * Displays an image file in a full-size ImageView in two steps. A thumbnail is shown at once, then
 * a larger decode runs on a background AsyncTask and replaces it. mCurrentBitmap always holds the
 * bitmap this fragment last put on screen, and it is recycled when replaced or when the fragment
 * detaches.
 */
package com.mivavan.explorer.ui.fragment.viewer;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.R;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.core.util.BitmapUtils;
import com.mivavan.explorer.core.util.ThumbnailUtils;

public class ImageViewFragment extends ViewerFragment {

    private ImageView mImageViewer;

    private Bitmap mCurrentBitmap;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        mImageViewer = new ImageView(getActivity());
        mImageViewer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mImageViewer;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        if(mCurrentBitmap != null)
            mCurrentBitmap.recycle();
    }

    @Override
    public void onLoad(final ExplorerEntry file) {
        mCurrentFile = file;
        showImage(file);
    }

    private void showImage(final ExplorerEntry file){
        // Uses mCurrentFile, which onLoad sets to the same entry passed in as file. A null
        // thumbnail leaves the view unchanged until the decode returns.
        mCurrentBitmap = ThumbnailUtils.getMediaThumb(getActivity(), mCurrentFile, true);
        if(mCurrentBitmap != null)
            mImageViewer.setImageBitmap(mCurrentBitmap);
        
        new AsyncTask<ExplorerEntry, Void, Bitmap>(){

            @Override
            protected Bitmap doInBackground(ExplorerEntry... params) {
                // Runs off the main thread, passing 1200 and 800 to BitmapUtils as the size
                // arguments.
                return BitmapUtils.decodeFile(params[0], 1200, 800);
            }
            
            @Override
            protected void onPostExecute(Bitmap result) {
                if(result != null){
                    // Recycles the thumbnail just before the larger bitmap takes its place in the
                    // view.
                    if(mCurrentBitmap != null)
                        mCurrentBitmap.recycle();
                    mCurrentBitmap = result;
                    mImageViewer.setImageBitmap(mCurrentBitmap);
                }
                else if(getActivity() != null)
                    DialogUtil.showToast(getActivity(), R.string.error_load_image);
            }
        }.execute(file);
    }
}
