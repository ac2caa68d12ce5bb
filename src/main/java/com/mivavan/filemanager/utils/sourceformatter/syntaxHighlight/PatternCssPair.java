/*
 * Ties one compiled regex to the CSS class that Utils.getMatches stamps on every match it finds.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight;

import java.util.regex.Pattern;

public class PatternCssPair {
    public Pattern pattern;
    public String css;

    public PatternCssPair(Pattern pattern, String css) {
        this.pattern = pattern;
        this.css = css;
    }
}
