/*
 * Request body of get_all_data: the restaurant whose menu is fetched.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

public class PullAllDataRequest {
    public String restaurantID;
    public String product;
    public String checksum;
}
