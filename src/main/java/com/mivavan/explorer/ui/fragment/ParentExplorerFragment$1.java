/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mivavan.explorer.ui.fragment;

class ParentExplorerFragment$1 {
}
