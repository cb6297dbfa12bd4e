/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be had here): only the members the
 * app calls. LoginManager signs in the account set on it with setAccount, and the Graph "me"
 * request answers with that account's fields. See stubs/README.md.
 */
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile currentProfile;

    private final String pictureUrl;

    public Profile(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /** The signed-in account's profile, or null when none is signed in. */
    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    /** The account's own picture address; the stand-in has no other sizes. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(pictureUrl);
    }
}
