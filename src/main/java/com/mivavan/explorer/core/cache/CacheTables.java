package com.mivavan.explorer.core.cache;

/**
 * Holder for the table definitions in the CacheTables$ classes. It has no members of its own.
 */
public class CacheTables {
}
