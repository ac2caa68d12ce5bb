/*
 * Shows a text file in an editable EditText and writes it back in the user's chosen encoding.
 * onLoad checks the file size and asks before reading a large file; read then fills the editor
 * through ReadFileTask. write, reached from the save button or from save, sends the editor's text
 * through WriteFileTask. mSavedText records the text last read or written, and isEdited compares
 * the editor against it. Text size and encoding are kept in ExplorerPreference, so changes carry
 * over to later files.
 */
package com.mivavan.explorer.ui.fragment.viewer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.task.ReadFileTask;
import com.mivavan.explorer.engine.task.WriteFileTask;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.FileUtils;

import java.util.Arrays;

public class TextViewFragment extends ViewerFragment implements View.OnClickListener {

    private EditText mEditText;

    /**
     * Current font size, read from preferences and written back on every change; a decrease never
     * takes it below 5.
     */
    private float mTextSize;

    private ImageButton mSaveBtn;

    /**
     * The text as read or last saved; null until the file is read.
     */
    private String mSavedText;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor_text, null);
        mEditText = (EditText) view.findViewById(R.id.edit_view_file);
        mTextSize = ExplorerPreference.getTextViewerTextSize(getActivity());
        mEditText.setTextSize(mTextSize);
        mSaveBtn = (ImageButton)view.findViewById(R.id.btn_save);
        mSaveBtn.setOnClickListener(this);

        view.findViewById(R.id.btn_encoding).setOnClickListener(this);
        view.findViewById(R.id.btn_text_size_small).setOnClickListener(this);
        view.findViewById(R.id.btn_text_size_large).setOnClickListener(this);
        return view;
    }

    @Override
    public void onLoad(final ExplorerEntry file) {
        // Compressed files get no save button.
        mSaveBtn.setVisibility(FileUtils.isCompressed(file) ? View.GONE : View.VISIBLE);
        mCurrentFile = file;
        // Cleared before reading so that isEdited stays false and the save button does nothing
        // until the new text arrives.
        mSavedText = null;
        // MAX_FILE_SIZE_TO_VIEW_TEXT is 800000 bytes, so a 900000-byte file asks for confirmation
        // first. Declining leaves the editor showing what it had before.
        if(mCurrentFile.getSize() > ViewerFactory.MAX_FILE_SIZE_TO_VIEW_TEXT){
            DialogUtil.showConfirm(getActivity(), R.string.warning, R.string.too_large_to_open, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch(which){
                        case AlertDialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        case AlertDialog.BUTTON_POSITIVE:
                            dialog.dismiss();
                            read();
                            break;
                    }
                }
            });
        }
        else{
            read();
        }
    }

    private void read(){
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait));
        TaskCallBack.SimpleTaskCallback<String> callback = new TaskCallBack.SimpleTaskCallback<String>() {

            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                // Recording the text just read makes isEdited false until the user types.
                mSavedText = result;
                mEditText.setText(result);
            }

            @Override
            public void onFail(Throwable exception) {
                progressDialog.dismiss();
                DialogUtil.showError(getActivity(), exception.getMessage());
            }
        };

        // Reads with the stored encoding preference, so changeEncoding can reread the same file
        // under another charset.
        ReadFileTask.readFile(getActivity(), mCurrentFile, ExplorerPreference.getTextEncoding(getActivity()), callback);
    }

    private void write(){
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait));
        // Captured before the task starts so that mSavedText becomes exactly what was written.
        // Edits typed while the write runs therefore still count for isEdited.
        final String content = mEditText.getText().toString();
        TaskCallBack.SimpleTaskCallback<Void> callback = new TaskCallBack.SimpleTaskCallback<Void>() {

            @Override
            public void onSuccess(Void result) {
                progressDialog.dismiss();
                mSavedText = content;
                DialogUtil.showToast(getActivity(), getString(R.string.data_saved));
            }

            @Override
            public void onFail(Throwable exception) {
                progressDialog.dismiss();
                DialogUtil.showError(getActivity(), exception.getMessage());
            }
        };

        WriteFileTask.write(getActivity(), mCurrentFile, content,ExplorerPreference.getTextEncoding(getActivity()),callback);
    }

    public boolean isEdited() {
        // Uses an exact string comparison. A null mSavedText, meaning no successful read yet,
        // always counts as unedited.
        return mSavedText != null && !mSavedText.equals(mEditText.getText().toString());
    }

    /**
     * Writes at once; unlike the save button, it does not wait for mSavedText to be set.
     */
    public void save() {
        write();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_text_size_small){
            mTextSize -= 1;
            // Example: at size 5, one decrease gives 4, which is clamped back to 5. Increases have
            // no upper bound.
            if(mTextSize < 5) mTextSize = 5;
            ExplorerPreference.setTextViewerTextSize(getActivity(), mTextSize);
            mEditText.setTextSize(mTextSize);
        } else if (v.getId() == R.id.btn_text_size_large){
            mTextSize += 1;
            ExplorerPreference.setTextViewerTextSize(getActivity(), mTextSize);
            mEditText.setTextSize(mTextSize);
        } else if (v.getId() == R.id.btn_save){
            // Ignored until a read has succeeded.
            if (mSavedText != null) write();
        } else if (v.getId() == R.id.btn_encoding){
            changeEncoding();
        }

    }

    private void changeEncoding(){
        final String[] codes = getResources().getStringArray(R.array.charset);
        String[] names = getResources().getStringArray(R.array.charset_name);
        String current = ExplorerPreference.getTextEncoding(getActivity());
        // codes and names are parallel arrays. If the stored encoding is not in codes, indexOf
        // gives -1 and no item starts checked.
        int currentPos = Arrays.asList(codes).indexOf(current);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(names, currentPos, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Saves the choice, then rereads the file with it, replacing any unsaved edits in
                // the editor.
                ExplorerPreference.setTextEncoding(getActivity(), codes[which]);
                read();
            }
        });
        builder.setTitle(R.string.text_encoding);
        builder.show();
    }
}
