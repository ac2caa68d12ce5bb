/*
 * Viewer that always shows the entry in a new WebViewFragment, with path handling and loading
 * inherited from BaseViewerActivity.
 */
package com.mivavan.explorer.ui.activity.viewer;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFragment;
import com.mivavan.explorer.ui.fragment.viewer.WebViewFragment;

public class WebViewerActivity extends BaseViewerActivity {

	@Override
	protected ViewerFragment getViewer(ExplorerEntry file) {
		return new WebViewFragment();
	}

}
