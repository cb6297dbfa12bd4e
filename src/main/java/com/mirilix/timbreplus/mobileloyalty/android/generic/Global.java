/*
 * The one ordering session of the app: the group's restaurants, the chosen one and its menu, the
 * cart, and the bill being confirmed.
 */
package com.mirilix.timbreplus.mobileloyalty.android.generic;

import com.mirilix.timbreplus.mobileloyalty.android.models.MobileGroupRestaurant;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CartItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.MainCategory;
import com.mirilix.timbreplus.mobileloyalty.android.models.transaction.BillSummary;
import com.mirilix.timbreplus.mobileloyalty.android.models.transaction.Order;

import java.util.ArrayList;
import java.util.List;

public class Global {
    private static Global instance;

    public List<MobileGroupRestaurant> mobileGroupRestaurants = new ArrayList<>();
    public MobileGroupRestaurant currentSelectedRestaurant;
    public List<MainCategory> mainCategories = new ArrayList<>();
    public List<CartItem> cartItems;
    public BillSummary billSummary;
    public List<Order> orders;
    public String isTakeAway = "0";

    public static synchronized Global getInstance() {
        if (instance == null) {
            instance = new Global();
        }
        return instance;
    }
}
