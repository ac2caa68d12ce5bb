/*
 * Runs SyntaxHighlighter on a background task and hands the resulting HTML string to the caller's
 * callback. format packs code and extension into one CodeExtPair, so the task's single parameter
 * carries both, and failures go through the task's fail reporting instead of escaping the
 * background thread.
 */
package com.mivavan.explorer.utils.sourceformatter.syntaxHighlight;

import android.content.Context;

import com.mivavan.common.asyncTask.BaseTask;
import com.mivavan.common.asyncTask.TaskCallBack;
import com.mivavan.explorer.R;

public class FormatCodeTask {
    public static void format(
            Context c,
            String code,
            String ext,
            TaskCallBack.SimpleTaskCallback<String> callback) {
        new Task(c).setCallback(callback).execute(
                new CodeExtPair(code, ext));
    }

    private static class Task extends BaseTask.SimpleTask<CodeExtPair, String> {
        private Context mContext;

        public Task(Context c) {
            mContext = c;
        }

        @Override
        protected String doInBackground(CodeExtPair... params) {
            try {
                return new SyntaxHighlighter().format(mContext, params[0].code,
                        params[0].extension);
            } catch (OutOfMemoryError error) {
                // Out-of-memory is caught separately so the user gets a localized message rather
                // than the raw error.
                fail(mContext.getString(R.string.err_out_of_memory));
            } catch (Exception ex) {
                fail(ex);
            }
            // Reached only after fail was called, so a failed run yields an empty string as its
            // result.
            return "";
        }
    }

    private static class CodeExtPair {
        String code;
        String extension;

        public CodeExtPair(String c, String ext) {
            code = c;
            extension = ext;
        }
    }
}
