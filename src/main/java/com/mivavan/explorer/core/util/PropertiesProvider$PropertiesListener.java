package com.mivavan.explorer.core.util;

/**
 * Called by addProperties after each row is appended.
 */
public interface PropertiesProvider$PropertiesListener {
    void onChanged();
}
