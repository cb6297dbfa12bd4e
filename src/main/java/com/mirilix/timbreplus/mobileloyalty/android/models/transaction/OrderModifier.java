/*
 * One modifier on an order line, holding its id, name and price.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.transaction;

public class OrderModifier {
    public int modifier_id;
    public String name;
    public double price;
}
