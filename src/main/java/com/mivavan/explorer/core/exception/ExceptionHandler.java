/*
 * Single-method contract that takes any Throwable and returns a boolean result.
 */
package com.mivavan.explorer.core.exception;

public interface ExceptionHandler {
	public boolean handle(Throwable e);

}
