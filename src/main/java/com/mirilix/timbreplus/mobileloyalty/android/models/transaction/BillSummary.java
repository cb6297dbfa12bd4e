/*
 * Holds the bill totals and per-tray counts that the server returns before an order is confirmed.
 * BillActivity displays these values and sends referenceID back to confirm the order. Every text
 * field maps JSON null to an empty string, so the display never receives null for a present key.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.transaction;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BillSummary {
    public String referenceID;
    public String subTotal;
    public String gstTotal;
    public String svcTotal;
    public String discountRate;
    public String discountTotal;
    public String total;
    public String payable;
    public List<TraySummary> trays;

    public BillSummary(JsonObject json) {
        try {
            // Amounts stay as the server's strings with no numeric parsing, so their format is
            // whatever the server sends.
            referenceID = json.get("reference_id").isJsonNull() ? "" : json.get("reference_id").getAsString();
            subTotal = json.get("sub_total").isJsonNull() ? "" : json.get("sub_total").getAsString();
            gstTotal = json.get("gst_total").isJsonNull() ? "" : json.get("gst_total").getAsString();
            svcTotal = json.get("svc_total").isJsonNull() ? "" : json.get("svc_total").getAsString();
            discountRate = json.get("discount_rate").isJsonNull() ? "" : json.get("discount_rate").getAsString();
            discountTotal = json.get("discount_total").isJsonNull() ? "" : json.get("discount_total").getAsString();
            total = json.get("total").isJsonNull() ? "" : json.get("total").getAsString();
            payable = json.get("payable").isJsonNull() ? "" : json.get("payable").getAsString();

            // trays stays null when the value is JSON null. Otherwise each element becomes one
            // TraySummary, in array order.
            if (!json.get("trays").isJsonNull()) {
                if (trays == null) trays = new ArrayList<>();
                JsonArray list = json.get("trays").getAsJsonArray();
                for (int i = 0; i < list.size(); i++) {
                    trays.add(new TraySummary(list.get(i).getAsJsonObject()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
