/*
 * Drives the ordering flow under Robolectric. A member signs in and goes from Home through the
 * venue list into one venue's menu, then adds plain and set-meal items, edits the cart and
 * confirms the bill, which should show up in the transaction history. Each tap is followed by
 * idling the main looper, or by advancing its clock, so posted work and animations finish before
 * anything is asserted. The category drop-down and the item dialogs are read back as the latest
 * popup or dialog Robolectric recorded, so each helper must run right after the step that opens
 * them. One test fills Global's cartItems directly instead of using the menu.
 */
package com.mirilix.timbreplus.mobileloyalty.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mirilix.timbreplus.mobileloyalty.android.generic.Global;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.AllCategory;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CartItem;
import com.mirilix.timbreplus.mobileloyalty.android.orderingActivities.BillActivity;
import com.mirilix.timbreplus.mobileloyalty.android.orderingActivities.CartActivity;
import com.mirilix.timbreplus.mobileloyalty.android.orderingActivities.ItemOrderingActivity;
import com.mirilix.timbreplus.mobileloyalty.android.orderingActivities.VenueSelectionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

public class OrderingTest extends AppTest {

    /** Lets time pass with the screen drawn, so that animations run, until condition holds. */
    private static void waitDrawn(Activity activity, String what, BooleanSupplier condition) {
        // The bitmap is sized from the decor view as it is now. Bitmap.createBitmap throws on a
        // zero width or height, so the activity must already be laid out.
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Each poll advances the looper clock by 50 ms and then draws the screen, so animations
        // driven by drawing move forward before the condition is checked again.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** From Home through the venue list into the menu of Harbour Kitchen. */
    private ItemOrderingActivity menuOfHarbourKitchen() {
        signIn("1001");
        HomeActivity home = start(HomeActivity.class, null);
        click(home, R.id.btn_order);
        VenueSelectionActivity venues = start(VenueSelectionActivity.class, waitForStart(home, VenueSelectionActivity.class));
        ListView list = venues.findViewById(R.id.lv_restaurant);
        // The venues are expected in this order, so rows 0, 1 and 2 are Garden Grill, Harbour
        // Kitchen and Noodle Bar.
        assertEquals("Garden Grill Harbour Kitchen Noodle Bar", text(list.getChildAt(0), R.id.tv_restaurant) + " "
                + text(list.getChildAt(1), R.id.tv_restaurant) + " " + text(list.getChildAt(2), R.id.tv_restaurant));
        // Tapping Noodle Bar must start no activity. Only the tap on Harbour Kitchen, row 1, opens
        // a menu.
        list.getChildAt(2).performClick();
        assertNull(shadowOf(venues).peekNextStartedActivity());
        list.getChildAt(1).performClick();
        ItemOrderingActivity menu = start(ItemOrderingActivity.class, waitForStart(venues, ItemOrderingActivity.class));
        // The clock is advanced before the title is read, and the menu opens on "Rice" without any
        // pick.
        settle();
        assertEquals("Rice", text(menu.getWindow().getDecorView(), R.id.tv_title));
        return menu;
    }

    /** Lets the screen settle, as it has by the time a person taps. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Picks category from the drop-down that the menu opens by itself. */
    private static void pickCategory(ItemOrderingActivity menu, String name) {
        // Takes the newest popup window the application recorded, so this must run while the
        // menu's own drop-down is the latest one shown.
        PopupWindow dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dropDown.isShowing());
        ListView categories = dropDown.getContentView().findViewById(R.id.listview);
        // There is no break: a name that appears twice is tapped twice. If no row matches, nothing
        // is tapped, and the next assertion fails because the drop-down is still showing.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (name.equals(((AllCategory) categories.getAdapter().getItem(i)).name)) {
                tapRow(categories, i);
            }
        }
        // Picking a row is expected to close the drop-down and change the menu title to that
        // category.
        assertFalse(dropDown.isShowing());
        assertEquals(name, text(menu.getWindow().getDecorView(), R.id.tv_title));
        settle();
    }

    private static void tapItem(ItemOrderingActivity menu, int row) {
        ((ListView) menu.findViewById(R.id.lv_item)).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(ListView list, int row) {
        // Passes a freshly built row view rather than an on-screen child, so rows that are not
        // laid out can still be tapped. The id passed is the same as the position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the course or option spinner with id in dialog. */
    private static ListView spinner(Dialog dialog, int id) {
        // Assumes the view with this id is a group whose second child is the list. The ids used in
        // these tests are 100 and 101.
        return (ListView) ((ViewGroup) dialog.findViewById(id)).getChildAt(1);
    }

    private static boolean ticked(ListView list, int row) {
        // Builds a new row view from the adapter and reads the selected state of its tick image,
        // not the state of a row on screen.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.iv_tick).isSelected();
    }

    @Test
    public void wholeOrderFromVenueToConfirmedBill() {
        ItemOrderingActivity menu = menuOfHarbourKitchen();
        pickCategory(menu, "Rice");
        // Two taps on the same plain Rice item should make the badge read 2.
        tapItem(menu, 0);
        tapItem(menu, 0);
        waitDrawn(menu, "the badge", () -> "2".equals(text(menu.getWindow().getDecorView(), R.id.tv_item_count)));

        // Row 1 is a set meal, so the tap opens a dialog instead of adding to the cart.
        tapItem(menu, 1);
        Dialog setMeal = ShadowDialog.getLatestDialog();
        // Tapping the first course row opens a second dialog for its options. Option row 1 is
        // picked there and added.
        tapRow(spinner(setMeal, 100), 0);
        Dialog sauce = ShadowDialog.getLatestDialog();
        tapRow(spinner(sauce, 101), 1);
        sauce.findViewById(R.id.bt_add_to_order).performClick();
        // Opening the same course again must show the earlier option still ticked. Closing that
        // dialog keeps the pick.
        tapRow(spinner(setMeal, 100), 0);
        Dialog sauceAgain = ShadowDialog.getLatestDialog();
        assertTrue(ticked(spinner(sauceAgain, 101), 1));
        sauceAgain.findViewById(R.id.iv_close).performClick();
        setMeal.findViewById(R.id.bt_add_to_order).performClick();
        assertFalse(setMeal.isShowing());
        // The set meal adds one line to the two plain items, so the badge goes from 2 to 3.
        waitDrawn(menu, "the badge", () -> "3".equals(text(menu.getWindow().getDecorView(), R.id.tv_item_count)));

        click(menu, R.id.rl_cart);
        CartActivity cart = start(CartActivity.class, waitForStart(menu, CartActivity.class));
        ListView lines = cart.findViewById(R.id.lv_cart);
        // The set-meal line lists its courses and option with the option's surcharge, and is
        // priced at $9.50.
        assertEquals("Set Lunch - Regular\n - Fish Fillet\n   - Black pepper(+$0.50)\n - Iced Tea $9.50",
                text(lines.getChildAt(1), R.id.tv_name) + " " + text(lines.getChildAt(1), R.id.tv_price));
        lines.getChildAt(0).findViewById(R.id.iv_increase).performClick();
        settle();
        assertEquals("3 $18.00", text(lines.getChildAt(0), R.id.tv_qty) + " " + text(lines.getChildAt(0), R.id.tv_price));
        lines.getChildAt(0).findViewById(R.id.iv_decrease).performClick();
        settle();
        assertEquals("2 $12.00", text(lines.getChildAt(0), R.id.tv_qty) + " " + text(lines.getChildAt(0), R.id.tv_price));

        click(cart, R.id.tv_calculate);
        BillActivity bill = start(BillActivity.class, waitForStart(cart, BillActivity.class));
        // Subtotal 21.50 is the two lines, 12.00 + 9.50. The bill total 22.77 is the total 25.30
        // less the discount 2.53.
        assertEquals("21.50 1.65 25.30 2.53 22.77", text(bill.getWindow().getDecorView(), R.id.tv_subtotal_amount) + " "
                + text(bill.getWindow().getDecorView(), R.id.tv_gst_amount) + " " + text(bill.getWindow().getDecorView(), R.id.tv_total_amount) + " "
                + text(bill.getWindow().getDecorView(), R.id.tv_discount_amount) + " " + text(bill.getWindow().getDecorView(), R.id.tv_bill_total_amount));
        ListView trays = bill.findViewById(R.id.lv_bill_trays);
        assertEquals("Harbour Kitchen 3", text(trays.getChildAt(0), R.id.tv_restaurant_name) + " " + text(trays.getChildAt(0), R.id.tv_tray_count));
        assertEquals(2, ((ListView) bill.findViewById(R.id.lv_bill_items)).getChildCount());

        click(bill, R.id.tv_confirm);
        // 22.77 spent leaves 77.23, so the balance before the order was 100.00.
        waitForMessage("You have spend 22.77\n\nYour current balance is 77.23");
        clickOk();
        HomeActivity home = start(HomeActivity.class, waitForStart(bill, HomeActivity.class));
        // Confirming the bill clears the cart back to null.
        assertNull(Global.getInstance().cartItems);
        waitFor("the new balance", () -> "$ 77.23".equals(text(home.getWindow().getDecorView(), R.id.txt_value)));

        click(home, R.id.btn_transactions);
        RecyclerView history = (RecyclerView) ((ViewGroup) home.findViewById(R.id.home_fragment_container)).getChildAt(0);
        // The list starts with a totals row, as PastTransactionTest shows. It holds four items
        // once the new order has joined the two earlier transactions.
        waitFor("the order among past transactions", () -> history.getAdapter() != null && history.getAdapter().getItemCount() == 4);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list scrolls to it and settles first.
        history.scrollToPosition(3);
        settle();
        View order = history.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Harbour Kitchen $22.77", text(order, R.id.txt_shop_name) + " " + text(order, R.id.txt_amount));
    }

    @Test
    public void samePlainItemMergesIntoOneLineUpToItsMaximum() {
        ItemOrderingActivity menu = menuOfHarbourKitchen();
        pickCategory(menu, "Drinks");
        tapItem(menu, 0);
        tapItem(menu, 0);
        tapItem(menu, 0);
        // The third tap goes over the item's maximum of 2. The first two taps merge into a single
        // line of quantity 2.
        waitForMessage("Reach item's maximum quantity.");
        assertEquals(1, Global.getInstance().cartItems.size());
        assertEquals(2.0, Global.getInstance().cartItems.get(0).quantity, 0);

        clickOk();
        click(menu, R.id.rl_cart);
        CartActivity cart = start(CartActivity.class, waitForStart(menu, CartActivity.class));
        ((ListView) cart.findViewById(R.id.lv_cart)).getChildAt(0).findViewById(R.id.iv_delete).performClick();
        waitForMessage("Delete Iced Lemon Tea from cart?");
        clickOk();
        assertTrue(Global.getInstance().cartItems.isEmpty());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void setMealWithARequiredCourseUnpickedStaysOpen() {
        ItemOrderingActivity menu = menuOfHarbourKitchen();
        // The menu is still on its first category, Rice, so row 1 is the set meal.
        tapItem(menu, 1);
        Dialog setMeal = ShadowDialog.getLatestDialog();
        // After tapping row 2, row 0 is still the ticked one. Tapping row 0 then leaves the Drink
        // course with no pick.
        tapRow(spinner(setMeal, 101), 2);
        assertTrue(ticked(spinner(setMeal, 101), 0));
        tapRow(spinner(setMeal, 101), 0);
        setMeal.findViewById(R.id.bt_add_to_order).performClick();
        // Adding is refused with a toast, the dialog stays open and the cart is never created.
        assertEquals("Please select Drink", ShadowToast.getTextOfLatestToast());
        assertTrue(setMeal.isShowing());
        assertNull(Global.getInstance().cartItems);
    }

    /**
     * Builds a cart line with quantity 1 and maximum 5, tax and tray count set to 1, and the
     * service charge flag given.
     */
    private static CartItem line(int restaurantId, String restaurant, int pluId, String name, double price, int serviceCharge) {
        CartItem item = new CartItem();
        item.restaurantID = restaurantId;
        item.restaurantName = restaurant;
        item.pluID = pluId;
        item.name = name;
        item.price = price;
        item.quantity = 1;
        item.maxQuantity = 5;
        item.tax = 1;
        item.serviceCharge = serviceCharge;
        item.trayCount = 1;
        return item;
    }

    @Test
    public void checkoutGroupsCartLinesByRestaurant() {
        signIn("1001");
        // Lines from the two restaurants are interleaved, with Harbour Kitchen first and last.
        Global.getInstance().cartItems = new ArrayList<>(Arrays.asList(
                line(591, "Harbour Kitchen", 101, "Chicken Rice", 6.0, 1),
                line(592, "Garden Grill", 501, "Beef Burger", 12.0, 1),
                line(591, "Harbour Kitchen", 102, "Iced Lemon Tea", 3.2, 0)));
        CartActivity cart = start(CartActivity.class, null);
        click(cart, R.id.tv_calculate);
        BillActivity bill = start(BillActivity.class, waitForStart(cart, BillActivity.class));
        ListView trays = bill.findViewById(R.id.lv_bill_trays);
        assertEquals(2, trays.getChildCount());
        assertEquals("Harbour Kitchen 2, Garden Grill 1", text(trays.getChildAt(0), R.id.tv_restaurant_name) + " " + text(trays.getChildAt(0), R.id.tv_tray_count)
                + ", " + text(trays.getChildAt(1), R.id.tv_restaurant_name) + " " + text(trays.getChildAt(1), R.id.tv_tray_count));
        // The three lines add up to 21.20. The expected bill total, 23.55, is 1.05 below a total
        // of 24.60.
        assertEquals("1.05 23.55", text(bill.getWindow().getDecorView(), R.id.tv_discount_amount) + " " + text(bill.getWindow().getDecorView(), R.id.tv_bill_total_amount));

        settle();
        ListView lines = cart.findViewById(R.id.lv_cart);
        // Records the name on cart row 1, then expects that same row to show that name with
        // quantity 2 after its increase button is tapped.
        String tapped = text(lines.getChildAt(1), R.id.tv_name);
        lines.getChildAt(1).findViewById(R.id.iv_increase).performClick();
        settle();
        assertEquals(tapped + " 2", text(lines.getChildAt(1), R.id.tv_name) + " " + text(lines.getChildAt(1), R.id.tv_qty));
    }

    @Test
    public void labelRowShowsNeitherThePriceNorTheTapOfTheItemRowItReuses() {
        ItemOrderingActivity menu = menuOfHarbourKitchen();
        pickCategory(menu, "Cakes");
        ListView items = menu.findViewById(R.id.lv_item);
        // Row 1 of Cakes is a label. Passing the on-screen item row as the view to reuse checks
        // that no price or tap handler carries over from it.
        View label = items.getAdapter().getView(1, items.getChildAt(0), items);
        assertEquals("Ask about today's cakes", text(label, R.id.tv_name) + text(label, R.id.tv_price));
        // performClick returns false only when no click listener is set.
        assertFalse(label.performClick());
    }
}
