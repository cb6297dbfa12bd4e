/*
 * Request body of delete_notification: the notification to mark deleted.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

public class DeleteNotificationRequest {
    public String notification_id;
}
