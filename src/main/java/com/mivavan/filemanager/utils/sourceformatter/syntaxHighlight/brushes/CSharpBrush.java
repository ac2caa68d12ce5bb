/*
 * Supplies the C# highlighting rules. The constructor fills a per-instance list that pairs regular
 * expressions with CSS class names, and getPatterns hands that list to whatever applies the
 * highlighting. The patterns are static: they are compiled once when the class loads and shared by
 * every instance, while each brush gets its own list.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.PatternCssPair;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.RegexLib;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CSharpBrush extends HighLightBrush
{
	/**
	 * Verbatim string: a doubled quote stays inside the body, so @"a""b" matches as one string up
	 * to the final lone quote.
	 */
	private static final Pattern AT_QUOTES = Pattern.compile("@\"(?:[^\"]|\"\")*\"");
	/**
	 * MULTILINE lets ^ match at every line start, so any line whose first non-blank character is #
	 * is tagged through to its end.
	 */
	private static final Pattern PREPROCESSOR = Pattern.compile("^\\s*#.*", Pattern.MULTILINE);
	public static final String keywords = "abstract as base bool break byte case catch char checked class const continue decimal default delegate do double else "
			+ "enum event explicit extern false finally fixed float for foreach get goto if implicit in int interface internal is lock long namespace new null object "
			+ "operator out override params private protected public readonly ref return sbyte sealed set short sizeof stackalloc static string struct switch this "
			+ "throw true try typeof uint ulong unchecked unsafe ushort using virtual void while";
	private static final Pattern KEYWORD = Pattern.compile(Utils.getKeywords(keywords), Pattern.MULTILINE);
	/**
	 * The lookahead keeps only the word itself in the match, so partial is tagged before class,
	 * interface or struct but left alone elsewhere, such as in a variable named partial.
	 */
	private static final Pattern PARTIAL_KEYWORD = Pattern.compile("\\bpartial(?=\\s+(?:class|interface|struct)\\b)");
	/**
	 * Same scheme: yield is tagged only when return or break follows.
	 */
	private static final Pattern YIELD_KEYWORD = Pattern.compile("\\byield(?=\\s+(?:return|break)\\b)");
	ArrayList<PatternCssPair>			mPatterns	= new ArrayList<PatternCssPair>();

	public CSharpBrush()
	{
		mPatterns.add(new PatternCssPair(RegexLib.SINGLELINE_C_COMMENTS, "comments"));
		mPatterns.add(new PatternCssPair(RegexLib.MULTILINE_C_COMMENTS, "comments"));
		mPatterns.add(new PatternCssPair(RegexLib.DOUBLE_QUOTED_STRING, "string"));
		mPatterns.add(new PatternCssPair(RegexLib.SINGLE_QUOTED_STRING, "string"));
		mPatterns.add(new PatternCssPair(AT_QUOTES, "string"));
		mPatterns.add(new PatternCssPair(PREPROCESSOR, "preprocessor"));
		mPatterns.add(new PatternCssPair(KEYWORD, "keyword"));
		mPatterns.add(new PatternCssPair(PARTIAL_KEYWORD, "keyword"));
		mPatterns.add(new PatternCssPair(YIELD_KEYWORD, "keyword"));
	}

	@Override
	public ArrayList<PatternCssPair> getPatterns()
	{
		return mPatterns;
	}
}
