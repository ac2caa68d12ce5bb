/*
 * An abstract SpecialDirectoryEntry subtype that only passes the context up and adds no behavior.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

public abstract class SemiSystemDirectory extends SpecialDirectoryEntry {

    protected SemiSystemDirectory(Context context) {
        super(context);
    }
}
