/*
 * Supplies the JavaScript highlighting rules as an ordered list that pairs each regex with a CSS
 * class label. The constructor fills the list once per instance, and getPatterns hands out that
 * same list. Comment and string patterns come from RegexLib and are added ahead of the keyword
 * pattern, which is compiled once at class load from the word list.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.PatternCssPair;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.RegexLib;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class JavaScriptBrush extends HighLightBrush{
	/**
	 * Space-separated reserved words; Utils.getKeywords turns them into the regex source for
	 * KEYWORDS, so a word added here is labeled "keyword".
	 */
	public static final String keywords =  "break case catch continue default delete do else false  for function if in instanceof new " +
											"null return super switch this throw true try typeof var while with";
	
	private static final Pattern PREPROCESSOR = Pattern.compile("", Pattern.MULTILINE);	
	private static final Pattern KEYWORDS = Pattern.compile( Utils.getKeywords(keywords), Pattern.MULTILINE);	
	
	private ArrayList<PatternCssPair> mPatterns = new ArrayList<PatternCssPair>();
	
	public JavaScriptBrush(){
		mPatterns.add(new PatternCssPair(RegexLib.SINGLELINE_C_COMMENTS, "comments"));
		mPatterns.add(new PatternCssPair(RegexLib.MULTILINE_C_COMMENTS, "comments"));
		mPatterns.add(new PatternCssPair(RegexLib.MULTILINE_DOUBLE_QUOTED_STRING, "string"));
		mPatterns.add(new PatternCssPair(RegexLib.MULTILINE_SINGLE_QUOTED_STRING, "string"));
		mPatterns.add(new PatternCssPair(PREPROCESSOR, "preprocessor"));
		//NOTE: order matters
		mPatterns.add(new PatternCssPair(KEYWORDS, "keyword"));
	}

	@Override
	public ArrayList<PatternCssPair> getPatterns() {
		// Returns the instance's own list, not a copy, so edits by a caller change this brush's
		// rules.
		return mPatterns;
	}
}
