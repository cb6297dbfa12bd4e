/*
 * Request body of get_notification: the member whose notifications are listed.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

public class NotificationRequest {
    public String member_id;
    public String group_id;
}
