/*
 * Builds a zoomable document view inside a holder layout, then on load picks a decoder from the
 * file's path suffix, opens the file, and hands the decode service to that view to render. The
 * document view is created in onCreateView and used in onLoad, so onCreateView must run first. The
 * decode service is created in onLoad and recycled in onDetach. A failure while building the view
 * sets isError, which stops any later decoding.
 */
package com.mivavan.explorer.ui.fragment.viewer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivavan.common.trialhelper.TrialHelperView;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.utils.AppTrialHelper;
import com.mivavan.explorer.utils.FileUtils;

import java.io.File;

import org.lanreren.bitmapdroid.codec.BitmapContext;
import org.lanreren.core.DecodeServiceBase;
import org.lanreren.core.DocumentView;
import org.lanreren.core.models.CurrentPageModel;
import org.lanreren.core.models.DecodingProgressModel;
import org.lanreren.core.models.ZoomModel;
import org.lanreren.djvudroid.codec.DjvuContext;
import org.lanreren.pdfdroid.codec.PdfContext;
import org.lanreren.tiffdroid.codec.TiffContext;

/**
 * Shows TIFF, PDF, DjVu and bitmap documents through LanreRen.
 */
public class TiffViewFragment extends ViewerFragment {

    private CurrentPageModel currentPageModel;
    /**
     * Only the catch in onCreateView sets this, and nothing clears it, so one construction failure
     * disables loading for the life of the fragment.
     */
    private boolean isError;
    private LinearLayout mTiffViewHolder;
    /**
     * Bound to the holder layout; onLoad checks it before any decoding.
     */
    private TrialHelperView mTrialView;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_viewer_tiff, null);
        mTiffViewHolder = (LinearLayout) root.findViewById(R.id.layout_tiff_viewer_holder);

        // If the document view cannot be built, the holder is cleared and isError is set. onLoad
        // then skips decoding.
        try{
            ZoomModel zoomModel = new ZoomModel();
            final DecodingProgressModel progressModel = new DecodingProgressModel();
            documentView = new DocumentView(getActivity(), zoomModel, progressModel, currentPageModel);
            // Registering the document view as a zoom listener lets zoom changes on the model
            // reach the view.
            zoomModel.addEventListener(documentView);
            documentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mTiffViewHolder.addView(documentView);

            mTrialView = (TrialHelperView) root.findViewById(R.id.go_pro_view);
            // The trial view wraps the holder rather than the document view, so it covers whatever
            // the holder shows.
            mTrialView.setup(mTiffViewHolder, AppTrialHelper.getInstance(getActivity()));
        } catch (Exception e) {
            mTiffViewHolder.removeAllViews();
            e.printStackTrace();
            isError = true;
            Toast.makeText(getActivity(), R.string.fail_to_decode_file, Toast.LENGTH_LONG).show();
        }
        return root;
    }

    /**
     * Stays null until onLoad reaches a matching branch; onDetach only recycles it when set.
     */
    private DecodeServiceBase decodeService;
    private DocumentView documentView;

    @Override
    public void onLoad(ExplorerEntry entry) {
        // Nothing is decoded once the trial has expired.
        if(mTrialView.isExpire())
            return;
        // The cast below needs a LocalEntry. Any other entry throws and ends in the Throwable
        // catch, which shows the toast.
        if (!isError && (entry instanceof LocalEntry || !FileUtils.isCompressed(entry))) {
            try{
                LocalEntry file = (LocalEntry) entry;
                File f = file.getFile();
                // The decoder is chosen by a case-sensitive suffix of the path. For example,
                // "scan.TIF" matches no branch.
                if(f.getAbsolutePath().endsWith("tiff") || f.getAbsolutePath().endsWith("tif") ) {
                    try {
                        decodeService = new DecodeServiceBase(new TiffContext(getActivity()));
                        decodeService.open(Uri.fromFile(f));
                    }catch (java.lang.UnsatisfiedLinkError e) {
                        // UnsatisfiedLinkError is an Error, not an Exception, so it is rewrapped
                        // here; the outer Throwable catch then shows this message in its toast.
                        throw new RuntimeException("Cannot load external library. Please reinstall library.");
                    }
                } else if(f.getAbsolutePath().endsWith("jpg") || f.getAbsolutePath().endsWith("jpeg") || f.getAbsolutePath().endsWith("bmp")) {
                    // The bitmap context takes no activity. This branch and the DjVu branch do not
                    // rewrap UnsatisfiedLinkError, so such an error reaches the outer catch with
                    // its own message.
                    decodeService = new DecodeServiceBase(new BitmapContext());
                    decodeService.open(Uri.fromFile(f));
                } else if(f.getAbsolutePath().endsWith("pdf")) {
                    try {
                        decodeService = new DecodeServiceBase(new PdfContext(getActivity()));
                        decodeService.open(Uri.fromFile(f));
                    }catch (java.lang.UnsatisfiedLinkError e) {
                        throw new RuntimeException("Cannot load external library. Please reinstall library.");
                    }
                } else if(f.getAbsolutePath().endsWith("djvu") || f.getAbsolutePath().endsWith("djv")) {
                    decodeService = new DecodeServiceBase(new DjvuContext(getActivity()));
                    decodeService.open(Uri.fromFile(f));
                }
                // The container view must be set before showDocument, so decoded pages have
                // somewhere to render.
                decodeService.setContainerView(documentView);
                documentView.setDecodeService(decodeService);
                documentView.showDocument();
            } catch (java.lang.Throwable e) {
                e.printStackTrace();
                // Clearing the holder removes the document view, so a half-opened document is not
                // left on screen.
                if(mTiffViewHolder != null)
                    mTiffViewHolder.removeAllViews();
                Toast.makeText(getActivity(), getString(R.string.could_not_show_document, e.getMessage()), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDetach() {
        // The decode service is recycled before the fragment detaches, to release the open
        // document.
        if(decodeService != null)
            decodeService.recycle();
        // super.onDetach runs only after the recycle, so the service is released while the
        // fragment is still attached.
        super.onDetach();
    }
}
