/*
 * Lets the user switch five built-in viewer activities off or on. showDialog inflates a layout of
 * check boxes, and the constructor ticks each box whose activity is currently disabled. OK calls
 * save, which runs SaveTask in the background behind a progress dialog that DismissCallback closes
 * when the task ends. The check box fields are package-visible because SaveTask reads them
 * directly.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.activity.viewer.CodeViewerActivity;
import com.mivavan.explorer.ui.activity.viewer.ImageViewerActivity;
import com.mivavan.explorer.ui.activity.viewer.TextEditorActivity;
import com.mivavan.explorer.ui.activity.viewer.TiffViewerActivity;
import com.mivavan.explorer.ui.activity.viewer.WebViewerActivity;
import com.mivavan.explorer.utils.ComponentUtil;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.ResourceHelper;

public class ViewerDisableDialog {

    /**
     * Each box maps to one activity. Checked means disabled, which is the same meaning SaveTask
     * uses when writing.
     */
    CheckBox mCodeCheck;
    CheckBox mHtmlCheck;
    CheckBox mImageCheck;
    CheckBox mTextCheck;
    CheckBox mTiffCheck;

    private ViewerDisableDialog(Context context, View layout) {
        mCodeCheck = (CheckBox) layout.findViewById(R.id.check_disable_code_viewer);
        mHtmlCheck = (CheckBox) layout.findViewById(R.id.check_disable_html_viewer);
        mImageCheck = (CheckBox) layout.findViewById(R.id.check_disable_image_viewer);
        mTextCheck = (CheckBox) layout.findViewById(R.id.check_disable_text_viewer);
        mTiffCheck = (CheckBox) layout.findViewById(R.id.check_disable_tiff_viewer);

        // A checked box means the viewer component is currently disabled
        mCodeCheck.setChecked(!ComponentUtil.isComponentEnabled(context, CodeViewerActivity.class));
        mHtmlCheck
                .setChecked(!ComponentUtil.isComponentEnabled(context, WebViewerActivity.class));
        mImageCheck.setChecked(!ComponentUtil.isComponentEnabled(context,
                ImageViewerActivity.class));
        mTextCheck
                .setChecked(!ComponentUtil.isComponentEnabled(context, TextEditorActivity.class));
        mTiffCheck
                .setChecked(!ComponentUtil.isComponentEnabled(context, TiffViewerActivity.class));
    }

    public static void showDialog(final Context context) {
        LayoutInflater inflater = ResourceHelper.getInflater(context);
        View layout = inflater.inflate(R.layout.dialog_viewer_disable, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);

        // Built before show so the check boxes already reflect the current state. The OK listener
        // captures this instance so it saves from the same boxes.
        final ViewerDisableDialog dialog = new ViewerDisableDialog(context, layout);
        builder.setTitle(R.string.mivavan_explorer);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int which) {
                dialog.save(context);
            }
        });

        // Cancel has no listener, so closing the dialog this way leaves every component as it was.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Returns right after starting the task. The progress dialog stays up until DismissCallback
     * runs on success or failure.
     */
    public void save(Context context) {
        ProgressDialog progress = DialogUtil.showProgress(context);
        SaveTask task = new SaveTask(this, context);
        task.setCallback(new DismissCallback(progress)).executeOnExecutor();
    }
}
