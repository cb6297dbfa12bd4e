/*
 * Parses one choice within a course from JSON: its PLU, base and override prices, quantity bounds,
 * visibility flags, and its option groups as Option objects. courseName is not read from JSON and
 * is set afterwards by Course. selectedCourseOptions is not set here.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CourseItem {
    public int ID;
    public int courseID;
    public int pluID;
    public double pluPrice;
    public double priceOverride;
    public String posItemIDOverride;
    public int sequence;
    public boolean courseItemNotShow;
    public String itemName;
    public String itemPhoto;
    public boolean pluValid;
    public boolean pluNotShow;
    public boolean pluShowAsCourseItem;
    public double minQty;
    public double maxQty;
    /**
     * Stays null when pluOptionGroupIDs is JSON null.
     */
    public List<Option> courseItemOptions;

    public String courseName;

    //--------------------------------------
    // For Order
    //--------------------------------------
    public List<Option> selectedCourseOptions = null;

    public CourseItem(JsonObject object){
        // Parsing stops at the first key that fails, leaving later fields at 0, false or null.
        try{
            ID = object.get("ID").getAsInt();
            courseID = object.get("CourseID").getAsInt();
            pluID = object.get("PLUID").getAsInt();
            pluPrice = object.get("pluPrice").getAsDouble();
            // Both prices are stored as given, pluPrice 0.00 and Price_override 1.00 in the
            // sample, and no choice between them is made here.
            priceOverride = object.get("Price_override").getAsDouble();
            // Becomes empty text rather than null when the value is JSON null. The sample's "" is
            // also kept as empty text.
            posItemIDOverride = object.get("PosItemID_override").isJsonNull()?"": object.get("PosItemID_override").getAsString();
            sequence = object.get("Sequence").getAsInt();
            // The key is spelled courseitemNotShow, with a lowercase i in item.
            courseItemNotShow = object.get("courseitemNotShow").getAsBoolean();
            itemName = object.get("itemName").isJsonNull()?"": object.get("itemName").getAsString();
            itemPhoto = object.get("itemPhoto").isJsonNull()?"": object.get("itemPhoto").getAsString();
            pluValid = object.get("pluValid").getAsBoolean();
            pluNotShow = object.get("pluNotShow").getAsBoolean();
            pluShowAsCourseItem = object.get("pluShowAsCourseItem").getAsBoolean();
            minQty = object.get("minQty").getAsDouble();
            // minQty and maxQty are not checked against each other. In the sample both are 1.00.
            maxQty = object.get("maxQty").getAsDouble();

            //----------------------------
            // Course Option
            //----------------------------
            if(!object.get("pluOptionGroupIDs").isJsonNull()){
                if(courseItemOptions == null){
                    courseItemOptions = new ArrayList<>();
                }

                JsonArray optionArray = object.get("pluOptionGroupIDs").getAsJsonArray();
                for (int o = 0; o < optionArray.size(); o++) {
                    // In the sample, the group Size, with its one option Small at price 0.00,
                    // becomes an Option holding a one-element OptionItem list.
                    Option option = new Option(optionArray.get(o).getAsJsonObject());
                    courseItemOptions.add(option);
                }
            }
        }catch(Exception e){
            // Options parsed before a failure stay in the list.
            e.printStackTrace();
        }
    }
}
/*
{
    "ID":11712,
    "CourseID":6092,
    "PLUID":78155,
    "pluPrice":0.00,
    "Price_override":1.00,
    "PosItemID_override":"",
    "Sequence":0,
    "courseitemNotShow":false,
    "itemName":"Something",
    "itemPhoto":"",
    "pluValid":false,
    "pluNotShow":true,
    "pluShowAsCourseItem":false,
    "minQty":1.00,
    "maxQty":1.00,
    "pluOptionGroupIDs":[
        {
            "ID":2329,
            "OptionGroupName":"Size",
            "RestaurantID":121648,
            "MaxChoice":0,
            "AllowMultiple":false,
            "AllowOptional":false,
            "Options":[
                {
                    "ID":2328,
                    "OptionGroupID":2329,
                    "Name":"Small",
                    "Price":0.00
                }
            ]
        }
    ]
}
*/
