package com.mivavan.explorer.core.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {
	// Reads the text content of the current element, or returns an empty string if it has none.
	public static String readText(XmlPullParser parser) 
			throws IOException, XmlPullParserException {
		String result = "";
		int next = parser.next();
		if (next == XmlPullParser.TEXT) {
			String text = parser.getText();
			result =text;
			parser.nextTag();
		}
		return result;
	}
	
	// Skips tags the parser isn't interested in. Uses depth to handle nested tags. i.e.,
	// if the next tag after a START_TAG isn't a matching END_TAG, it keeps going until it
	// finds the matching END_TAG (as indicated by the value of "depth" being 0).
	public static void skip(XmlPullParser parser) 
			throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
