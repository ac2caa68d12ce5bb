/*
 * String helpers for the highlighter. They split and trim lines, expand tabs, strip common
 * indentation, build keyword regexes, collect regex matches into Match objects, and HTML-escape
 * text while wrapping each line in a code element.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    public static String getKeywords(String text) {
        // Turns a space-separated word list into one alternation bounded by word boundaries; for
        // example, " if else  for " becomes \b(?:if|else|for)\b. The words are not regex-escaped.
        return "\\b(?:" + text.replaceAll("^\\s+|\\s+$", "").replaceAll("\\s+", "|") + ")\\b";
    }

    public static String[] splitLines(String block) {
        // A limit of -1 keeps trailing empty strings, so "a\n" splits into ["a", ""] and line
        // counts stay exact.
        return block.split("\n", -1);
    }

    public static String trim(String text) {
        return text.replaceAll("^\\s+|\\s+$", "");
    }

    public static String trimFirstAndLastLines(String text) {
        // Removes leading spaces and newlines at the start and trailing newlines and spaces at the
        // end; only ' ' and '\n' count, not tabs or other whitespace.
        return text.replaceAll("^[ ]*[\n]+|[\n]*[ ]*$", "");
    }

    public static String insertSpace(String line, int pos, int count) {
        // Replaces the single character at pos with count spaces; for example, ("a\tb", 1, 3)
        // gives "a   b".
        return line.substring(0, pos) + genSpace(count) + line.substring(pos + 1, line.length());
    }

    public static String genSpace(int length) {
        String spaces;
        // Lengths 0 to 4 return literals; larger lengths are built in a loop, and negative lengths
        // give "".
        switch (length) {
            case 0:
                spaces = "";
                break;
            case 1:
                spaces = " ";
                break;
            case 2:
                spaces = "  ";
                break;
            case 3:
                spaces = "   ";
                break;
            case 4:
                spaces = "    ";
                break;
            default:
                spaces = "";
                for (int i = 0; i < length; i++) {
                    spaces += " ";
                }
                break;
        }
        return spaces;
    }

    public static String processTabs(String code, int tabSize) {
        // Every tab becomes tabSize spaces regardless of its column, unlike processSmartTabs.
        return code.replace("\t", genSpace(tabSize));
    }

    public static String processSmartTabs(String code, int tabSize) {
        String[] lines = splitLines(code);

        String tab = "\t";

        StringBuilder result = new StringBuilder();

        // for each line
        for (String line : lines) {
            // expand tabs
            while (true) {
                // The search restarts from the line start each time; earlier tabs are already
                // expanded, so pos is the true column.
                int pos = line.indexOf(tab);

                // no more tabs
                if (pos == -1) {
                    break;
                }

                // add spaces

                int spaces = tabSize - pos % tabSize;
                String newLine = line
                        .substring(0, pos)
                        + genSpace(spaces)
                        + line.substring(pos + 1, line.length());
                line = newLine;
            }
            result.append("\n").append(line);
        }
        // Each line is prefixed with "\n" and the first character dropped, so empty input comes
        // back as "".
        return result.substring(1);
    }

    /**
     * This function performs un-indenting.
     *
     * @param code Code to unindent
     * @return Unindented code.
     */
    public static String unIndent(String code) {
        String[] lines = splitLines(code);

        // go through every line to find minimum leading whitespace
        int tabSize = 1000; // max allowed indentation

        Pattern pattern = Pattern.compile("^\\s*");

        for (int i = 0; i < lines.length && tabSize > 0; i++) {
            String line = lines[i];
            // Blank lines are skipped so they do not force the common indentation to zero.
            if (trim(line).length() == 0) {
                continue;
            }

            Matcher matcher = pattern.matcher(line);

            if (matcher.find()) {
                // ^\s* always matches, possibly empty, so this records each non-blank line's
                // leading whitespace length; lines indented 4 and 8 give 4.
                tabSize = Math.min(matcher.group().length(), tabSize);
            } else {
                return code;
            }
        }
        if (tabSize > 0) {
            for (int i = 0; i < lines.length; i++) {
                // blank lines may be shorter than the common indentation
                lines[i] = lines[i].length() < tabSize ? "" : lines[i].substring(tabSize);
            }
        }

        return TextUtils.join("\n", lines);
    }

    /**
     * Records every successive find of the pair's pattern, in text order, with its start offset
     * and the pair's CSS class.
     */
    public static ArrayList<Match> getMatches(String code, PatternCssPair pattern) {
        ArrayList<Match> matches = new ArrayList<Match>();
        Matcher matcher = pattern.pattern.matcher(code);
        while (matcher.find()) {
            matches.add(new Match(matcher.group(), matcher.start(), pattern.css));
        }
        return matches;
    }

    public static String wrapLinesWithCode(String text, String css) {
        if (text == null || text.length() == 0 || text == "\n") {
            // Null or empty text comes back unchanged.
            return text;
        }
        // The text is escaped before wrapping, so markup characters in the source render as text
        // instead of becoming tags.
        text = TextUtils.htmlEncode(text);
        if (css == null) {
            return text;
        }

        // Each line is wrapped separately so that no code element spans a newline, because
        // getCodeLinesHtml later splits on newlines into separate divs.
        String[] lines = splitLines(text);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.length() == 0) {
                continue;
            }
            int index = 0;
            int length = line.length();
            String spaces = "";
            // Skips leading spaces and &nbsp; entities to find the first content column. Because
            // the loop runs to idx == length, an all-space line sets index to its full length and
            // is kept as bare spaces.
            for (int idx = 0; idx <= length; idx++) {
                if (line.startsWith("&nbsp;", idx)) {
                    idx += "&nbsp;".length() - 1;
                } else if (line.startsWith(" ", idx)) {
                    idx += " ".length() - 1;
                } else {
                    index = idx;
                    break;
                }
            }
            if (index > 0) {
                spaces = line.substring(0, index);
                line = line.substring(index);
            }

            if (line.length() == 0) {
                lines[i] = spaces;
            } else {
                // Leading spacing stays outside the element; for example, "  foo" with class kw
                // becomes "  <code class="kw">foo</code>".
                lines[i] = spaces + "<code class=\"" + css + "\">" + line + "</code>";
            }
        }
        return TextUtils.join("\n", lines);
    }
}
