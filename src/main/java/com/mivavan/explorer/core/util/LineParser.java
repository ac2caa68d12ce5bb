/*
 * Cursor-based tokenizer over one line of text. All callers share one instance through
 * getInstance, which replaces the text and rewinds the cursor, so the next call resets any parser
 * obtained earlier. Each next call skips leading spaces and returns text up to a delimiter. It
 * leaves the cursor on the delimiter unless pass is set. LineSplitter is a separate splitter that
 * consumes its own copy of the text.
 */
package com.mivavan.explorer.core.util;

public class LineParser {
	private static LineParser instance = new LineParser();

	public static LineParser getInstance(String str) {
		instance.setText(str);
		return instance;
	}

	private int mCurrentPos;
	private int mLength;

	private String mText;

	public String next() {
		return next(' ', true);
	}

	/**
	 * Returns null once the cursor reaches the last character, so a lone trailing character is
	 * never returned. Example: on "ab cd", next() yields "ab" and moves past the space. With no
	 * delimiter left, the remainder is returned.
	 */
	public String next(char delimiter) {
		if (mCurrentPos >= mLength - 1) {
			return null;
		}
		if (mCurrentPos >= mLength - 1) {
			return null;
		}

		skipSpace();

		int start = mCurrentPos;

		mCurrentPos = mText.indexOf(delimiter, start);
		if (mCurrentPos == -1 || start > mCurrentPos || mCurrentPos > mLength) {
			mCurrentPos = mLength;
			return mText.substring(start);
		}

		return mText.substring(start, mCurrentPos);
	}

	public String next(char c, boolean pass) {
		String s = next(c);
		if (pass) {
			skip(1);
		}

		return s;
	}

	public String next(String delimiter) {
		if (mCurrentPos >= mLength - 1) {
			return null;
		}
		if (mCurrentPos >= mLength - 1) {
			return null;
		}

		skipSpace();

		int start = mCurrentPos;

		mCurrentPos = mText.indexOf(delimiter, start);
		if (mCurrentPos == -1 || start > mCurrentPos || mCurrentPos > mLength) {
			mCurrentPos = mLength;
			return mText.substring(start);
		}

		return mText.substring(start, mCurrentPos);
	}

	public String next(String s, boolean pass) {
		String result = next(s);
		if (pass) {
			skip(s.length());
		}

		return result;
	}

	public String nextToEnd() {
		return mText.substring(mCurrentPos);
	}

	public void setText(String text) {
		mText = text;
		mLength = mText.length();
		mCurrentPos = 0;
	}

	public void skip(int step) {
		mCurrentPos += step;
		if (mCurrentPos >= mLength)
			mCurrentPos = mLength;
	}

	public void skipSpace() {
		while (mCurrentPos < mLength && mText.charAt(mCurrentPos) == ' ')
			mCurrentPos++;
	}

    public static class LineSplitter {
        private String mText;
        public LineSplitter(String text){
            mText = text;
        }

        public boolean isEnd(){
            return mText.length() <= 0;
        }

        /**
         * Drops the delimiter and keeps the rest. "a,,b" yields "a", "", "b", while "a," stops
         * after "a" because isEnd becomes true.
         */
        public String next(char delimiter){
            int pos = mText.indexOf(delimiter);
            String result;
            if (pos == -1 ){
                result = mText;
                mText = "";
            }else{
                result = mText.substring(0, pos);
                mText = mText.substring(pos + 1);
            }

            return result;
        }

    }
}
