/*
 * Text viewer that keeps a reference to its TextViewFragment, so the back key can offer to save
 * edits before leaving.
 */
package com.mivavan.explorer.ui.activity.viewer;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.fragment.viewer.TextViewFragment;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFragment;
import com.mivavan.explorer.utils.DialogUtil;

public class TextEditorActivity extends BaseViewerActivity {

    /**
     * Set by getViewer during load, then read by onBackPressed and ConfirmSaveListener.
     */
    TextViewFragment mFragment;

    @Override
    protected ViewerFragment getViewer(ExplorerEntry file) {
        mFragment = new TextViewFragment();
        return mFragment;
    }

    @Override
    public void onBackPressed() {
        if (mFragment.isEdited()) {
            DialogUtil.showConfirm(this, R.string.mivavan_explorer, R.string.confirm_save, new ConfirmSaveListener(this));
        } else {
            super.onBackPressed();
        }
    }

}
