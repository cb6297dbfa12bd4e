/*
 * Request body of calculate_order: the member and the cart as one order per restaurant.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

import com.mirilix.timbreplus.mobileloyalty.android.models.transaction.Order;

import java.util.List;

public class CalculateOrderRequest {
    public String member_id;
    public String member_name;
    public String is_take_away;
    public String device;
    public List<Order> orders;
}
