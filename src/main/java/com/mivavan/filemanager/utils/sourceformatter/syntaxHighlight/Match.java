/*
 * A highlighted span of source text: the matched text, its start offset, its length (taken from
 * the text) and the CSS class to apply. MatchComparator sorts spans by start offset and puts the
 * shorter span first when two start at the same offset.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight;

import java.util.Comparator;

public class Match {
    public String value;
    public int index;
    public int length;
    public String css;

    public Match(String value, int index, String css) {
        this.value = value;
        this.index = index;
        this.length = value.length();
        this.css = css;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public static class MatchComparator implements Comparator<Match> {

        @Override
        public int compare(Match m1, Match m2) {
            if (m1.index < m2.index) {
                return -1;
            } else if (m1.index > m2.index) {
                return 1;
            } else {
                // Putting the shorter match first on a tie lets removeNestedMatches discard it
                // when it meets the longer match at the same start.
                if (m1.length < m2.length) {
                    return -1;
                } else if (m1.length > m2.length) {
                    return 1;
                }
            }
            return 0;
        }

    }
}
