/*
 * Supplies highlighting rules for the language described by the keyword list below. These cover
 * C-style comments and strings from the shared library, numbers, capitalised built-in type names
 * and keywords. Each pattern is paired with a CSS class in a per-instance list that the
 * constructor builds and getPatterns returns.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.PatternCssPair;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.RegexLib;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class JavaFXBrush extends HighLightBrush
{
	public static final String keywords = "abstract after and as assert at before bind bound break catch "
			+ "class continue def delete else exclusive extends false finally first for from function if import "
			+ "in indexof init insert instanceof into inverse last lazy mixin mod nativearray new not "
			+ "null on or override package postinit protected public public-init public-read replace "
			+ "return reverse sizeof step super then this throw true try tween typeof var where while with "
			+ "attribute let private readonly static trigger";
	
	/**
	 * Takes an optional leading minus and dot, then a decimal with an optional exponent, or a hex
	 * value. For example, -1.5e3 matches whole. 0x1F falls to the hex branch, because after the 0
	 * no word boundary comes before x.
	 */
	private static final Pattern NUMBERS = Pattern.compile("(-?\\.?)(\\b(\\d*\\.?\\d+|\\d+\\.?\\d*)(e[+-]?\\d+)?|0x[a-f\\d]+)\\b\\.?", Pattern.CASE_INSENSITIVE);
	/**
	 * These type names are tagged with the variable class rather than keyword.
	 */
	public static final String	datatypes	= "Boolean Byte Character Double Duration Float Integer Long Number Short String Void";
	private static final Pattern DATATYPE = Pattern.compile(Utils.getKeywords(datatypes), Pattern.MULTILINE);
	private static final Pattern KEYWORD = Pattern.compile(Utils.getKeywords(keywords), Pattern.MULTILINE);
	
	ArrayList<PatternCssPair>	mPatterns	= new ArrayList<PatternCssPair>();

	public JavaFXBrush()
	{
		mPatterns.add(new PatternCssPair(RegexLib.SINGLELINE_C_COMMENTS, "comments"));
		mPatterns.add(new PatternCssPair(RegexLib.MULTILINE_C_COMMENTS, "comments"));
		mPatterns.add(new PatternCssPair(RegexLib.DOUBLE_QUOTED_STRING, "string"));
		mPatterns.add(new PatternCssPair(RegexLib.SINGLE_QUOTED_STRING, "string"));
		mPatterns.add(new PatternCssPair(NUMBERS, "color2"));
		mPatterns.add(new PatternCssPair(DATATYPE, "variable"));
		mPatterns.add(new PatternCssPair(KEYWORD, "keyword"));
	}

	@Override
	public ArrayList<PatternCssPair> getPatterns()
	{
		return mPatterns;
	}


}
