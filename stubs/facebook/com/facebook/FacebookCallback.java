/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be had here): only the members the
 * app calls. LoginManager signs in the account set on it with setAccount, and the Graph "me"
 * request answers with that account's fields. See stubs/README.md.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
