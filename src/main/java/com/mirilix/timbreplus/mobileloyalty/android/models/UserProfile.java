/*
 * Holds the member's profile, built either empty or from a JSON object. Most keys are optional and
 * keep their empty-text defaults when absent, but first_name, last_name and email must be present.
 * After parsing, a current Facebook profile, if one exists, replaces the photo.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models;

import com.facebook.Profile;
import com.google.gson.JsonObject;

public class UserProfile {
    /**
     * Every text field starts as empty text, and credit and points start as "0.00", so a key left
     * out of the JSON never leaves a field null.
     */
    public String api_token = "";
    public String refresh_token = "";
    public String id = "";
    public String name = "";
    public String title = "";
    public String first_name = "";
    public String last_name = "";
    public String gender = "";
    public String dob = "";
    public String contact = "";
    public String email = "";
    public String fb_id = "";
    public String fb_photo = "";
    public String fb_other_id = "";
    public String fb_access_token = "";
    public String member_referral = "";
    public String consent_email = "";
    public String consent_sms = "";
    public String consent_result = "";
    public String credit = "0.00";
    public String points = "0.00";
    public String qr_code = "";

    public UserProfile(){

    }

    public UserProfile(JsonObject object){

        // A key that is present with a JSON null value throws from getAsString. This constructor
        // does not catch that, so the exception reaches the caller.
        if(object.has("api_token")) {
            api_token = object.get("api_token").getAsString();
        }

        if(object.has("refresh_token")) {
            refresh_token = object.get("refresh_token").getAsString();
        }

        if(object.has("title")) {
            title = object.get("title").getAsString();
        }

        if(object.has("id")) {
            id = object.get("id").getAsString();
        }

        if(object.has("name")) {
            name = object.get("name").getAsString();
        }

        if(object.has("gender")) {
            gender = object.get("gender").getAsString();
        }

        // The third_party_id key fills fb_other_id, not a field named after the key.
        if(object.has("third_party_id")) {
            fb_other_id = object.get("third_party_id").getAsString();
        }

        if(object.has("fb_id")) {
            fb_id = object.get("fb_id").getAsString();
        }

        if(object.has("contact")) {
            contact = object.get("contact").getAsString();
        }

        if(object.has("dob")) {
            dob = object.get("dob").getAsString();
        }

        // fb_photo is the only optional key that is also checked for a JSON null.
        if(object.has("fb_photo") && !object.get("fb_photo").isJsonNull()) {
            fb_photo = object.get("fb_photo").getAsString();
        }

        // These three keys are read without a has check. If any is missing, get returns null and a
        // NullPointerException reaches the caller.
        first_name = object.get("first_name").getAsString();
        last_name = object.get("last_name").getAsString();
        email = object.get("email").getAsString();

        // When a Facebook profile is current, its 88 by 88 picture URI replaces any fb_photo taken
        // from the JSON.
        if(Profile.getCurrentProfile() != null){
            fb_photo = Profile.getCurrentProfile().getProfilePictureUri(88, 88).toString();
        }

        // get fb_id
        if(fb_id == null || fb_id.isEmpty()) {
            fb_id = id;
        }


    }
}
