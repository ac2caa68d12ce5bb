/*
 * Base type for language brushes: each supplies its highlighting as a list of regex patterns
 * paired with CSS class names.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.PatternCssPair;

import java.util.ArrayList;

public abstract class HighLightBrush
{

	public enum CODE
	{
		PLAIN, JAVA, CSHARP, CPLUSPLUS, XML, PHP, ASP, ACTIONSCRIPT3, SHELL, CSS, DELPHI, GROOVY, JAVAFX, JAVASCRIPT, PERL, PYTHON, RUBY, SQL, VB
	}

	public abstract ArrayList<PatternCssPair> getPatterns();

}
