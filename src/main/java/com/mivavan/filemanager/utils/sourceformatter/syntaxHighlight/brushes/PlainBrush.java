/*
 * Supplies a brush with no highlighting rules: getPatterns builds a new empty list on each call,
 * so nothing a caller adds to it carries over to the next call.
 */
package com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.brushes;

import com.mivavan.filemanager.utils.sourceformatter.syntaxHighlight.PatternCssPair;

import java.util.ArrayList;

public class PlainBrush extends HighLightBrush {

	@Override
	public ArrayList<PatternCssPair> getPatterns() {
		return new ArrayList<PatternCssPair>();
	}

}
