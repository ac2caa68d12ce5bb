/*
 * Declares the two explorer modes, NORMAL and MULTI, as a nested enum.
 */
package com.mivavan.explorer;

public interface ExplorerConst {

    enum ExplorerMode {
    	NORMAL,
    	MULTI,
    }
}
