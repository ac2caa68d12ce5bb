/*
 * Shared compiled regexes for common token kinds: C, Perl and XML comments, quoted strings and
 * URLs. It also holds left and right delimiters for PHP, script and ASP blocks. The comment and
 * tag patterns accept either raw angle brackets or their escaped forms &lt; and &gt;, so they also
 * match text that has already been HTML-encoded.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight;

import java.util.regex.Pattern;

public class RegexLib {
    public static final Pattern MULTILINE_C_COMMENTS = Pattern.compile("\\/\\*[\\s\\S]*?\\*\\/", Pattern.MULTILINE);
    /**
     * MULTILINE makes $ match at each line end, so the comment stops at its own line break.
     */
    public static final Pattern SINGLELINE_C_COMMENTS = Pattern.compile("\\/\\/.*$", Pattern.MULTILINE);
    public static final Pattern SINGLELINE_PERL_COMMENTS = Pattern.compile("#.*$", Pattern.MULTILINE);
    /**
     * An escaped pair such as \" is consumed as a unit, so it does not close the string; the
     * string also cannot cross a newline.
     */
    public static final Pattern DOUBLE_QUOTED_STRING = Pattern.compile("\"([^\\\\\"\\n]|\\\\.)*\"");
    public static final Pattern SINGLE_QUOTED_STRING = Pattern.compile("'([^\\\\'\\n]|\\\\.)*'");
    /**
     * Unlike the single-line forms, these allow newlines inside the quotes.
     */
    public static final Pattern MULTILINE_DOUBLE_QUOTED_STRING = Pattern.compile("\"([^\\\\\"]|\\\\.)*\"", Pattern.DOTALL);
    public static final Pattern MULTILINE_SINGLE_QUOTED_STRING = Pattern.compile("'([^\\\\']|\\\\.)*'", Pattern.DOTALL);
    public static final Pattern XML_COMMENTS = Pattern.compile("(&lt;|<)!--[\\s\\S]*?--(&gt;|>)",
            Pattern.MULTILINE);
    public static final Pattern URL = Pattern.compile("\\w+:\\/\\/[\\w-.\\/?%&=:@;]*");

    public static class PHPScriptTags {
        public static final Pattern LEFT = Pattern.compile("(&lt;|<)\\?=?");
        public static final Pattern RIGHT = Pattern.compile("\\?(&gt;|>)");
    }

    public static class ScriptScriptTags {
        public static final Pattern LEFT = Pattern.compile("(&lt;|<)\\s*script.*?(&gt;|>)", Pattern.CASE_INSENSITIVE);
        public static final Pattern RIGHT = Pattern.compile("(&lt;|<)\\/\\s*script\\s*(&gt;|>)", Pattern.CASE_INSENSITIVE);
    }

    public static class ASPScriptTags {
        public static final Pattern LEFT = Pattern.compile("(&lt;|<)%=?");
        public static final Pattern RIGHT = Pattern.compile("%(&gt;|>)");
    }
}
