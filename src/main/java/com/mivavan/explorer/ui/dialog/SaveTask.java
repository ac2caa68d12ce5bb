/*
 * Background task that applies the check boxes of a ViewerDisableDialog to the enabled state of
 * five viewer activities. A checked box disables its activity and an unchecked box enables it, one
 * activity after another in a fixed order. The caller attaches a callback to learn when the work
 * ends.
 */
package com.mivavan.explorer.ui.dialog;

import android.content.Context;

import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.ui.activity.viewer.CodeViewerActivity;
import com.mivavan.explorer.ui.activity.viewer.ImageViewerActivity;
import com.mivavan.explorer.ui.activity.viewer.TextEditorActivity;
import com.mivavan.explorer.ui.activity.viewer.TiffViewerActivity;
import com.mivavan.explorer.ui.activity.viewer.WebViewerActivity;
import com.mivavan.explorer.utils.ComponentUtil;

class SaveTask extends SimpleTask<Void, Void> {

    final ViewerDisableDialog dialog;

    SaveTask(ViewerDisableDialog dialog, Context context) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // If any toggle throws, the throwable is caught here, the activities after it keep their
        // previous state, and the task still returns null so the callback sees completion.
        try {
            // Each pair below is independent, and both branches are written so that unchecking a
            // box re-enables an activity that was disabled earlier.
            if (dialog.mCodeCheck.isChecked()) {
                ComponentUtil.disableComponent(getContext(), CodeViewerActivity.class);
            } else {
                ComponentUtil.enableComponent(getContext(), CodeViewerActivity.class);
            }

            if (dialog.mHtmlCheck.isChecked()) {
                ComponentUtil.disableComponent(getContext(), WebViewerActivity.class);
            } else {
                ComponentUtil.enableComponent(getContext(), WebViewerActivity.class);
            }

            if (dialog.mImageCheck.isChecked()) {
                ComponentUtil.disableComponent(getContext(), ImageViewerActivity.class);
            } else {
                ComponentUtil.enableComponent(getContext(), ImageViewerActivity.class);
            }

            if (dialog.mTextCheck.isChecked()) {
                ComponentUtil.disableComponent(getContext(), TextEditorActivity.class);
            } else {
                ComponentUtil.enableComponent(getContext(), TextEditorActivity.class);
            }

            if (dialog.mTiffCheck.isChecked()) {
                ComponentUtil.disableComponent(getContext(), TiffViewerActivity.class);
            } else {
                ComponentUtil.enableComponent(getContext(), TiffViewerActivity.class);
            }
        } catch (Throwable ignore) {
        }
        return null;

    }
}
