package com.mivavan.explorer.core.fs.cloud.sugarsync;

import java.io.IOException;

/**
 * Stand-in for the SugarSync sign-in service, which can't be reached from here: it grants no
 * refresh token. Nothing in the app offers SugarSync; BasicAuthenticationActivity still calls it.
 */
public class SugarSyncAPI {
    public static String requestRefreshToken(String username, String password) throws IOException {
        throw new IOException("SugarSync sign-in is not available");
    }
}
