/*
 * Request body of check_contact: the number to look up, and where it signs in.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

public class CheckContactRequest {
    public String contact;
    public String restaurantid;
    public String groupid;
}
