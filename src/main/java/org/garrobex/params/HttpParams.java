/*
 * Named-parameter contract with a setter that returns HttpParams and a presence check.
 */
package org.garrobex.params;

public interface HttpParams {
    HttpParams setParameter(String name, Object value);

    boolean isParameterSet(String name);
}
