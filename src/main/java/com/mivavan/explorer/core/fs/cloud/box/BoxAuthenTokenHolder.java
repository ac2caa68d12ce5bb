/*
 * Splits the authentication info taken from a path into a user id and an access token, which the
 * other classes read through the getters.
 */
package com.mivavan.explorer.core.fs.cloud.box;

import com.mivavan.explorer.core.util.PathHelper;

class BoxAuthenTokenHolder {
	private final String mAuthenToken;
	private final String mUserId;

	BoxAuthenTokenHolder(String path) {
		String info = PathHelper.getAuthenInfo(path);

		// The split is at the first colon, so the token may itself contain colons; e.g. info
		// "42:ab:c" gives user id "42" and token "ab:c".
		int eqPos = info.indexOf(':');
		if (eqPos == -1)
			throw new RuntimeException("Invalid path");
		mUserId = info.substring(0, eqPos);
		mAuthenToken = info.substring(eqPos + 1);
	}

	String getAccessToken() {
		return mAuthenToken;
	}

	String getUserId() {
		return mUserId;
	}
}
