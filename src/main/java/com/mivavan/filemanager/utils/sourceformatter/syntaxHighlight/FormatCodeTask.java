/*
 * Runs syntax highlighting on a background task and delivers the resulting HTML to a callback.
 * format packs the source text and file extension into a CodeExtPair and executes a Task with it.
 * The Task's doInBackground creates a SyntaxHighlighter and returns its output. If anything
 * throws, it passes the exception to fail and returns an empty string.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight;

import android.content.Context;

import com.mivavan.common.asyncTask.BaseTask;
import com.mivavan.common.asyncTask.TaskCallBack;

public class FormatCodeTask {

    public static void format(Context context, String code, String extension, TaskCallBack.SimpleTaskCallback<String> callback) {
        Task task = new Task(context);
        // setCallback returns the task so execute can be chained; exactly one pair is passed,
        // which is the only element doInBackground reads.
        task.setCallback(callback).execute(new CodeExtPair(code, extension));
    }

    private static class CodeExtPair {
        String code;
        String extension;

        public CodeExtPair(String code, String ext) {
            this.code = code;
            this.extension = ext;
        }
    }

    private static class Task extends BaseTask.SimpleTask<CodeExtPair, String> {
        private Context mContext;

        public Task(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(CodeExtPair... params) {
            try {
                SyntaxHighlighter highlighter = new SyntaxHighlighter();
                // Only params[0] is used, matching the single pair that format supplies.
                String result = highlighter.format(mContext, params[0].code, params[0].extension);
                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
                fail(ex);
            }
            return "";
        }
    }
}
