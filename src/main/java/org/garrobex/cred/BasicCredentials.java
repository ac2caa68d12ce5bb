/*
 * Deprecated Credentials type whose only constructor throws RuntimeException, so it cannot be
 * instantiated.
 */
package org.garrobex.cred;

@Deprecated
public class BasicCredentials implements Credentials {
    public BasicCredentials() { throw new RuntimeException("Stub!"); }
}
