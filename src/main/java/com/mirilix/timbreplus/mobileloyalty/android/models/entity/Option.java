/*
 * Represents one option group, built either from explicit values or from JSON. The JSON form also
 * parses its Options array into OptionItem objects and copies the group's name and allowMultiple
 * onto each one.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Option {
    public int ID;
    public String optionGroupName;
    public int restaurantID;
    public int maxChoice;
    public boolean allowMultiple;
    public boolean allowOptional;
    public List<OptionItem> optionItems;

    /**
     * This constructor leaves optionItems null.
     */
    public  Option(int ID, String name, int restaurantID, int maxChoice, boolean allowMultiple, boolean allowOptional){
        this.ID = ID;
        this.optionGroupName = name;
        this.restaurantID = restaurantID;
        this.maxChoice = maxChoice;
        this.allowMultiple = allowMultiple;
        this.allowOptional = allowOptional;
    }

    public Option(JsonObject object){
        // Parsing stops at the first key that fails, leaving later fields and the item list at
        // their defaults.
        try{
            ID = object.get("ID").getAsInt();
            optionGroupName = object.get("OptionGroupName").isJsonNull()?"": object.get("OptionGroupName").getAsString();
            restaurantID = object.get("RestaurantID").getAsInt();
            maxChoice = object.get("MaxChoice").getAsInt();
            allowMultiple = object.get("AllowMultiple").getAsBoolean();
            allowOptional = object.get("AllowOptional").getAsBoolean();

            //----------------------------
            // Option Item
            //----------------------------
            if(!object.get("Options").isJsonNull()){
                if(optionItems == null){
                    optionItems = new ArrayList<>();
                }

                JsonArray optionArray = object.get("Options").getAsJsonArray();
                for (int sub = 0; sub < optionArray.size(); sub++) {
                    OptionItem option = new OptionItem(optionArray.get(sub).getAsJsonObject());
                    // OptionItem's JSON constructor does not set the group name or allowMultiple,
                    // so they are copied from the group. For example, Small gets the group name
                    // Size.
                    option.optionGroupName = optionGroupName;
                    option.allowMultiple = allowMultiple;
                    optionItems.add(option);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
