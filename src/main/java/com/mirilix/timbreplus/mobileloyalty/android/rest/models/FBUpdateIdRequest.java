/*
 * Request body of fb_update_id: links a Facebook account to a member.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

public class FBUpdateIdRequest {
    public String group_id;
    public String member_id;
    public String fb_id;
    public String fb_other_id;
    public String fb_photo;
    public String fb_access_token;
}
