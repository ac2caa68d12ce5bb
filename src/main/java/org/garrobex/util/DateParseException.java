/*
 * Deprecated checked exception with no members of its own.
 */
package org.garrobex.util;

@Deprecated
public class DateParseException extends Exception {
}
