/*
 * Builds, as a task, a standalone HTML page that shows a source text in a pre element for a
 * JavaScript syntax highlighter, with the brush chosen from the file extension. The static format
 * creates the task, attaches the callback and runs it with one CodeExtPair. doInBackground unpacks
 * that pair, the private format picks a CODE, and getHtml assembles the page.
 */
package com.mivavan.explorer.utils.syntaxHighlight;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

public class FormatCodeTask extends BaseTask.SimpleTask<FormatCodeTask.CodeExtPair, String> {
    public static class CodeExtPair {
        String code;
        String extension;

        public CodeExtPair(String code, String extension) {
            this.code = code;
            this.extension = extension;
        }
    }

    public FormatCodeTask(Context context) {
        super(context);
    }

    /**
     * Only args[0] is read. OutOfMemoryError is an Error, not an Exception, so it needs its own
     * catch. Both catch paths report through fail and then return an empty string.
     */
    @Override
    protected String doInBackground(CodeExtPair... args) {
        try {
            return format(getContext(), args[0].code, args[0].extension);
        } catch (OutOfMemoryError e) {
            fail(getContext().getString(R.string.err_out_of_memory));
        } catch (Exception e) {
            fail(e);
        }
        return "";
    }

    private String format(Context context, String code, String ext) {
        // Text that is empty or only whitespace gives an empty string instead of a page. Null code
        // throws here, and doInBackground catches it.
        if (code.trim().length() == 0) {
            return "";
        } else {
            CODE codeType = CODE.getCode(ext);
            return getHtml(context, code, codeType);
        }
    }

    public static void format(Context context, String code, String ext, TaskCallBack.SimpleTaskCallback callback) {
        new FormatCodeTask(context).setCallback(callback).executeOnExecutor(new CodeExtPair(code, ext));
    }

    private String getHtml(Context context, String code, CODE codeType) {
        String path = "syntaxhightlight/";
        String jsPath = path + codeType.getJsPath();
        String sh3 = "<script type=\"text/javascript\" src=\"" + jsPath + "\"></script>";
        String codeOpenScript = "<pre class=\"brush: " + codeType.getAlias() + ";\">";
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">");
        sb.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
        sb.append("<script type=\"text/javascript\" src=\"" + path + "shCore.js\"></script>");
        sb.append(sh3);
        sb.append("<link type=\"text/css\" rel=\"stylesheet\" href=\"" + path + "shCoreEclipse.css\"/>");
        sb.append("</head>");
        sb.append("<body>");
        sb.append(codeOpenScript);
        // htmlEncode escapes markup characters so the text shows literally, for example a<b
        // becomes a&lt;b inside the pre.
        sb.append(TextUtils.htmlEncode(code));
        sb.append("</pre>");
        // This script comes after the pre, so that element already exists when it runs.
        sb.append("<script type=\"text/javascript\">SyntaxHighlighter.all();</script>");
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    }
}
