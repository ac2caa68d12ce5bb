/*
 * Callback that takes one value and answers it with a boolean.
 */
package com.mivavan.explorer.core.util;

public interface Consumable<T> {
	boolean consume(T obj);
}
