/*
 * Parses one subcategory from server JSON, including its list of Plu entries, and orders
 * subcategories by their sequence field so they can be sorted. As in Plu, parsing stops at the
 * first failing key and leaves later fields at their defaults.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SubCategory implements Comparable<SubCategory>{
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
    public List<Plu> plus;

    public SubCategory(JsonObject json){
        try {
            ID = json.get("ID").getAsInt();
            name = json.get("Name").isJsonNull() ? "" : json.get("Name").getAsString();
            alternateName = json.get("AlternateName").isJsonNull() ? "" : json.get("AlternateName").getAsString();
            photo = json.get("Photo").isJsonNull() ? "" : json.get("Photo").getAsString();
            displayPhoto = json.get("DisplayPhoto").isJsonNull() ? "" : json.get("DisplayPhoto").getAsString();
            thumbnail = json.get("Thumbnail").isJsonNull() ? "" : json.get("Thumbnail").getAsString();
            valid = json.get("Valid").getAsInt();
            parentID = json.get("ParentID").getAsInt();
            groupID = json.get("GroupID").getAsInt();
            sequence = json.get("Sequence").getAsInt();
            // plus stays null when PLUData is JSON null. Each element becomes a Plu, and Plu
            // catches its own parse errors, so one bad entry does not stop this loop.
            if(!json.get("PLUData").isJsonNull()){
                if(plus == null) plus = new ArrayList<>();
                JsonArray list = json.get("PLUData").getAsJsonArray();
                for(int i = 0;i<list.size();i++){
                    Plu plu = new Plu(list.get(i).getAsJsonObject());
                    plus.add(plu);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sorts sequence 0 after every other sequence and compares the rest in ascending order: 3 vs 5
     * gives -1, 5 vs 3 gives 1, 4 vs 4 gives 0, 0 vs 2 gives 1, 2 vs 0 gives -1, 0 vs 0 gives 0.
     */
    @Override
    public int compareTo(SubCategory other) {
        if ((this.sequence == 0 && other.sequence != 0) || (other.sequence != 0 && this.sequence > other.sequence)) {
            return 1;
        } else if (this.sequence != other.sequence) {
            return -1;
        }
        return 0;
    }
}
