/*
 * Request body of verify_otp: the one-time code sent to contact.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

public class VerifyOTPRequest {
    public String contact;
    public String otp;
    public String device_id;
    public String restaurant_id;
    public String group_id;
}
