/*
 * Holds one cart line: its price, quantity and limits, tax and service charge, discount settings,
 * and the options or course items chosen for it. Cart lines sort by restaurant id.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.entity;

import java.util.List;

public class CartItem implements Comparable<CartItem>{
    public String name;
    public String priceText;
    public String remarks;
    public double price;
    public double quantity = 0;
    public double trayCount;
    public int paymentTypeID;
    public int pluID;
    public int restaurantID;
    public int discountID;
    public int itemID;
    public int salesType;
    public String discountType;
    public double discountAmount;
    public double minQuantity;
    public double maxQuantity;
    public int tax;
    public int serviceCharge;
    public int isSetMeal;
    public String portionSizeName;

    public String restaurantName;

    /**
     * Both lists start null rather than empty.
     */
    public List<OptionItem> optionItems = null;
    public List<CourseItem> courseItems = null;

    public CartItem(){

    }

    @Override
    public int compareTo(CartItem other){
        // Nonzero restaurant ids sort in ascending order and id 0 after them, so lines for
        // restaurants 12, 0, 5, 12 order as 5, 12, 12, 0.
        if((this.restaurantID == 0 && other.restaurantID != 0) || (other.restaurantID != 0 && this.restaurantID > other.restaurantID)) {
            return 1;
        }
        else if(this.restaurantID != other.restaurantID){
            return -1;
        }

        return 0;
    }

}
