/*
 * Shows a source file as syntax-highlighted HTML in a zoomable WebView. onLoad opens a progress
 * dialog and reads the file as UTF8 through ReadFileTask. On success, formatCode hands the text
 * and the file's extension to FormatCodeTask, and the resulting HTML is loaded into the WebView. A
 * failure at either step closes the dialog and shows the error message. mProgress is shared across
 * this chain, and a TrialHelperView set up over the WebView decides whether loading starts at all.
 */
package com.mivavan.explorer.ui.fragment.viewer;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.common.trialhelper.TrialHelperView;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.task.ReadFileTask;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.AppTrialHelper;
import com.mivavan.explorer.utils.syntaxHighlight.FormatCodeTask;

public class CodeViewFragment extends ViewerFragment {

    private WebView mWebViewer;

    /**
     * Set by onLoad and dismissed by a read failure, by either format callback, or by onDetach;
     * null until the first load.
     */
    private ProgressDialog mProgress;

    private TrialHelperView mProView;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewer_code, null);
        mProView = (TrialHelperView) view.findViewById(R.id.go_pro_view);
        mWebViewer = (WebView) view.findViewById(R.id.web_viewer);
        mWebViewer.getSettings().setSupportZoom(true);
        mWebViewer.getSettings().setBuiltInZoomControls(true);

        // setDisplayZoomControls exists from API 11; on those versions pinch zoom stays enabled
        // while the on-screen zoom buttons are hidden.
        if(Build.VERSION.SDK_INT >= 11){
            mWebViewer.getSettings().setDisplayZoomControls(false);
        }
        mProView.setup(mWebViewer, AppTrialHelper.getInstance(getActivity()));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mProgress != null) mProgress.dismiss();
    }

    @Override
    public void onLoad(final ExplorerEntry file) {
        // When the trial check reports expiry, nothing is read and no dialog opens, so the WebView
        // keeps whatever it showed before.
        if(mProView.isExpire())
            ;
        else{
            mProgress = ProgressDialog.show(getActivity(), null, getString(R.string.wait));
            readFile(file);
        }
    }

    private void readFile(final ExplorerEntry file){
        TaskCallBack.SimpleTaskCallback<String> callback = new TaskCallBack.SimpleTaskCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The progress dialog stays open here, because formatCode's callbacks close it
                // once highlighting finishes.
                formatCode(result, file.getExtension());
            }

            @Override
            public void onFail(Throwable exception) {
                mProgress.dismiss();
                DialogUtil.showError(getActivity(), exception.getMessage());
            }
        };
        ReadFileTask.readFile(getActivity(), file, "UTF8", callback);
    }

    private void formatCode(String code, String extension){
        TaskCallBack.SimpleTaskCallback<String> callback = new TaskCallBack.SimpleTaskCallback<String>() {

            @Override
            public void onSuccess(String result) {
                mProgress.dismiss();
                // Loads the HTML produced by FormatCodeTask with a fixed base URL and UTF-8 as the
                // encoding.
                mWebViewer.loadDataWithBaseURL("Some/Silly/URL", result, "text/html", "UTF-8", null);
            }

            @Override
            public void onFail(Throwable exception) {
                mProgress.dismiss();
                DialogUtil.showError(getActivity(), exception.getMessage());
            }
        };
        FormatCodeTask.format(getActivity(), code, extension, callback);
    }
}
