/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be had here): only the members the
 * app calls. LoginManager signs in the account set on it with setAccount, and the Graph "me"
 * request answers with that account's fields. See stubs/README.md.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private final String token;
    final JSONObject account;

    public AccessToken(String token, JSONObject account) {
        this.token = token;
        this.account = account;
    }

    public String getToken() {
        return token;
    }
}
