/*
 * Plain order payload: the restaurant, the discount, the payment type and the item lines;
 * sales_type defaults to 0.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.transaction;

import java.util.List;

public class Order {
    public int restaurant_id;
    public String restaurant_name;
    public int discount_id;
    public double discount_amount;
    public String discount_type;
    public int payment_type_id;
    public List<OrderItem> items;

    public int sales_type = 0;
}
