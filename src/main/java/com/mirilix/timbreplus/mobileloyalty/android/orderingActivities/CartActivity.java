/*
 * Shows the shopping cart held in the app-wide Global singleton, lets the user raise, lower or
 * delete item quantities, and sends the cart to the server for pricing. The activity keeps a
 * reference to the same list that Global holds, so quantity edits and removals made here change
 * the shared cart directly, and each edit is followed by setData so the adapter redraws. Tapping
 * the calculate view builds a CalculateOrderRequest whose orders come from formatOrder, which
 * regroups the cart into one Order per restaurant. confirmOrderCall then posts it and, on a result
 * code of 1, stores the returned BillSummary in Global and opens BillActivity.
 */
package com.mirilix.timbreplus.mobileloyalty.android.orderingActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.adapter.CartAdapter;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Global;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Variables;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CartItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CourseItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.Option;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.OptionItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.transaction.BillSummary;
import com.mirilix.timbreplus.mobileloyalty.android.models.transaction.Order;
import com.mirilix.timbreplus.mobileloyalty.android.models.transaction.OrderItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.transaction.OrderModifier;
import com.mirilix.timbreplus.mobileloyalty.android.rest.RestService;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.CalculateOrderRequest;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cart screen whose rows are backed directly by the shared cart list.
 */
public class CartActivity extends Activity {

    private ListView lv_cart;
    private ImageView iv_back;
    private CartAdapter cartAdapter;
    private TextView tv_calculate;

    /**
     * Set in onCreate to the same list object as Global's cartItems and null before that, so
     * initView must run after the assignment because the adapter receives this field.
     */
    private List<CartItem> cartItems = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        // Only the reference is taken, so every change below is visible to any other code reading
        // Global's cartItems.
        cartItems = Global.getInstance().cartItems;

        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_cart = (ListView) findViewById(R.id.lv_cart);
        cartAdapter = new CartAdapter(this);
        cartAdapter.setData(cartItems);
        lv_cart.setAdapter(cartAdapter);
        // One listener handles all three row icons of the adapter; each callback gets the row
        // position, which indexes cartItems directly, so the adapter rows must stay in the same
        // order as this list.
        cartAdapter.SetOnDelIconClickListener(new CartAdapter.DelIconClickListener() {
            @Override
            public void onIncIconClick(int position) {
                final CartItem item = cartItems.get(position);
                double x = item.quantity;
                // no maximum set: fall back to 10
                if (item.maxQuantity == 0) item.maxQuantity = 10;
                // Example: with maxQuantity 10, a quantity of 9 becomes 10 on the next tap, and a
                // further tap at 10 shows the message and leaves the quantity unchanged.
                if (x >= item.maxQuantity) {
                    Helper.showMessageOK(CartActivity.this, "Reached item's maximum quantity.", null);
                    return;
                }
                // Quantity is a double, so each tap adds exactly 1.0.
                x++;

                cartItems.get(position).quantity = x;
                cartAdapter.setData(cartItems);
                Global.getInstance().cartItems = cartItems;
                cartAdapter.setData(cartItems);
            }

            @Override
            public void onRemoveIconClick(int position) {
                final CartItem item = cartItems.get(position);

                // The removal waits for the Yes button; No or dismissing the dialog leaves the
                // item in the cart.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Removes by object rather than by position, so the item captured
                                // when the dialog opened is the one deleted.
                                cartItems.remove(item);
                                cartAdapter.setData(cartItems);

                                // Closing when the list becomes empty means the screen never stays
                                // open with no rows after a deletion.
                                if (cartItems.size() == 0) finish();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                builder.setMessage("Delete " + item.name + " from cart?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();


                // These lines run as soon as the dialog is shown, before the user answers; a
                // confirmed removal refreshes the adapter again inside the listener.
                Global.getInstance().cartItems = cartItems;
                cartAdapter.setData(cartItems);
            }

            @Override
            public void onDelIconClick(int position) {
                final CartItem item = cartItems.get(position);
                double x = item.quantity;

                // The quantity is decremented only while it is above minQuantity; at or below it,
                // the tap becomes a delete prompt. Example: with minQuantity 1, a quantity of 3
                // becomes 2, while a quantity of 1 opens the dialog.
                if (x > item.minQuantity) {
                    x--;
                    cartItems.get(position).quantity = x;
                    cartAdapter.setData(cartItems);
                } else {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    cartItems.remove(item);
                                    Global.getInstance().cartItems = cartItems;
                                    cartAdapter.setData(cartItems);

                                    if (cartItems.size() == 0) finish();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                    builder.setMessage("Delete " + item.name + " from cart?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();

                }

                // These lines run on both branches; on the dialog branch they run before the
                // answer, so the list is unchanged until Yes is pressed.
                Global.getInstance().cartItems = cartItems;
                cartAdapter.setData(cartItems);
            }
        });

        LinearLayout ll_top = (LinearLayout) findViewById(R.id.ll_top);
        // Forces a white background on the header and the list, whatever colours the layout sets.
        ll_top.setBackground(new ColorDrawable(Color.parseColor("#FFFFFF")));
        lv_cart.setBackground(new ColorDrawable(Color.parseColor("#FFFFFF")));

        tv_calculate = (TextView) findViewById(R.id.tv_calculate);
        tv_calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member fields are read from Variables.USER_PROFILE, so that profile must
                // already be set, or this tap fails with a null reference.
                CalculateOrderRequest request = new CalculateOrderRequest();
                request.member_id = Variables.USER_PROFILE.id;
                request.member_name = Variables.USER_PROFILE.first_name;
                request.is_take_away = Global.getInstance().isTakeAway;
                request.device = "1";
                // formatOrder sorts the shared cart in place before the request is sent.
                request.orders = formatOrder();

                confirmOrderCall(request);
            }
        });
    }

    // Groups the sorted cart items into one order per restaurant
    private List<Order> formatOrder() {
        // Each cart item becomes one OrderItem inside the Order for its restaurant, and the orders
        // are returned in the order their restaurants first appear in the sorted list.
        List<Order> orders = new ArrayList<>();

        // Sorting the shared list in place also reorders this activity's cartItems, because both
        // refer to the same object, so the adapter is given the list again to keep rows and
        // positions in step. The grouping below depends on all items of one restaurant
        // being adjacent after the sort; if another restaurant's items split them, that restaurant
        // gets a second Order.
        Collections.sort(Global.getInstance().cartItems);
        cartAdapter.setData(cartItems);

        // orderCount is the index of the newest Order in orders; it starts at -1 and rises by one
        // each time an Order is appended. Example: sorted restaurant IDs 5, 5, 7 give orders[0]
        // holding two items and orders[1] holding one.
        int tempRestoID = 0, orderCount = -1;
        for (CartItem cartItem : Global.getInstance().cartItems) {
            if (cartItem.restaurantID != tempRestoID) {
                tempRestoID = cartItem.restaurantID;
                Order orderMaster = new Order();
                // Order-level values such as sales type, payment type and discount come from the
                // first item of each restaurant group; later items in the same group do not change
                // them.
                orderMaster.sales_type = cartItem.salesType;
                orderMaster.payment_type_id = cartItem.paymentTypeID;
                orderMaster.restaurant_id = cartItem.restaurantID;
                orderMaster.restaurant_name = cartItem.restaurantName;
                orderMaster.discount_amount = cartItem.discountAmount;
                orderMaster.discount_type = cartItem.discountType;
                orderMaster.discount_id = cartItem.discountID;
                orderMaster.items = new ArrayList<>();

                OrderItem orderItem = new OrderItem();
                orderItem.name = cartItem.name;
                orderItem.plu_id = cartItem.pluID;
                orderItem.item_id = cartItem.itemID;
                orderItem.price = cartItem.price;
                orderItem.quantity = cartItem.quantity;
                orderItem.portion_size_name = cartItem.portionSizeName;
                orderItem.tax = cartItem.tax;
                orderItem.service_charge = cartItem.serviceCharge;
                orderItem.remarks = cartItem.remarks;
                orderItem.tray_count = cartItem.trayCount;
                orderItem.is_set_meal = cartItem.isSetMeal;

                List<OrderModifier> orderModifiers = new ArrayList<>();
                List<OrderItem> orderSetMeals = new ArrayList<>();

                // Each course of a set meal becomes its own OrderItem, priced at the course's
                // pluPrice and carrying the parent's quantity, portion size and tray count. So a
                // set meal with quantity 2 sends each course with quantity 2.
                if (cartItem.courseItems != null && cartItem.courseItems.size() > 0) {
                    for (CourseItem courseItem : cartItem.courseItems) {
                        OrderItem modSetMeal = new OrderItem();
                        modSetMeal.name = courseItem.itemName;
                        modSetMeal.plu_id = courseItem.pluID;
                        modSetMeal.item_id = courseItem.courseID;
                        modSetMeal.price = courseItem.pluPrice;
                        modSetMeal.quantity = cartItem.quantity;
                        modSetMeal.portion_size_name = cartItem.portionSizeName;
                        modSetMeal.tray_count = cartItem.trayCount;
                        // A course's modifiers are always a list, possibly empty, unlike the
                        // parent item's modifiers, which are only set when options were chosen.
                        modSetMeal.modifiers = new ArrayList<>();

                        if (courseItem.selectedCourseOptions != null && courseItem.selectedCourseOptions.size() > 0) {
                            // Every option item of every selected option is flattened into one
                            // modifier list for the course.
                            for (Option option : courseItem.selectedCourseOptions) {
                                for (OptionItem optionItem : option.optionItems) {
                                    OrderModifier orderModifier = new OrderModifier();
                                    orderModifier.modifier_id = optionItem.ID;
                                    orderModifier.name = optionItem.name;
                                    orderModifier.price = optionItem.price;

                                    modSetMeal.modifiers.add(orderModifier);
                                }
                            }
                        }
                        orderSetMeals.add(modSetMeal);
                    }

                    orderItem.set_course_items = orderSetMeals;
                }

                // Top-level option items become modifiers only when there are some; otherwise
                // orderItem.modifiers keeps whatever OrderItem starts with.
                if (cartItem.optionItems != null && cartItem.optionItems.size() > 0) {
                    for (OptionItem optionItem : cartItem.optionItems) {
                        OrderModifier mod = new OrderModifier();
                        mod.modifier_id = optionItem.ID;
                        mod.name = optionItem.name;
                        mod.price = optionItem.price;
                        orderModifiers.add(mod);
                    }
                    orderItem.modifiers = orderModifiers;
                }

                orderMaster.items.add(orderItem);
                orders.add(orderMaster);
                ++orderCount;
            } else {
                OrderItem orderItem = new OrderItem();
                orderItem.name = cartItem.name;
                orderItem.plu_id = cartItem.pluID;
                orderItem.item_id = cartItem.itemID;
                orderItem.price = cartItem.price;
                orderItem.quantity = cartItem.quantity;
                orderItem.portion_size_name = cartItem.portionSizeName;
                orderItem.tax = cartItem.tax;
                orderItem.service_charge = cartItem.serviceCharge;
                orderItem.remarks = cartItem.remarks;
                orderItem.tray_count = cartItem.trayCount;
                orderItem.is_set_meal = cartItem.isSetMeal;

                List<OrderModifier> orderModifiers = new ArrayList<>();
                List<OrderItem> orderSetMeals = new ArrayList<>();

                if (cartItem.courseItems != null && cartItem.courseItems.size() > 0) {
                    for (CourseItem courseItem : cartItem.courseItems) {
                        OrderItem modSetMeal = new OrderItem();
                        modSetMeal.name = courseItem.itemName;
                        modSetMeal.plu_id = courseItem.pluID;
                        modSetMeal.item_id = courseItem.courseID;
                        modSetMeal.price = courseItem.pluPrice;
                        modSetMeal.quantity = cartItem.quantity;
                        modSetMeal.portion_size_name = cartItem.portionSizeName;
                        modSetMeal.tray_count = cartItem.trayCount;
                        modSetMeal.modifiers = new ArrayList<>();

                        if (courseItem.selectedCourseOptions != null && courseItem.selectedCourseOptions.size() > 0) {
                            for (Option option : courseItem.selectedCourseOptions) {
                                for (OptionItem optionItem : option.optionItems) {
                                    OrderModifier orderModifier = new OrderModifier();
                                    orderModifier.modifier_id = optionItem.ID;
                                    orderModifier.name = optionItem.name;
                                    orderModifier.price = optionItem.price;

                                    modSetMeal.modifiers.add(orderModifier);
                                }
                            }
                        }


                        orderSetMeals.add(modSetMeal);
                    }

                    orderItem.set_course_items = orderSetMeals;
                }

                if (cartItem.optionItems != null && cartItem.optionItems.size() > 0) {
                    for (OptionItem optionItem : cartItem.optionItems) {
                        OrderModifier mod = new OrderModifier();
                        mod.modifier_id = optionItem.ID;
                        mod.name = optionItem.name;
                        mod.price = optionItem.price;
                        orderModifiers.add(mod);
                    }
                    orderItem.modifiers = orderModifiers;
                }

                // orderCount still points at the Order created by the first item of this
                // restaurant group.
                orders.get(orderCount).items.add(orderItem);
            }
        }

        return orders;
    }

    private void confirmOrderCall(CalculateOrderRequest request) {
        // The spinner is closed in both callbacks, so every way out of the request removes it.
        Helper.showLoadingSpinner(this, "Please wait...");
        RestService.calculate_order(request, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Helper.closeLoadingSpinner();

                // A non-2xx HTTP status shows a fixed message, and the body is not read.
                if (!response.isSuccessful()) {
                    Helper.showMessageOK(CartActivity.this, "Unable to calculate order.", null);
                    Helper.closeLoadingSpinner();
                    return;
                }

                // A successful response carries an integer code; only 1 leads to the bill screen,
                // and any other value shows the server's message.
                JsonObject result = response.body();
                int code = result.get("code").getAsInt();
                if (code == 1) {
                    // The whole result object is parsed into the bill, which is passed on through
                    // Global rather than as an Intent extra.
                    Global.getInstance().billSummary = new BillSummary(result);

                    Intent intent = new Intent(CartActivity.this, BillActivity.class);
                    startActivity(intent);
                }else {
                    // A JSON null message becomes an empty string, so the dialog still appears,
                    // just without text.
                    String message = result.get("message").isJsonNull() ? "" : result.get("message").getAsString();
                    Helper.showMessageOK(CartActivity.this, message, null);
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Helper.closeLoadingSpinner();
                // Network and conversion failures land here and show the same text as a non-2xx
                // response.
                Helper.showMessageOK(CartActivity.this, "Unable to calculate order.", null);
            }
        });

    }
}
