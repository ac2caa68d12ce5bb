/*
 * Image viewer that uses GifViewFragment for entries with a gif extension and ImageViewFragment
 * otherwise, on a black background.
 */
package com.mivavan.explorer.ui.activity.viewer;

import android.graphics.Color;
import android.os.Bundle;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.fragment.viewer.GifViewFragment;
import com.mivavan.explorer.ui.fragment.viewer.ImageViewFragment;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFragment;

import java.util.Locale;

public class ImageViewerActivity extends BaseViewerActivity {
    @Override
    protected ViewerFragment getViewer(ExplorerEntry file) {
        // The extension is lower-cased with Locale.US, so GIF and Gif also match. A null entry
        // gets the still-image fragment.
        if (file != null && "gif".equals(file.getExtension().toLowerCase(Locale.US))) {
            return new GifViewFragment();
        } else {
            return new ImageViewFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, which has already set the layout that holds this view.
        findViewById(R.id.layout_viewer_main).setBackgroundColor(Color.BLACK);
    }
}
