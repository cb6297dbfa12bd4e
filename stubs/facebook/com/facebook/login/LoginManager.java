/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be had here): only the members the
 * app calls. LoginManager signs in the account set on it with setAccount, and the Graph "me"
 * request answers with that account's fields. See stubs/README.md.
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private JSONObject account;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The Facebook account that the next login signs in, as the Graph fields it answers with
     * (id, first_name, last_name, email, picture.data.url, ...); null makes logins cancel.
     */
    public void setAccount(JSONObject account) {
        this.account = account;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Signs the set account in, or cancels with none set; the callback hears it on the main thread. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final JSONObject signedIn = account;
        final FacebookCallback<LoginResult> listener = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn == null) {
                    listener.onCancel();
                } else {
                    Profile.setCurrentProfile(new Profile(signedIn.optJSONObject("picture").optJSONObject("data").optString("url")));
                    listener.onSuccess(new LoginResult(new AccessToken("token-" + signedIn.optString("id"), signedIn)));
                }
            }
        });
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
