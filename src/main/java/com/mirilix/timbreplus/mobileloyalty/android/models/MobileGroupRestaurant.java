/*
 * Builds one restaurant entry of a mobile group from a JSON object, including its payment, sales
 * and discount settings, and orders entries by sort index. Integer and double fields are read
 * directly. Name, image and discount type become empty text when their JSON value is null.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models;

import com.google.gson.JsonObject;

public class MobileGroupRestaurant  implements Comparable<MobileGroupRestaurant>{
    public int ID;
    public int mobileGroupID;
    public int groupID;
    public int restaurantID;
    public int sapphireID;
    public String name;
    public String image;
    public int loyaltyPoint;
    public int invitationReferee;
    public int sortIndex;
    public int enabled;

    public int   paymentTypeID;
    public int   salesType;
    public int   discountID;
    public double discountAmount;
    public String discountType;

    public MobileGroupRestaurant(JsonObject object){
        // Keys are read in order. A missing key makes get return null, and a JSON null on a
        // numeric field throws. Either way the catch prints the trace, and every later field keeps
        // its default of 0, 0.0 or null.
        try {
            ID = object.get("id").getAsInt();
            mobileGroupID = object.get("mobile_group_id").getAsInt();
            groupID = object.get("group_id").getAsInt();
            restaurantID = object.get("restaurant_id").getAsInt();
            sapphireID = object.get("sapphire_id").getAsInt();
            // Only a JSON null becomes empty text. A missing name key still throws and ends
            // parsing here.
            name = object.get("name").isJsonNull()?"":object.get("name").getAsString();
            image = object.get("image").isJsonNull()?"":object.get("image").getAsString();
            loyaltyPoint = object.get("loyalty_point").getAsInt();
            invitationReferee = object.get("invitation_referee").getAsInt();
            sortIndex = object.get("sort_index").getAsInt();
            enabled = object.get("enabled").getAsInt();


            // The payment and discount fields are read after the display fields, so a failure
            // above leaves all of them at 0 or null.
            paymentTypeID=object.get("payment_type_id").getAsInt();
            salesType=object.get("sales_type").getAsInt();
            discountID=object.get("discount_id").getAsInt();
            discountAmount=object.get("discount_amount").getAsDouble();
            discountType= object.get("discount_type").isJsonNull()?"":object.get("discount_type").getAsString();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    //-------------------------------------------
    // for sorting
    //-------------------------------------------
    @Override
    public int compareTo(MobileGroupRestaurant other){
        // Orders entries by ascending sortIndex, so indexes 3, 1, 2 sort to 1, 2, 3. Equal indexes
        // compare as 0, and no other field breaks ties.
        if(sortIndex > other.sortIndex) {
            return 1;
        }
        else if(sortIndex < other.sortIndex){
            return -1;
        }

        return 0;
    }
}
