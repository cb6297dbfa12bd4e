/*
 * Request body of register: a new member from the mobile sign-up form.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

public class RegisterRequest {
    public String restaurant_id;
    public String group_id;
    public String device_id;
    public String member_referral;
    public String consent_email;
    public String consent_sms;
    public String consent_result;
    /**
     * Gson, built with defaults in RestService, uses field names as JSON keys, so from here on the
     * keys go out capitalised, unlike the snake_case ones above; renaming a field changes what the
     * back end receives.
     */
    public String Title;
    public String FirstName;
    public String LastName;
    public String Gender;
    public String Email;
    public String Contact;
    public String DOB;
    public String CardNumber;
    public String NRIC;
    public String Referral;
}
