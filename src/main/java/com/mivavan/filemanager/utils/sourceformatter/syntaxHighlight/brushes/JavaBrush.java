/*
 * Supplies the Java highlighting rules as a list of regex and CSS class pairs, built in the
 * constructor and returned by getPatterns. It defines its own block-comment patterns, which split
 * plain block comments from doc comments. Numbers, annotations and @interface each get their own
 * tag.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.PatternCssPair;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.RegexLib;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class JavaBrush extends HighLightBrush
{
	public static final String	keywords				= "abstract assert boolean break byte case catch char class const continue default do double else enum extends " +
			"false final finally float for goto if implements import instanceof int interface long native new null " +
			"package private protected public return short static strictfp super switch synchronized this throw throws true " +
			"transient try void volatile while";

	private static final Pattern	MULTI_LINE_COMMENT		= Pattern.compile("\\/\\*([^\\*][\\s\\S]*?)?\\*\\/", Pattern.MULTILINE);
	private static final Pattern	DOCUMENTATION_COMMENT	= Pattern.compile("\\/\\*(?!\\*\\/)\\*[\\s\\S]*?\\*\\/", Pattern.MULTILINE);
	/**
	 * Matches decimal integers with an optional fraction, or hex values; CASE_INSENSITIVE lets
	 * both 0XFF and 0xff match.
	 */
	private static final Pattern	NUMBERS					= Pattern.compile("\\b([\\d]+(\\.[\\d]+)?|0x[a-f0-9]+)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern	ANNOTATION				= Pattern.compile("(?!\\@interface\\b)\\@[\\$\\w]+\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern	INTERFACE				= Pattern.compile("\\@interface\\b");
	private static final Pattern	KEYWORDS				= Pattern.compile(Utils.getKeywords(keywords), Pattern.MULTILINE);
	private ArrayList<PatternCssPair>			mPatterns	= new ArrayList<PatternCssPair>();

	public JavaBrush()
	{
		mPatterns.add(new PatternCssPair(RegexLib.SINGLELINE_C_COMMENTS,"comments"));
		mPatterns.add(new PatternCssPair(RegexLib.DOUBLE_QUOTED_STRING,"string"));
		mPatterns.add(new PatternCssPair(RegexLib.SINGLE_QUOTED_STRING,"string"));
		mPatterns.add(new PatternCssPair(MULTI_LINE_COMMENT,"comments"));
		mPatterns.add(new PatternCssPair(DOCUMENTATION_COMMENT,"preprocessor"));
		mPatterns.add(new PatternCssPair(NUMBERS,"value"));
		mPatterns.add(new PatternCssPair(ANNOTATION,"color1"));
		mPatterns.add(new PatternCssPair(INTERFACE,"color2"));
		mPatterns.add(new PatternCssPair(KEYWORDS,"keyword"));
	}

	@Override
	public ArrayList<PatternCssPair> getPatterns()
	{
		return mPatterns;
	}

}
