/*
 * Plain order line with price, quantity limits and modifiers. set_course_items holds further
 * OrderItem lines, so a set meal forms a nested tree.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.transaction;

import java.util.List;

public class OrderItem {
    public int plu_id;
    public int item_id;
    public double price;
    public double quantity;
    public double tray_count;
    public double minQuantity;
    public double maxQuantity;
    public String name;
    public String remarks;
    public int service_charge;
    public int tax;
    public String portion_size_name;
    public int is_set_meal;
    public List<OrderModifier> modifiers;
    public List<OrderItem> set_course_items;
}
