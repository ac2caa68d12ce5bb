/*
 * Viewer that always shows the entry in a new CodeViewFragment, with intent parsing and loading
 * inherited from BaseViewerActivity.
 */
package com.mivavan.explorer.ui.activity.viewer;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.fragment.viewer.CodeViewFragment;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFragment;

public class CodeViewerActivity extends BaseViewerActivity {

    @Override
    protected ViewerFragment getViewer(ExplorerEntry file) {
        return new CodeViewFragment();
    }
}
