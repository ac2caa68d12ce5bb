/*
 * Holds one static Sardine client that DavFileEntry instances use unless another is assigned.
 */
package com.mivavan.explorer.core.fs.remote.dav;

class DavAPI {
	
	static Sardine SARDINE = new Sardine("USERNAME_PLACEHOLDER",
			"PASSWORD_PLACEHOLDER");
}
