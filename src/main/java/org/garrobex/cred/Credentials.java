/*
 * Deprecated marker interface with no members, used as the credentials type in client calls.
 */
package org.garrobex.cred;

@Deprecated
public interface Credentials {
}
