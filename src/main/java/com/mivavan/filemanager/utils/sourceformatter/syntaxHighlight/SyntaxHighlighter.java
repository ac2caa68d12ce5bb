/*
 * Turns source text into a complete HTML page that lays line numbers beside highlighted code.
 * format resolves a brush from the extension or type, and getHtml normalizes the text before
 * running the brush's patterns over it. findMatches collects, sorts and prunes the matches, and
 * getMatchesHtml wraps matched and plain text in code elements. getCodeLinesHtml then places each
 * line in an alternating div. The page links a theme stylesheet from the app's assets.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight;

import android.content.Context;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes.HighLightBrush;
import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes.HighLightBrushFactory;

import java.util.ArrayList;
import java.util.Collections;

public class SyntaxHighlighter {
    private static final String SPACE = "&nbsp;";

    private ArrayList<Match> findMatches(ArrayList<PatternCssPair> patternList, String code) {
        ArrayList<Match> matches = new ArrayList<Match>();
        for (PatternCssPair pattern : patternList) {
            matches.addAll(Utils.getMatches(code, pattern));
        }
        // The sort is required: removeNestedMatches assumes ascending start order and stops
        // scanning once a match starts past the current one's end.
        Collections.sort(matches, new Match.MatchComparator());
        return removeNestedMatches(matches);
    }

    /**
     * Returns a copy in which discarded matches are replaced with null rather than removed, so the
     * indices stay valid during the scan; getMatchesHtml skips the nulls. For example, with (index
     * 0, length 10) and (3, 2), the second starts inside the first and is nulled. With (0, 2) and
     * (0, 5), the shorter match at i is nulled.
     */
    private ArrayList<Match> removeNestedMatches(ArrayList<Match> original) {
        ArrayList<Match> matches = new ArrayList<Match>();
        matches.addAll(original);
        for (int i = 0; i < matches.size(); i++) {
            if (matches.get(i) == null) {
                continue;
            }
            Match match = matches.get(i);

            int matchEndPos = match.index + match.length;
            for (int j = i + 1; j < matches.size() && match != null; j++) {
                Match nextMatch = matches.get(j);
                if (nextMatch == null) {
                    continue;
                }
                // Since the list is sorted, no later match can begin inside the current span
                // either.
                if (nextMatch.index > matchEndPos) {
                    break;
                } else if (nextMatch.index == match.index && nextMatch.length > match.length) {

                    matches.set(i, null);

                } else if (nextMatch.index >= match.index && nextMatch.index < matchEndPos) {
                    matches.set(j, null);
                }

            }
        }
        return matches;
    }

    private String getLineHtml(int lineNumber, String code) {
        StringBuilder html = new StringBuilder();
        html.append("<div class=\"line alt");
        html.append((lineNumber % 2 == 0) ? 1 : 2);
        html.append("\">");
        html.append(code);
        html.append("</div>");
        return html.toString();
    }

    /**
     * Emits one gutter entry per line of the normalized code, numbered from 1; splitLines keeps
     * trailing empty lines, so they are counted too.
     */
    private String getLineNumbersHtml(String code) {
        StringBuilder html = new StringBuilder();
        int numOfLine = Utils.splitLines(code).length;
        for (int lineNumber = 1; lineNumber <= numOfLine; lineNumber++) {
            html.append(getLineHtml(lineNumber, "" + lineNumber));
        }
        return html.toString();
    }

    /**
     * Takes the already highlighted HTML, splits it on newlines and wraps each line in a numbered
     * div via getLineHtml.
     */
    private String getCodeLinesHtml(String code) {
        String html = Utils.trim(code);
        String[] lines = Utils.splitLines(html);
        StringBuilder result = new StringBuilder();
        int lineNumber = 0;
        for (String line : lines) {
            lineNumber++;
            int index = 0;
            int length = line.length();
            String spaces = null;
            for (int idx = 0; idx < length; idx++) {
                if (line.startsWith(SPACE)) {
                    idx += SPACE.length();
                } else if (line.startsWith(" ")) {
                    idx += " ".length();
                } else {
                    index = idx;
                    break;
                }
            }
            if (index > 0) {
                spaces = line.substring(0, index);
                line = line.substring(index);
            }
            String line1 = Utils.trim(line);
            // A line that is empty after trimming gets a single &nbsp;, so its div is not empty.
            result.append(getLineHtml(lineNumber, ("" + (spaces != null ? ("<code class=\"spaces\">" + spaces + "</code>") : "")) + (line1.length() == 0 ? SPACE : line1)));
        }

        return result.toString();
    }

    /**
     * Walks the matches in order and emits the plain text between the previous match's end and the
     * next match's start as class "plain", followed by the match itself with its CSS class. For
     * example, for "int x" with a match "int" at 0, the empty leading gap comes back unchanged,
     * "int" is wrapped, and then " x" is wrapped as plain. This relies on the non-null matches
     * being sorted and non-overlapping; otherwise substring(pos, match.index) would receive an end
     * before its start.
     */
    private String getMatchesHtml(String code, ArrayList<Match> matches) {
        int pos = 0;
        StringBuilder result = new StringBuilder();
        for (Match match : matches) {
            // Zero-length matches carry no text, and a pattern such as one built on \s* can
            // produce them.
            if (match == null || match.length == 0) {
                continue;
            }
            result.append(Utils.wrapLinesWithCode(code.substring(pos, match.index), "plain"));

            result.append(Utils.wrapLinesWithCode(match.value, match.css));
            pos = match.index + match.length;
        }
        // Emits whatever follows the last kept match, or the whole text if there were no matches.
        result.append(Utils.wrapLinesWithCode(code.substring(pos), "plain"));
        return result.toString();
    }

    private String getHtml(Context context, String code, ArrayList<PatternCssPair> patterns) {
        // The steps run in this order: strip the blank first and last lines, turn \r into spaces,
        // expand tabs to 4-column stops, then remove the common indentation, which is therefore
        // measured in spaces.
        String normalized = Utils.unIndent(Utils.processSmartTabs(Utils.trimFirstAndLastLines(code).replaceAll("\r", " "), 4));
        // Match offsets index into normalized, so the same string must be passed to
        // getMatchesHtml.
        ArrayList<Match> matches = findMatches(patterns, normalized);
        String html = getMatchesHtml(normalized, matches);
        html = getCodeLinesHtml(html);
        // The theme is fixed, so the page always links the asset ShThemeEclipse.css.
        String theme = "Eclipse";
        return "<html>\n"
                + "<head>\n"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
                + "<link type=\"text/css\" rel=\"Stylesheet\" href=\"file:///android_asset/ShTheme" + theme + ".css\"/>" + "\n"
                + "</head>\n"
                + "<body>\n"
                + "<div class=\"syntaxhighlighter\">\n"
                + "<table border=\"0\" cellpadding=\"0\">\n"
                + "<tbody>\n"
                + "<tr>\n"
                + "<td class=\"gutter\">\n"
                + getLineNumbersHtml(normalized)
                + "</td>\n"
                + "<td class=\"code\">\n"
                + "<div class=\"container\">\n" + html + "</div>\n"
                + "</td>\n"
                + "</tr>\n"
                + "</tbody>\n"
                + "</table>\n"
                + "</div>\n"
                + "</body>\n"
                + "</html>";
    }


    /**
     * Maps the extension to a brush code through HighLightBrushFactory and then delegates to the
     * type-based overload.
     */
    public String format(Context context, String code, String fileExtension) {
        return format(context, code, HighLightBrushFactory.getCode(fileExtension));
    }

    public String format(Context context, String code, HighLightBrush.CODE type) {
        // Whitespace-only input yields an empty string; a null code throws a NullPointerException
        // here.
        if (code.trim().length() == 0) {
            return "";
        } else {
            HighLightBrush brush = HighLightBrushFactory.getBrush(type);
            // "ERROR" is returned when the factory yields no brush for the type.
            String fc = "ERROR";
            if (brush != null) {
                fc = getHtml(context, code, brush.getPatterns());
            }
            return fc;
        }
    }

}
