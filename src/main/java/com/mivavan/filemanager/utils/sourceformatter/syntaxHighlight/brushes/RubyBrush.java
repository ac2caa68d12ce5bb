/*
 * Supplies the Ruby highlighting rules as an ordered list of regex-to-CSS-label pairs, filled by
 * the constructor and returned as that same list by getPatterns. Comments and strings reuse
 * RegexLib patterns and come first. The reserved words and built-in names are each compiled once
 * at class load through Utils.getKeywords and added at the end of the list.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.PatternCssPair;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.RegexLib;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class RubyBrush extends HighLightBrush{

	/**
	 * Capitalized names, some containing "::", as in "File::Stat". BUILT_IN has no
	 * CASE_INSENSITIVE flag, so "string" does not match "String".
	 */
	public static final String builtins = 
									"Array Bignum Binding Class Continuation Dir Exception FalseClass File::Stat File " +
									"Fixnum Fload Hash Integer IO MatchData Method Module NilClass Numeric " +
									"Object Proc Range Regexp String Struct::TMS Symbol ThreadGroup Thread Time TrueClass";
	/**
	 * Lists both "BEGIN" and "begin", and both "END" and "end", because KEYWORDS is case-sensitive
	 * and each spelling needs its own entry.
	 */
	public static final String keywords =  
										"alias and BEGIN begin break case class def define_method defined do each else elsif "+
										"END end ensure false for if in module new next nil not or raise redo rescue retry return "+
										"self super then throw true undef unless until when while yield";

	
	private static final Pattern CONSTANTS = Pattern.compile("");	
	private static final Pattern SYMPOLS = Pattern.compile("");	
	private static final Pattern GLOBAL_INSTANCE_CLASS = Pattern.compile("");
	private static final Pattern KEYWORDS = Pattern.compile( Utils.getKeywords(keywords), Pattern.MULTILINE);	
	private static final Pattern BUILT_IN = Pattern.compile( Utils.getKeywords(builtins), Pattern.MULTILINE);
		
	private ArrayList<PatternCssPair> mPatterns = new ArrayList<PatternCssPair>();
	public RubyBrush(){
		// Comments from SINGLELINE_PERL_COMMENTS go first, then the two RegexLib quoted-string
		// patterns.
		mPatterns.add(new PatternCssPair(RegexLib.SINGLELINE_PERL_COMMENTS, "comments"));
		mPatterns.add(new PatternCssPair(RegexLib.DOUBLE_QUOTED_STRING, "string"));
		mPatterns.add(new PatternCssPair(RegexLib.SINGLE_QUOTED_STRING, "string"));
		//NOTE: order matters
		mPatterns.add(new PatternCssPair(CONSTANTS, "constants"));
		mPatterns.add(new PatternCssPair(SYMPOLS, "color2"));
		// This label holds two space-separated words rather than a single class name.
		mPatterns.add(new PatternCssPair(GLOBAL_INSTANCE_CLASS, "variable bold"));
		// KEYWORDS is placed before BUILT_IN, so reserved words come ahead of built-in names in
		// list order.
		mPatterns.add(new PatternCssPair(KEYWORDS, "keyword"));
		mPatterns.add(new PatternCssPair(BUILT_IN, "color1"));
	}

	@Override
	public ArrayList<PatternCssPair> getPatterns() {
		return mPatterns;
	}
}
