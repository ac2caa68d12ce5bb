/*
 * Supplies the Python highlighting rules as an ordered list of regex-to-CSS-label pairs, built in
 * the constructor and returned as that same list by getPatterns. Quoted strings use patterns
 * defined here instead of RegexLib's. The built-in names, reserved words and special names are
 * each compiled once at class load via Utils.getKeywords. Comment and string entries come first,
 * and the word patterns follow under separate labels.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.PatternCssPair;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.RegexLib;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PythonBrush extends HighLightBrush{
	
	/**
	 * Built-in names; FUNC is compiled with CASE_INSENSITIVE, so "LEN" or "Len" is labeled
	 * "functions" like "len".
	 */
	public static final String funcs	= 
												"__import__ abs all any apply basestring bin bool buffer callable chr classmethod " + 
												"cmp coerce compile complex delattr dict dir divmod enumerate eval execfile file " +
												"filter float format frozenset getattr globals hasattr hash help hex id " + 
												"input int intern isinstance issubclass iter len list locals long map max min next " + 
												"object oct open ord pow print property range raw_input reduce reload " +
												"repr reversed round set setattr slice sorted staticmethod str sum super " + 
												"tuple type type unichr unicode vars xrange zip";
	public static final String keywords =  
					"and assert break class continue def del elif else except exec finally " +
					"for from global if import in is lambda not or pass print raise " +
					"return try yield while";
	
	/**
	 * Matched case-sensitively and given the "color1" label, so "none" is not treated like "None".
	 */
	public static final String special =  		"None True False self cls class_";
	
	
	private static final Pattern DECORATOR = Pattern.compile("", Pattern.MULTILINE);	
	private static final Pattern COMMENTS = Pattern.compile("", Pattern.MULTILINE);	
	/**
	 * The lookahead right after the opening quote rejects a second quote, so "" and the start of
	 * """ are not matched here. Because newline is excluded from the character class, a match
	 * stays on one line.
	 */
	private static final Pattern DOUBLE_QUOTED = Pattern.compile("\"(?!\")(?:\\.|\\\\\\\"|[^\\\"\"\n])*\"", Pattern.MULTILINE); 	
	/**
	 * Same shape as DOUBLE_QUOTED for single quotes: '' and the start of ''' are rejected, and no
	 * match crosses a newline.
	 */
	private static final Pattern SINGLE_QUOTED = Pattern.compile("'(?!')(?:\\.|(\\\\\\')|[^\\''\n])*'", Pattern.MULTILINE);	
    private static final Pattern KEYWORD_2 = Pattern.compile("", Pattern.MULTILINE);
    private static final Pattern VALUE = Pattern.compile("", Pattern.MULTILINE);

    private static final Pattern KEYWORDS = Pattern.compile( Utils.getKeywords(keywords), Pattern.MULTILINE);	
    private static final Pattern FUNC = Pattern.compile( Utils.getKeywords(funcs), Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);	
    private static final Pattern SPECIAL = Pattern.compile(Utils.getKeywords(special), Pattern.MULTILINE);
    		
	private ArrayList<PatternCssPair> mPatterns = new ArrayList<PatternCssPair>();
	
	public PythonBrush(){
		// Comments are taken from RegexLib's SINGLELINE_PERL_COMMENTS and placed first, ahead of
		// both string patterns.
		mPatterns.add(new PatternCssPair(RegexLib.SINGLELINE_PERL_COMMENTS, "comments"));
		mPatterns.add(new PatternCssPair(DECORATOR, "decorator"));
		mPatterns.add(new PatternCssPair(COMMENTS, "comments"));
		mPatterns.add(new PatternCssPair(DOUBLE_QUOTED, "string"));
		mPatterns.add(new PatternCssPair(SINGLE_QUOTED, "string"));
		//NOTE: order matters
		mPatterns.add(new PatternCssPair(KEYWORD_2, "strkeywording"));
		mPatterns.add(new PatternCssPair(VALUE, "value"));
		// FUNC precedes KEYWORDS here, so "print", which appears in both funcs and keywords, meets
		// the "functions" pattern first in list order.
		mPatterns.add(new PatternCssPair(FUNC, "functions"));
		mPatterns.add(new PatternCssPair(KEYWORDS, "keyword"));
		// SPECIAL is added last, after the reserved-word pattern.
		mPatterns.add(new PatternCssPair(SPECIAL, "color1"));
	}

	@Override
	public ArrayList<PatternCssPair> getPatterns() {
		// Returns the list owned by this instance, not a copy.
		return mPatterns;
	}
}
