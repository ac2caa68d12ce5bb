/*
 * Maps a file extension to a language constant, and each constant to a brush script file name and
 * a brush alias that FormatCodeTask writes into one HTML page. getCode is the entry point, and
 * getJsPath and getAlias are then called on its result. PLAIN is the catch-all: unknown extensions
 * map to it, and it falls to the default branch of both switches, giving shBrushPlain.js and
 * "text".
 */
package com.mivavan.explorer.utils.syntaxHighlight;

import java.util.Locale;

public enum CODE {
    PLAIN, JAVA, CSHARP, CPLUSPLUS, XML, PHP, DELPHI, JAVASCRIPT, PERL, PYTHON, RUBY, SQL, VB, CSS;

    /**
     * Returns only a file name, and FormatCodeTask adds the directory in front of it. Of the
     * listed constants, only PLAIN has no case of its own and reaches the default branch.
     */
    public String getJsPath() {
        String path = null;
        switch (this) {
            case CPLUSPLUS:
                path = "shBrushCpp.js";
                break;
            case CSHARP:
                path = "shBrushCSharp.js";
                break;
            case CSS:
                path = "shBrushCss.js";
                break;
            case DELPHI:
                path = "shBrushDelphi.js";
                break;
            case JAVA:
                path = "shBrushJava.js";
                break;
            case JAVASCRIPT:
                path = "shBrushJScript.js";
                break;
            case PERL:
                path = "shBrushPerl.js";
                break;
            case PHP:
                path = "shBrushPhp.js";
                break;
            case PYTHON:
                path = "shBrushPython.js";
                break;
            case RUBY:
                path = "shBrushRuby.js";
                break;
            case SQL:
                path = "shBrushSql.js";
                break;
            case VB:
                path = "shBrushVb.js";
                break;
            case XML:
                path = "shBrushXml.js";
                break;
            default:
                path = "shBrushPlain.js";
        }
        return path;
    }

    /**
     * The alias goes into the pre element's class as "brush: alias;", on the same page as the
     * script from getJsPath, so each constant's two strings are used as a pair. For example,
     * JAVASCRIPT gives shBrushJScript.js with "js", and PERL gives shBrushPerl.js with "pl".
     */
    public String getAlias() {
        String alias= null;
        switch (this) {
            case CPLUSPLUS:
                alias = "cpp";
                break;
            case CSHARP:
                alias = "csharp";
                break;
            case CSS:
                alias = "css";
                break;
            case DELPHI:
                alias = "delphi";
                break;
            case JAVA:
                alias = "java";
                break;
            case JAVASCRIPT:
                alias = "js";
                break;
            case PERL:
                alias = "pl";
                break;
            case PHP:
                alias = "php";
                break;
            case PYTHON:
                alias = "py";
                break;
            case RUBY:
                alias = "ruby";
                break;
            case SQL:
                alias = "sql";
                break;
            case VB:
                alias = "vb";
                break;
            case XML:
                alias = "xml";
                break;
            default:
                alias = "text";
        }
        return alias;
    }

    /**
     * Expects the extension without a leading dot: ".java" matches nothing and yields PLAIN, while
     * "JAVA" is lowercased to "java" and yields JAVA. Some constants take several extensions: c,
     * cpp and h give CPLUSPLUS, and php and php3 give PHP. A null ext throws NullPointerException,
     * and the method never returns null.
     */
    public static CODE getCode(String ext) {
        CODE code = null;
        // Locale.US makes the lowercasing the same whatever the device locale is.
        ext = ext.toLowerCase(Locale.US);
        if (ext.equals("c") || ext.equals("cpp") || ext.equals("h"))
            code = CODE.CPLUSPLUS;
        else if (ext.equals("cs"))
            code = CODE.CSHARP;
        else if (ext.equals("css"))
            code = CODE.CSS;
        else if (ext.equals("pas"))
            code = CODE.DELPHI;
        else if (ext.equals("java"))
            code = CODE.JAVA;
        else if (ext.equals("js"))
            code = CODE.JAVASCRIPT;
        else if (ext.equals("pl"))
            code = CODE.PERL;
        else if (ext.equals("php") || ext.equals("php3"))
            code = CODE.PHP;
        else if (ext.equals("py"))
            code = CODE.PYTHON;
        else if (ext.equals("rb"))
            code = CODE.RUBY;
        else if (ext.equals("sql"))
            code = CODE.SQL;
        else if (ext.equals("vb"))
            code = CODE.VB;
        else if (ext.equals("xml"))
            code = CODE.XML;
        else
            code = CODE.PLAIN;
        return code;
    }
}
