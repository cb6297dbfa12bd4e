/*
 * Request body of login: signs a member in with a session from verify_otp or fb_login.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

public class LoginRequest {
    public String group_id;
    public String device_id;
    public String session_token;
    public String member_id;
    public String loyalty_group_id;
}
