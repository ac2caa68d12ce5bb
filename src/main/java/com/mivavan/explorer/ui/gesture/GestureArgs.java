package com.mivavan.explorer.ui.gesture;

/**
 * What a gesture carries from its source to its target.
 */
public interface GestureArgs {
}
