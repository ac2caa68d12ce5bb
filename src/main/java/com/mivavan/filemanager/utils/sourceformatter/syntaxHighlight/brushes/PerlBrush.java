/*
 * Supplies the Perl highlighting rules as an ordered list of regex-to-CSS-label pairs, built by
 * the constructor and returned unchanged by getPatterns. The built-in function names and the
 * reserved words are each turned into a regex by Utils.getKeywords and compiled once at class
 * load. Quoted-string patterns from RegexLib are added before the word patterns, and KEYWORDS
 * precedes FUNC in the list.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.PatternCssPair;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.RegexLib;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PerlBrush extends HighLightBrush{

	/**
	 * Each concatenated piece ends in a space, so adjacent names stay separate words when
	 * Utils.getKeywords splits the list.
	 */
	public static final String funcs	= 
			//'Perl -f' function list					
			"abs accept alarm atan2 bind binmode chdir chmod chomp chop chown chr chroot close closedir connect cos crypt " +
			"defined delete each endgrent endhostent endnetent endprotoent endpwent endservent eof exec exists exp " +
			"fcntl fileno flock fork format formline " +
			"getc getgrent getgrgid getgrnam gethostbyaddr gethostbyname gethostent getlogin getnetbyaddr getnetbyname " +
			"getnetent getpeername getpgrp getppid getpriority getprotobyname getprotobynumber getprotoent getpwent " +
			"getpwnam getpwuid getservbyname getservbyport getservent getsockname getsockopt glob gmtime " +
			"grep hex index int ioctl join keys kill lc lcfirst length link listen localtime lock log lstat " +
			"map mkdir msgctl msgget msgrcv msgsnd oct open opendir ord " +
			"pack pipe pop pos print printf prototype push quotemeta " +
			"rand read readdir readline readlink readpipe recv rename reset reverse rewinddir rindex rmdir " + 
			"scalar seek seekdir select semctl semget semop send setgrent sethostent setnetent setpgrp setpriority " +
			"setprotoent setpwent setservent setsockopt shift shmctl shmget shmread shmwrite shutdown sin sleep socket " +
			"socketpair sort splice split sprintf sqrt srand stat study substr symlink syscall sysopen sysread sysseek " +
			"system syswrite tell telldir time times tr truncate uc ucfirst umask undef unlink unpack unshift utime " +
			"values vec wait waitpid warn write";
	
	/**
	 * KEYWORDS is compiled with CASE_INSENSITIVE, so "IF" or "My" is also labeled a keyword. FUNC
	 * is case-sensitive, so it labels "print" but not "Print".
	 */
	public static final String keywords =  
			"bless caller continue dbmclose dbmopen die do dump else elsif eval exit for foreach goto if import "+
			"last local my next no our package redo ref require return sub tie tied unless untie until use wantarray while";

	private static final Pattern COMMENT = Pattern.compile("", Pattern.MULTILINE);	
	private static final Pattern PREPROCESSOR = Pattern.compile("", Pattern.MULTILINE);	
	private static final Pattern VARIABLE = Pattern.compile("");
	/**
	 * MULTILINE here only matters if the generated regex uses ^ or $. CASE_INSENSITIVE is the flag
	 * that widens the match.
	 */
	private static final Pattern KEYWORDS = Pattern.compile( Utils.getKeywords(keywords), Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);	
	private static final Pattern FUNC = Pattern.compile( Utils.getKeywords(funcs), Pattern.MULTILINE);	
		
	/**
	 * Filled once by the constructor; getPatterns returns this same object, so changes made
	 * through it persist for this brush.
	 */
	private ArrayList<PatternCssPair> mPatterns = new ArrayList<PatternCssPair>();
	public PerlBrush(){
		mPatterns.add(new PatternCssPair(COMMENT, "comments"));
		mPatterns.add(new PatternCssPair(PREPROCESSOR, "preprocessor"));
		// Both quote styles reuse RegexLib patterns under the "string" label.
		mPatterns.add(new PatternCssPair(RegexLib.DOUBLE_QUOTED_STRING, "string"));
		mPatterns.add(new PatternCssPair(RegexLib.SINGLE_QUOTED_STRING, "string"));
		//NOTE: order matters
		mPatterns.add(new PatternCssPair(VARIABLE, "variable"));
		// The reserved-word pattern is added before the function-name pattern, so in list order a
		// word is tested against KEYWORDS first.
		mPatterns.add(new PatternCssPair(KEYWORDS, "keyword"));
		mPatterns.add(new PatternCssPair(FUNC, "functions"));
	}

	@Override
	public ArrayList<PatternCssPair> getPatterns() {
		// Returns the instance's list itself, in the order the constructor added the entries.
		return mPatterns;
	}
}
