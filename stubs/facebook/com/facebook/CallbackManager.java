/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be had here): only the members the
 * app calls. LoginManager signs in the account set on it with setAccount, and the Graph "me"
 * request answers with that account's fields. See stubs/README.md.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** The stand-in's login does not go through another screen, so no result is ever its own. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
