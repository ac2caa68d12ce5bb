/*
 * Maps a file extension to a language code, and a language code to a brush. getCode and isCodeFile
 * test the same sixteen extensions, so isCodeFile is true exactly when getCode returns something
 * other than PLAIN. Adding an extension to one of them needs the same change in the other.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes.HighLightBrush.CODE;

public class HighLightBrushFactory
{
	/**
	 * Builds a new brush on each call. ASP shares the C++ brush, and PLAIN, XML and any other
	 * value fall to the default PlainBrush. A null code throws NullPointerException at the switch.
	 */
	public static HighLightBrush getBrush(CODE code)
	{
		HighLightBrush brush;
		switch (code)
		{
		case JAVA:
			brush = new JavaBrush();
			break;
		case CSHARP:
			brush = new CSharpBrush();
			break;
		case CPLUSPLUS:
		case ASP:
			brush = new CPlusPlusBrush();
			break;
		case PHP:
			brush = new PHPBrush();
			break;
		case ACTIONSCRIPT3:
			brush = new ActionScript3Brush();
			break;
		case SHELL:
			brush = new ShellBrush();
			break;
		case CSS:
			brush = new CSSBrush();
			break;
		case DELPHI:
			brush = new DelphiBrush();
			break;
		case GROOVY:
			brush = new GroovyBrush();
			break;
		case JAVAFX:
			brush = new JavaFXBrush();
			break;
		case JAVASCRIPT:
			brush = new JavaScriptBrush();
			break;
		case PERL:
			brush = new PerlBrush();
			break;
		case PYTHON:
			brush = new PythonBrush();
			break;
		case RUBY:
			brush = new RubyBrush();
			break;
		case SQL:
			brush = new SqlBrush();
			break;
		case VB:
			brush = new VBBrush();
			break;
		default:
			brush = new PlainBrush();
		}
		return brush;
	}

	/**
	 * Expects the extension without its dot and compares it after lowercasing, so "JAVA" gives
	 * JAVA while ".java" gives PLAIN; a null argument throws. No extension here yields XML, ASP,
	 * ACTIONSCRIPT3, GROOVY or JAVAFX, so those codes reach getBrush only from callers that pick
	 * them directly.
	 */
	public static CODE getCode(String ext)
	{
		ext = ext.toLowerCase();
		CODE code;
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
		else if (ext.equals("rc"))
			code = CODE.SHELL;
		else
			code = CODE.PLAIN;

		return code;
	}
	
	public static boolean isCodeFile(String ext) {
		ext = ext.toLowerCase();
		if (ext.equals("c") || ext.equals("cpp") || ext.equals("h")
				|| ext.equals("cs") || ext.equals("css") || ext.equals("pas")
				|| ext.equals("java") || ext.equals("js") || ext.equals("pl")
				|| ext.equals("php") || ext.equals("php3")
				|| ext.equals("py") || ext.equals("rb") || ext.equals("sql")
				|| ext.equals("vb") || ext.equals("rc")) {
			return true;
		}
		return false;
	}
}
