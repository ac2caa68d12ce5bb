/*
 * Viewer that always shows the entry in a new TiffViewFragment, with path handling and loading
 * inherited from BaseViewerActivity.
 */
package com.mivavan.explorer.ui.activity.viewer;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.fragment.viewer.TiffViewFragment;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFragment;

public class TiffViewerActivity extends BaseViewerActivity {

    @Override
    protected ViewerFragment getViewer(ExplorerEntry file) {
        return new TiffViewFragment();
    }
}
