/*
 * One ordered line from a payment result; Data builds it from JSON, and the empty constructor
 * leaves every field at its default.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.transaction;

import com.google.gson.JsonObject;

public class Transaction {
    public int idOrder;
    public int quantity;
    public String itemName;
    public String itemName2;
    public double price;


    public Transaction(){};

    /**
     * Reads only quantity, itemName and price, so idOrder and itemName2 stay at their defaults.
     */
    public Transaction(JsonObject json){
        try {
            quantity = json.get("quantity").getAsInt();
            itemName = json.get("itemName").isJsonNull() ? "" : json.get("itemName").getAsString();
            price = json.get("price").getAsDouble();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
