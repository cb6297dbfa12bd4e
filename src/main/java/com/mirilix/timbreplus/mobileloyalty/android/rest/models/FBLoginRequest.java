/*
 * Request body of fb_login: looks up the member of a Facebook id.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

public class FBLoginRequest {
    public String fb_id;
    public String device_id;
    public String group_id;
    public String loyalty_group_id;
}
