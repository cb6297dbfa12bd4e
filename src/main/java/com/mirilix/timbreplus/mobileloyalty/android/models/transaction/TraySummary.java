/*
 * One tray line of a bill, with name and tray count as strings and JSON null mapped to empty;
 * BillSummary builds one per trays element.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.transaction;

import com.google.gson.JsonObject;

public class TraySummary {
    public String name;
    public String trayCount;

    public TraySummary(JsonObject json) {
        try {
            name = json.get("name").isJsonNull() ? "" : json.get("name").getAsString();
            trayCount = json.get("tray_count").isJsonNull() ? "" : json.get("tray_count").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
