/*
 * Parses one menu item from JSON: its ids, name and photo, five feature flags, label and validity
 * flags, and a sequence.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.entity;

import com.google.gson.JsonObject;

public class Item {
    public int ID;
    public int itemID;
    public String name;
    public String photo;
    public boolean feature1;
    public boolean feature2;
    public boolean feature3;
    public boolean feature4;
    public boolean feature5;
    public boolean isLabel;
    public boolean valid;
    public int sequence;

    public Item(JsonObject object){
        // A missing key, or a JSON null on a non-text field, stops parsing, prints the trace and
        // leaves the remaining fields at their defaults.
        try {
            ID = object.get("ID").getAsInt();
            itemID = object.get("ItemID").getAsInt();
            // Name and Photo become empty text when their JSON value is null.
            name = object.get("Name").isJsonNull()?"": object.get("Name").getAsString();
            photo = object.get("Photo").isJsonNull()?"": object.get("Photo").getAsString();
            // Each feature field reads the key one number higher: feature1 reads Featured2, and so
            // on up to feature5, which reads Featured6.
            feature1 = object.get("Featured2").getAsBoolean();
            feature2 = object.get("Featured3").getAsBoolean();
            feature3 = object.get("Featured4").getAsBoolean();
            feature4 = object.get("Featured5").getAsBoolean();
            feature5 = object.get("Featured6").getAsBoolean();
            isLabel = object.get("isLabel").getAsBoolean();
            valid = object.get("Valid").getAsBoolean();
            sequence = object.get("Sequence").getAsInt();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
