// Stand-in for the document-view library the TIFF viewer is built on (VuDroid, renamed; not
// served by any registry), under the names the app calls.
package org.lanreren.core;

import android.content.Context;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.lanreren.core.codec.CodecDocument;
import org.lanreren.core.codec.CodecPage;
import org.lanreren.core.models.CurrentPageModel;
import org.lanreren.core.models.DecodingProgressModel;
import org.lanreren.core.models.ZoomModel;

/**
 * Shows the pages of a document one below the other, each drawn to the view's width.
 */
public class DocumentView extends ScrollView {
    private final LinearLayout mPages;
    private DecodeServiceBase mDecodeService;

    public DocumentView(Context context, ZoomModel zoomModel, DecodingProgressModel progressModel,
                        CurrentPageModel currentPageModel) {
        super(context);
        mPages = new LinearLayout(context);
        mPages.setOrientation(LinearLayout.VERTICAL);
        addView(mPages);
    }

    public void setDecodeService(DecodeServiceBase decodeService) {
        mDecodeService = decodeService;
    }

    public void showDocument() {
        mPages.removeAllViews();
        CodecDocument document = mDecodeService.getDocument();
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < document.getPageCount(); i++) {
            CodecPage page = document.getPage(i);
            int height = page.getWidth() > 0 ? (int) ((long) width * page.getHeight() / page.getWidth()) : width;
            ImageView view = new ImageView(getContext());
            view.setImageBitmap(page.renderBitmap(width, Math.max(1, height), new RectF(0, 0, 1, 1)));
            view.setAdjustViewBounds(true);
            mPages.addView(view);
        }
    }
}
