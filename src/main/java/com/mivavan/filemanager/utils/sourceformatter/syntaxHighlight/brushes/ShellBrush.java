/*
 * Supplies the shell-script highlighting rules as a list of regex-to-CSS-class pairs covering
 * comments, quoted strings, shebang lines, slash-led paths, control keywords and common command
 * names. The keyword and command patterns are compiled once from space-separated word lists
 * through Utils.getKeywords. Each instance builds its own list in the constructor, and getPatterns
 * hands that list out.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.PatternCssPair;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.RegexLib;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Shell brush containing shell script syntax
 * 
 */

public class ShellBrush extends HighLightBrush{

	/**
	 * Space-separated names compiled into COMMANDS; a word added here is highlighted with the
	 * functions class.
	 */
	public final static String commands = "alias apropos awk basename bash bc bg builtin bzip2 cal cat "
			+ "cd cfdisk chgrp chmod chown chroot cksum clear cmp comm command cp cron crontab csplit cut date "
			+ "dc dd ddrescue declare df diff diff3 dig dir dircolors dirname dirs du echo egrep eject enable env "
			+ "ethtool eval exec exit expand export expr false fdformat fdisk fg fgrep file find fmt fold "
			+ "format free fsck ftp gawk getopts grep groups gzip hash head history hostname id ifconfig "
			+ "import install join kill less let ln local locate logname logout look lpc lpr lprint lprintd"
			+ " lprintq lprm ls lsof make man mkdir mkfifo mkisofs mknod more mount mtools mv netstat nice "
			+ "nl nohup nslookup open op passwd paste pathchk ping popd pr printcap printenv printf ps pushd "
			+ "pwd quota quotacheck quotactl ram rcp read readonly renice remsync rm rmdir rsync screen scp "
			+ "sdiff sed select seq set sftp shift shopt shutdown sleep sort source split ssh strace su sudo "
			+ "sum symlink sync tail tar tee test time times touch top traceroute trap tr true tsort tty type "
			+ "ulimit umask umount unalias uname unexpand uniq units unset unshar useradd usermod users uuencode "
			+ "uudecode v vdir vi watch wc whereis which who whoami Wget xargs yes";

	/**
	 * Space-separated control words compiled into KEYWORD and styled with the keyword class.
	 */
	public final static String keywords = "if fi then elif else for do done until while break continue case function return in eq ne ge le";
		
	/**
	 * MULTILINE lets ^ and $ anchor at every line, so a line such as #!/bin/bash is matched
	 * wherever it sits in the text.
	 */
	private static final Pattern PREPROCESSOR	= Pattern.compile("^#!.*$", Pattern.MULTILINE);
	
	/**
	 * Matches a slash followed by a run of word characters and slashes, for example
	 * /usr/local/bin.
	 */
	private static final Pattern PLAIN 	= Pattern.compile("\\/[\\w-\\/]+", Pattern.MULTILINE);
	
	private static final Pattern KEYWORD = Pattern.compile(Utils.getKeywords(keywords),
			Pattern.MULTILINE);
	private static final Pattern COMMANDS = Pattern.compile(Utils.getKeywords(commands),
			Pattern.MULTILINE);

	/**
	 * Filled once per instance by the constructor; getPatterns returns this same list, so changes
	 * a caller makes to it affect this brush.
	 */
	ArrayList<PatternCssPair> mPatterns = new ArrayList<PatternCssPair>();

	public ShellBrush(){
		mPatterns.add(new PatternCssPair(RegexLib.SINGLELINE_PERL_COMMENTS, "comments"));
		mPatterns.add(new PatternCssPair(RegexLib.DOUBLE_QUOTED_STRING, "string"));
		mPatterns.add(new PatternCssPair( RegexLib.SINGLE_QUOTED_STRING, "string"));
		mPatterns.add(new PatternCssPair( PREPROCESSOR,	"preprocessor bold"));
		mPatterns.add(new PatternCssPair( PLAIN, "plain"));
		mPatterns.add(new PatternCssPair( KEYWORD,	"keyword"));
		mPatterns.add(new PatternCssPair( COMMANDS,	"functions"));
	}

	@Override
	public ArrayList<PatternCssPair> getPatterns() {
		return mPatterns;
	}

}
