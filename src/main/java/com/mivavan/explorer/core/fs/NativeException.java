/*
 * Marker IOException subtype with no fields or message of its own.
 */
package com.mivavan.explorer.core.fs;

import java.io.IOException;

public class NativeException extends IOException {
}
