/*
 * Holds one selectable option: its group id and name, its price, and whether its group allows
 * several picks.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.entity;

import com.google.gson.JsonObject;

public class OptionItem {
    public int ID;
    public int optionGroupID;
    public String optionGroupName;
    public String name;
    public double price;
    public boolean allowMultiple;

    public OptionItem(int ID, int optionGroupID, String name, double price, String optionGroupName, boolean allowMultiple){
        this.ID = ID;
        this.optionGroupID = optionGroupID;
        this.name = name;
        this.price = price;
        this.optionGroupName = optionGroupName;
        this.allowMultiple = allowMultiple;
    }

    public OptionItem(JsonObject object){
        // Only ID, OptionGroupID, Name and Price come from JSON. optionGroupName and allowMultiple
        // stay null and false until the enclosing Option sets them, and a failing read leaves the
        // later fields at their defaults.
        try{
            ID = object.get("ID").getAsInt();
            optionGroupID = object.get("OptionGroupID").getAsInt();
            name = object.get("Name").isJsonNull()?"": object.get("Name").getAsString();
            price = object.get("Price").getAsDouble();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
