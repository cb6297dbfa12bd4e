/*
 * Request body of fb_register: a new member from the sign-up form after a Facebook login.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

public class FBRegisterRequest {
    public String restaurant_id;
    public String group_id;
    public String device_id;
    public String member_referral;
    public String consent_email;
    public String consent_sms;
    public String consent_result;
    public String title;
    public String first_name;
    public String last_name;
    public String gender;
    public String email;
    public String contact;
    public String dob;
    public String fb_id;
    public String fb_other_id;
    public String fb_photo;
    public String fb_access_token;
    public String card_number;
    public String nric;
}
