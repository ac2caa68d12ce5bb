/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mivavan.explorer.engine.filesystem.special;

class BookmarkRootEntry$1 {
}
