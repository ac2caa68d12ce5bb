/*
 * Deprecated date helpers; GMT is null, and format and parse throw RuntimeException when called.
 */
package org.garrobex.util;

import java.util.Date;
import java.util.TimeZone;

@Deprecated
public final class DateUtils {
    public static final TimeZone GMT = null;

    public static String format(Date date) { throw new RuntimeException("Stub!"); }

    public static Date parse(String dateValue) { throw new RuntimeException("Stub!"); }
}
