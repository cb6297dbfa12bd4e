/*
 * Parses one set-meal course from JSON, including its choice limits and its CourseItem array. Each
 * course item is parsed by CourseItem, which in turn builds its option groups through Option and
 * OptionItem, and then receives this course's name. Any failure prints a stack trace and leaves
 * the course only partly filled.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Course {
    public int ID;
    public String name;
    public String alternateName;
    public int noOfChoice;
    public int minChoice;
    public int maxChoice;
    public int dependOtherCourse;
    public boolean notShow;
    public int includePleaseSelect;
    public int restaurantID;
    public int setMealID;
    public int sequence;
    public List<CourseItem> courseItems;

    public Course(JsonObject object){
        // Keys are read in order. A missing key, or a JSON null on a numeric or boolean field,
        // throws and leaves every later field at its default, including courseItems.
        try{
            ID = object.get("ID").getAsInt();
            // Name and AlternateName become empty text when their JSON value is null.
            name = object.get("Name").isJsonNull()?"": object.get("Name").getAsString();
            alternateName = object.get("AlternateName").isJsonNull()?"": object.get("AlternateName").getAsString();
            noOfChoice = object.get("NoOfChoice").getAsInt();
            minChoice = object.get("MinChoice").getAsInt();
            maxChoice = object.get("MaxChoice").getAsInt();
            dependOtherCourse = object.get("DependOtherCourse").getAsInt();
            // NotShow is read as a JSON boolean, unlike the integer flags around it such as
            // DependOtherCourse and IncludePleaseSelect.
            notShow = object.get("NotShow").getAsBoolean();
            includePleaseSelect = object.get("IncludePleaseSelect").getAsInt();
            restaurantID = object.get("RestaurantID").getAsInt();
            setMealID = object.get("SetMealID").getAsInt();
            sequence = object.get("Sequence").getAsInt();

            //----------------------------
            // Course Item
            //----------------------------
            if(!object.get("CourseItem").isJsonNull()){
                if(courseItems == null){
                    courseItems = new ArrayList<>();
                }

                JsonArray courseArray = object.get("CourseItem").getAsJsonArray();
                for (int c = 0; c < courseArray.size(); c++) {
                    // Items are added in array order, and their Sequence values are not used to
                    // reorder them.
                    CourseItem courseItem = new CourseItem(courseArray.get(c).getAsJsonObject());
                    // Each item carries its course's name. In the sample JSON below, both items,
                    // ido and ka, get courseName Sushi.
                    courseItem.courseName = name;
                    courseItems.add(courseItem);
                }
            }
        }catch(Exception e){
            // A failure inside the loop keeps the items added before it, so a course may hold only
            // some of its items.
            e.printStackTrace();
        }
    }
}
/*
{
    "ID":6092,
    "Name":"Sushi",
    "AlternateName":"",
    "NoOfChoice":1,
    "MinChoice":1,
    "MaxChoice":1,
    "DependOtherCourse":0,
    "NotShow":false,
    "IncludePleaseSelect":1,
    "RestaurantID":121648,
    "SetMealID":6091,
    "Sequence":0,
    "CourseItem":[
        {
            "ID":11713,
            "CourseID":6092,
            "PLUID":0,
            "pluPrice":0.00,
            "Price_override":1.00,
            "PosItemID_override":"12346",
            "Sequence":0,
            "courseitemNotShow":false,
            "itemName":"ido",
            "itemPhoto":"",
            "pluValid":false,
            "pluNotShow":true,
            "pluShowAsCourseItem":false,
            "minQty":0.00,
            "maxQty":0.00,
            "pluOptionGroupIDs":[

            ]
        },
        {
            "ID":11712,
            "CourseID":6092,
            "PLUID":78170,
            "pluPrice":0.00,
            "Price_override":1.00,
            "PosItemID_override":"",
            "Sequence":0,
            "courseitemNotShow":false,
            "itemName":"ka",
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
    ]
}
*/
