/*
 * Parses a main menu category from JSON, together with its Child sub categories and its PLUData
 * entries, and orders categories by sequence. AllCategory sorts the shared list of these before
 * flattening it into rows.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MainCategory implements Comparable<MainCategory>{
    public int ID;
    public String name;
    public String alternateName;
    public String photo;
    public String displayPhoto;
    public String thumbnail;
    public int valid;
    public int parentID;
    public int groupID;
    public int sequence;
    public List<SubCategory> subCategories;
    public List<Plu> plus;

    public MainCategory(JsonObject object){
        // Keys are read in order. A missing key, or a JSON null on an integer field, stops
        // parsing, so neither nested list is built.
        try {
            ID = object.get("ID").getAsInt();
            name = object.get("Name").isJsonNull()?"": object.get("Name").getAsString();
            alternateName = object.get("AlternateName").isJsonNull()?"": object.get("AlternateName").getAsString();
            photo = object.get("Photo").isJsonNull()?"": object.get("Photo").getAsString();
            displayPhoto = object.get("DisplayPhoto").isJsonNull()?"": object.get("DisplayPhoto").getAsString();
            thumbnail = object.get("Thumbnail").isJsonNull()?"": object.get("Thumbnail").getAsString();
            valid = object.get("Valid").getAsInt();
            parentID = object.get("ParentID").getAsInt();
            groupID = object.get("GroupID").getAsInt();
            sequence = object.get("Sequence").getAsInt();

            //----------------------------
            // Sub Category
            //----------------------------
            if(!object.get("Child").isJsonNull()){
                if(subCategories == null){
                    subCategories = new ArrayList<>();
                }

                JsonArray subArray = object.get("Child").getAsJsonArray();
                for (int sub = 0; sub < subArray.size(); sub++) {
                    SubCategory subCategory = new SubCategory(subArray.get(sub).getAsJsonObject());
                    subCategories.add(subCategory);
                }
            }

            //----------------------------
            // PLU
            //----------------------------
            if(!object.get("PLUData").isJsonNull()){
                if(plus == null){
                    plus = new ArrayList<>();
                }

                JsonArray pluArray = object.get("PLUData").getAsJsonArray();
                for (int plu = 0; plu < pluArray.size(); plu++) {
                    plus.add(new Plu(pluArray.get(plu).getAsJsonObject()));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //-------------------------------------------
    // for sorting
    //-------------------------------------------
    @Override
    public int compareTo(MainCategory other){
        // Nonzero sequences sort in ascending order and sequence 0 after them, so 3, 0, 1, 2
        // becomes 1, 2, 3, 0.
        if((this.sequence == 0 && other.sequence != 0) || (other.sequence != 0 && this.sequence > other.sequence)) {
            return 1;
        }
        else if(this.sequence != other.sequence){
            return -1;
        }

        return 0;
    }
}
