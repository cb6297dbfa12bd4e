/*
 * Parses a payment result: the paid, discount, credit, remaining and rounding amounts as strings,
 * plus the ordered lines as Transaction objects.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.transaction;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Data {
    public String amount_paid;
    public String discount_amount;
    public String credit;
    public String remain;
    public String rounding;
    public List<Transaction> transactions;

    public Data(JsonObject jsonObject) {
        try {
            amount_paid = jsonObject.get("amount_paid").isJsonNull() ? "" : jsonObject.get("amount_paid").getAsString();
            // These four yield "0" for an absent key or a JSON null. amount_paid above, by
            // contrast, must be present or parsing stops.
            discount_amount = jsonObject.get("discount_amount") == null || jsonObject.get("discount_amount").isJsonNull() ? "0" : jsonObject.get("discount_amount").getAsString();
            credit = jsonObject.get("credit") == null || jsonObject.get("credit").isJsonNull() ? "0" : jsonObject.get("credit").getAsString();
            remain = jsonObject.get("remain") == null || jsonObject.get("remain").isJsonNull() ? "0" : jsonObject.get("remain").getAsString();
            rounding = jsonObject.get("rounding") == null || jsonObject.get("rounding").isJsonNull() ? "0" : jsonObject.get("rounding").getAsString();
            // transactions stays null when orders is absent; otherwise each element must be an
            // object and becomes a Transaction.
            if (jsonObject.get("orders") != null) {
                if (transactions == null) transactions = new ArrayList<>();
                JsonArray list = jsonObject.get("orders").getAsJsonArray();
                for (int i = 0; i < list.size(); i++) {
                    Transaction transaction = new Transaction(list.get(i).getAsJsonObject());
                    transactions.add(transaction);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
