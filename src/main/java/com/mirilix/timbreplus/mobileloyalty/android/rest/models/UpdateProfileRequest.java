/*
 * Request body of update_profile: the member's whole profile as it is to be kept.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

public class UpdateProfileRequest {
    public String group_id;
    public String member_id;
    public String first_name;
    public String last_name;
    public String gender;
    public String dob;
    public String contact;
    public String email;
}
