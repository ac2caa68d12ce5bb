/*
 * Wraps source text in a self-contained XHTML page that loads the SyntaxHighlighter script library
 * and a stylesheet from a relative syntaxhightlight folder. The page tags the code with the brush
 * that matches its CODE type. The extension overload first maps the extension to a CODE value.
 * SyntaxHighlighter.all() runs at the end of the body, so highlighting happens when the page is
 * rendered, not here.
 */
package com.mivavan.explorer.utils.sourceformatter.syntaxHighlight;

import android.content.Context;
import android.text.TextUtils;

public class SyntaxHighlighter {

    /**
     * The relative script and stylesheet paths resolve against whatever base URL the page is
     * loaded with. The code is HTML-encoded, so characters such as < and & in the source show as
     * text inside the pre block instead of becoming markup.
     */
    private String getHtml(Context c, String code, CODE type) {
        String header = "<script type=\"text/javascript\" src=\"syntaxhightlight/"
                + type.getJsPath() + "\"></script>";
        String cdata = "<pre class=\"brush: "
                + type.getAlias() + ";\">";
        return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><script type=\"text/javascript\" src=\"syntaxhightlight/shCore.js\"></script>"
                + header
                + "<link type=\"text/css\" rel=\"stylesheet\" href=\"syntaxhightlight/shCoreEclipse.css\"/></head><body>"
                + cdata
                + TextUtils.htmlEncode(code)
                + "</pre>"
                + "<script type=\"text/javascript\">SyntaxHighlighter.all();</script>"
                + "</body></html>";
    }

    public String format(Context c, String code, String fileExtension) {
        return format(c, code, CODE.getCode(fileExtension));
    }

    public String format(Context c, String code, CODE type) {
        // Whitespace-only input returns an empty string rather than a page with an empty code
        // block.
        if (code.trim().length() == 0)
            return "";

        String html = getHtml(c, code, type);
        return html;
    }
}
