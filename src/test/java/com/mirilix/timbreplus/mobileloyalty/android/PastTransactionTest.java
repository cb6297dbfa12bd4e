/*
 * Signs in member 1001, opens the transactions tab on Home and checks the totals row and the two
 * past transactions. It then taps the Garden Grill payment and checks the receipt dialog's item
 * and payment lines. The list fills only after its adapter is set, so the test polls until three
 * rows exist before reading them.
 */
package com.mirilix.timbreplus.mobileloyalty.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PastTransactionTest extends AppTest {

    @Test
    public void listShowsTotalsAndPaymentShowsItsReceipt() {
        signIn("1001");
        HomeActivity activity = start(HomeActivity.class, null);
        click(activity, R.id.btn_transactions);
        // The transactions list is the first child of the Home fragment container.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.home_fragment_container)).getChildAt(0);
        waitFor("the transactions", () -> list.getAdapter() != null && list.getChildCount() == 3);

        View header = list.getChildAt(0);
        // Row 0 is the totals row: spend $12.40, matching the Garden Grill payment, and top-up
        // $50.00.
        assertEquals("$12.40 $50.00", text(header, R.id.txt_total_spend) + " " + text(header, R.id.txt_total_topup));
        assertEquals("Harbour Kitchen $50.00", text(list.getChildAt(1), R.id.txt_shop_name) + " " + text(list.getChildAt(1), R.id.txt_amount));
        assertEquals("Garden Grill $12.40", text(list.getChildAt(2), R.id.txt_shop_name) + " " + text(list.getChildAt(2), R.id.txt_amount));

        list.getChildAt(2).performClick();
        // Idling lets the tap's dialog be shown before it is read back as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog receipt = ShadowDialog.getLatestDialog();
        assertEquals("Garden Grill $12.40", text(receipt, R.id.txt_shop_name) + " " + text(receipt, R.id.txt_amount));
        ListView items = receipt.findViewById(R.id.lv_receipt_items);
        assertEquals(2, items.getChildCount());
        View line = items.getChildAt(0);
        // The quantity-price text is multiplied out in the total: 2 x $3.20 = $6.40.
        assertEquals("Iced Lemon Tea 2 x $3.20 $6.40", text(line, R.id.txt_item_name) + " " + text(line, R.id.txt_quantity_price) + " " + text(line, R.id.txt_total_price));
        ListView payments = receipt.findViewById(R.id.lv_receipt_payments);
        View payment = payments.getChildAt(0);
        assertEquals("Store Credit $12.40", text(payment, R.id.txt_payment_type) + " " + text(payment, R.id.txt_payment_ammount));
    }

    private static String text(Dialog dialog, int id) {
        // Throws if the id is missing from the dialog or is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
