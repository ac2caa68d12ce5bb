/*
 * Viewer that always shows the entry in a new SqlViewFragment, with path handling and loading
 * inherited from BaseViewerActivity.
 */
package com.mivavan.explorer.ui.activity.viewer;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.fragment.viewer.SqlViewFragment;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFragment;

public class SqliteViewerActivity extends BaseViewerActivity {

    @Override
    protected ViewerFragment getViewer(ExplorerEntry file) {
        return new SqlViewFragment();
    }
}
