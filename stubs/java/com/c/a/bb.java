// Stand-in for the Microsoft Live SDK for Android (Live Connect; not served by any registry), under
// the names the app calls: LiveConnectSession of one signed-in account.
package com.c.a;

public class bb {
    final String account;

    bb(String account) {
        this.account = account;
    }

    /** getRefreshToken: here, the account's name */
    public String b() {
        return account;
    }
}
