/*
 * Supplies the PHP highlighting rules as an ordered list of regex-to-CSS-label pairs, filled by
 * the constructor and returned as the same list by getPatterns. Three word lists (reserved words,
 * built-in function names and magic constants) are each turned into a regex by Utils.getKeywords
 * and compiled once when the class loads. Comment and string patterns from RegexLib go into the
 * list first, and the word patterns follow them.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.PatternCssPair;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.RegexLib;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PHPBrush extends HighLightBrush{

	/**
	 * The pieces are joined with +, so each one must end in a space. Otherwise the last word of
	 * one piece fuses with the first word of the next: "basename" + "bcadd" would become the
	 * single word "basenamebcadd", and neither name would match.
	 */
	public static final String funcs = 
			"abs acos acosh addcslashes addslashes " +
			"array_change_key_case array_chunk array_combine array_count_values array_diff array_diff_assoc array_diff_key array_diff_uassoc array_diff_ukey array_fill array_filter array_flip array_intersect array_intersect_assoc array_intersect_key array_intersect_uassoc array_intersect_ukey array_key_exists array_keys array_map array_merge array_merge_recursive array_multisort array_pad array_pop array_product array_push array_rand array_reduce array_reverse array_search array_shift array_slice array_splice array_sum array_udiff array_udiff_assoc array_udiff_uassoc array_uintersect array_uintersect_assoc array_uintersect_uassoc array_unique array_unshift array_values array_walk array_walk_recursive " +
			
			"atan atan2 atanh " +
			"base64_decode base64_encode base_convert basename " +
			"bcadd bccomp bcdiv bcmod bcmul bindec bindtextdomain bzclose bzcompress bzdecompress bzerrno bzerror bzerrstr bzflush bzopen bzread bzwrite " +
			"ceil chdir checkdate checkdnsrr chgrp chmod chop chown chr chroot chunk_split class_exists closedir closelog copy cos cosh count count_chars " +
			"date decbin dechex decoct deg2rad delete ebcdic2ascii echo empty end ereg ereg_replace eregi eregi_replace error_log error_reporting escapeshellarg escapeshellcmd eval exec exit exp explode extension_loaded " +
			"feof fflush fgetc fgetcsv fgets fgetss file_exists file_get_contents file_put_contents fileatime filectime filegroup fileinode filemtime fileowner fileperms filesize filetype floatval flock floor flush fmod fnmatch fopen fpassthru fprintf fputcsv fputs fread fscanf fseek fsockopen fstat ftell ftok " +
			"getallheaders getcwd getdate getenv gethostbyaddr gethostbyname gethostbynamel getimagesize getlastmod getmxrr getmygid getmyinode getmypid getmyuid getopt getprotobyname getprotobynumber getrandmax getrusage getservbyname getservbyport gettext gettimeofday gettype glob gmdate gmmktime " +
			"ini_alter ini_get ini_get_all ini_restore ini_set interface_exists intval ip2long " +
			"is_a is_array is_bool is_callable is_dir is_double is_executable is_file is_finite is_float is_infinite is_int is_integer is_link is_long is_nan is_null is_numeric is_object is_readable is_real is_resource is_scalar is_soap_fault is_string is_subclass_of is_uploaded_file is_writable is_writeable " +
			"mkdir mktime " +
			"nl2br " +
			"parse_ini_file parse_str parse_url passthru pathinfo print " +
			"readlink realpath rewind rewinddir rmdir round " +
			"str_ireplace str_pad str_repeat str_replace str_rot13 str_shuffle str_split str_word_count strcasecmp strchr strcmp strcoll strcspn strftime strip_tags stripcslashes stripos stripslashes stristr strlen strnatcasecmp strnatcmp strncasecmp strncmp strpbrk strpos strptime strrchr strrev strripos strrpos strspn strstr strtok strtolower strtotime strtoupper strtr strval substr substr_compare";


	/**
	 * Matched case-sensitively, because KEYWORDS is compiled without CASE_INSENSITIVE, unlike
	 * FUNCS and CONSTANTS.
	 */
	public static final String keywords =  
		"abstract and array as break case catch cfunction class clone const continue declare default die do "+
		"else elseif enddeclare endfor endforeach endif endswitch endwhile extends final for foreach function include include_once global goto "+ 
		"if implements interface instanceof namespace new old_function or private protected public return require require_once static switch "+
		"throw try use var while xor ";
	/**
	 * Compiled with CASE_INSENSITIVE, so "__file__" gets the same "constants" label as "__FILE__".
	 */
	public static final String constants = "__FILE__ __LINE__ __METHOD__ __FUNCTION__ __CLASS__";
	private static final Pattern VARIABLES = Pattern.compile("");	
	/**
	 * MULTILINE only changes where ^ and $ match, so it has an effect only if the regex built by
	 * Utils.getKeywords uses those anchors.
	 */
	private static final Pattern KEYWORDS = Pattern.compile( Utils.getKeywords(keywords), Pattern.MULTILINE);	
	/**
	 * CASE_INSENSITIVE lets "STRLEN" or "Strlen" match the entry "strlen", just as PHP itself
	 * treats function names.
	 */
	private static final Pattern FUNCS = Pattern.compile( Utils.getKeywords(funcs), Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);	
	private static final Pattern CONSTANTS = Pattern.compile( Utils.getKeywords(constants), Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);	
	
	/**
	 * Per-instance list: the constructor fills it and getPatterns returns this very object, so a
	 * caller that edits the returned list changes this brush.
	 */
	private ArrayList<PatternCssPair> mPatterns = new ArrayList<PatternCssPair>();
	
	public PHPBrush(){
		mPatterns.add(new PatternCssPair(RegexLib.SINGLELINE_C_COMMENTS, "comments"));
		// Uses RegexLib's DOUBLE_QUOTED_STRING and SINGLE_QUOTED_STRING rather than the MULTILINE_
		// variants the JavaScript brush uses. Both are placed between the single-line and
		// multi-line comment patterns.
		mPatterns.add(new PatternCssPair(RegexLib.DOUBLE_QUOTED_STRING, "string"));
		mPatterns.add(new PatternCssPair(RegexLib.SINGLE_QUOTED_STRING, "string"));
		mPatterns.add(new PatternCssPair(RegexLib.MULTILINE_C_COMMENTS, "comments"));
		//NOTE: order matters
		mPatterns.add(new PatternCssPair(VARIABLES, "keyword"));
		// Word patterns come after every comment and string pattern; among them KEYWORDS sits
		// before FUNCS, which sits before CONSTANTS.
		mPatterns.add(new PatternCssPair(KEYWORDS, "keyword"));
		mPatterns.add(new PatternCssPair(FUNCS, "functions"));
		mPatterns.add(new PatternCssPair(CONSTANTS, "constants"));
	}

	@Override
	public ArrayList<PatternCssPair> getPatterns() {
		// Hands out the shared list built by the constructor, in insertion order.
		return mPatterns;
	}
}
