package com.mivavan.explorer.core;

/**
 * An error a task reports as a string resource, formatted with up to two entries' display paths.
 */
public class CoreError {
    public final int errorString;
    public final Object[] arguments;

    public CoreError(int errorString, Object... arguments) {
        this.errorString = errorString;
        this.arguments = arguments;
    }
}
