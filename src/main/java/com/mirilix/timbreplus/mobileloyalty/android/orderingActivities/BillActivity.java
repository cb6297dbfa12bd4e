/*
 * Shows the pending bill held in the shared Global state and lets the user confirm it. On creation
 * it fills the total fields and two list views from Global's billSummary and cartItems, so both
 * must be set before this screen starts. Confirming sends billSummary.referenceID through
 * RestService while a loading spinner shows. A response code of 1 opens a success dialog whose OK
 * clears the order state in Global and restarts HomeActivity as a new task. Any other code, an
 * unsuccessful HTTP status or a network failure only shows a message and leaves the bill state in
 * place for another try.
 */
package com.mirilix.timbreplus.mobileloyalty.android.orderingActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.HomeActivity;
import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.adapter.BillItemAdapter;
import com.mirilix.timbreplus.mobileloyalty.android.adapter.BillTrayAdapter;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Global;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.generic.UIUtils;
import com.mirilix.timbreplus.mobileloyalty.android.rest.RestService;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillActivity extends Activity {
    private ImageView iv_back;

    private TextView tv_subtotal_amount;
    private TextView tv_gst_amount;
    private TextView tv_total_amount;
    private TextView tv_discount_amount;
    private TextView tv_bill_total_amount;
    private TextView tv_confirm;

    private ListView lv_trays;
    private BillTrayAdapter billTrayAdapter;

    private ListView lv_items;
    private BillItemAdapter billItemAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);

        initView();
    }

    /**
     * Binds the views and fills them in. Back only finishes this screen and leaves the Global
     * order state untouched.
     */
    private void initView(){
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_subtotal_amount = (TextView)findViewById(R.id.tv_subtotal_amount);
        tv_gst_amount = (TextView)findViewById(R.id.tv_gst_amount);
        tv_total_amount = (TextView)findViewById(R.id.tv_total_amount);
        tv_discount_amount = (TextView)findViewById(R.id.tv_discount_amount);
        tv_bill_total_amount = (TextView)findViewById(R.id.tv_bill_total_amount);
        // The amount strings appear exactly as the server sent them; an empty string means the
        // server returned null.
        tv_subtotal_amount.setText(Global.getInstance().billSummary.subTotal);
        tv_gst_amount.setText(Global.getInstance().billSummary.gstTotal);
        tv_total_amount.setText(Global.getInstance().billSummary.total);
        tv_discount_amount.setText(Global.getInstance().billSummary.discountTotal);
        tv_bill_total_amount.setText(Global.getInstance().billSummary.payable);

        tv_confirm = (TextView)findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmOrder();
            }
        });


        initListViewAdapter();
    }

    /**
     * Each list's height is adjusted from its items after its adapter is attached.
     */
    private void initListViewAdapter(){
        lv_trays = (ListView)findViewById(R.id.lv_bill_trays);
        billTrayAdapter = new BillTrayAdapter(BillActivity.this);
        billTrayAdapter.setData(Global.getInstance().billSummary.trays);
        lv_trays.setAdapter(billTrayAdapter);
        UIUtils.setListViewHeightBasedOnItems(lv_trays);

        lv_items = (ListView)findViewById(R.id.lv_bill_items);
        billItemAdapter = new BillItemAdapter(BillActivity.this);
        // Line items come from cartItems, because BillSummary carries only the totals and trays.
        billItemAdapter.setData(Global.getInstance().cartItems);
        lv_items.setAdapter(billItemAdapter);
        UIUtils.setListViewHeightBasedOnItems(lv_items);
    }

    private void confirmOrder(){
        // Both onResponse and onFailure close the spinner, so every way the request can end hides
        // it.
        Helper.showLoadingSpinner(BillActivity.this, "Please wait...");
        RestService.confirm_order(Global.getInstance().billSummary.referenceID,
                new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Helper.closeLoadingSpinner();

                        if(!response.isSuccessful()){
                            Helper.showMessageOK(BillActivity.this, "Unable to confirm order.", null);
                            Helper.closeLoadingSpinner();
                        }
                        else {
                            // The body must carry a numeric code. A code of 1 means the order was
                            // accepted; any other value comes with a message to show.
                            JsonObject res = response.body();
                            int code = res.get("code").getAsInt();
                            if (code == 1) {
                                // A null amount or balance becomes empty text, so the dialog still
                                // appears with blank figures.
                                String paidAmount = res.get("amount").isJsonNull() ? "" : res.get("amount").getAsString();
                                String currentBalance = res.get("balance").isJsonNull() ? "" : res.get("balance").getAsString();
                                final AlertDialog.Builder builder = new AlertDialog.Builder(BillActivity.this);
                                builder.setTitle("Order Sent Successfuly");
                                builder.setMessage("You have spend " + paidAmount + "\n\n" + "Your current balance is " + currentBalance);
                                // Back and outside touches cannot dismiss the dialog, so OK is the
                                // only way out and the reset below always runs.
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Clearing these before leaving lets the next order start
                                        // from empty. BillActivity reads billSummary on creation,
                                        // so it cannot be shown again until a new bill is set.
                                        Global.getInstance().orders = null;
                                        Global.getInstance().billSummary = null;
                                        Global.getInstance().cartItems = null;
                                        Global.getInstance().isTakeAway = "0";
                                        Intent intent = new Intent(BillActivity.this, HomeActivity.class);
                                        // NEW_TASK combined with CLEAR_TASK removes every activity
                                        // in the current task, so pressing back from home cannot
                                        // return to the cleared bill.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                builder.setCancelable(false);
                                alertDialog.show();
                            } else {
                                // A JSON null message is shown as empty text, and the bill state
                                // stays as it was.
                                String msg = res.get("message").isJsonNull() ? "" : res.get("message").getAsString();
                                Helper.showMessageOK(BillActivity.this, msg, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Helper.closeLoadingSpinner();
                        Helper.showMessageOK(BillActivity.this, "Unable to confirm order.", null);
                    }
                });
    }
}
