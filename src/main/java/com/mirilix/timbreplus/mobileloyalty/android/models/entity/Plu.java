/*
 * Builds one menu entry from a JSON object sent by the server. Scalar fields are copied, a nested
 * Item is built, and Course and Option lists are built from their arrays; SubCategory creates one
 * Plu per element of its PLUData array. All keys are read in a fixed order inside one try block,
 * so the first missing key or wrong type stops parsing. Every field after it keeps its default,
 * and the only sign is a printed stack trace. A static helper builds a photo address whose group
 * segment comes from the shared Global state when that exists.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.entity;

import com.mirilix.timbreplus.mobileloyalty.android.generic.Global;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Plu {
    public int ID;
    public double price;
    public String priceText;
    public String posItemID;
    public String thumbnail;
    public String photo;
    public int sequence;
    public boolean valid;
    public boolean notShow;
    public double minQty;
    public double maxQty;
    public double stepQty;
    public int serviceCharge;
    public int tax;
    public boolean hasCourses;
    public int rCategoryID;
    public Item item;
    public String portionSize;
    public List<Course> courses;
    public List<Option> options;

    public double trayCount;
    /**
     * The constructor never sets remarks, courseItems or optionItems, so remarks starts empty and
     * the two lists start null.
     */
    public String remarks = "";

    public List<CourseItem> courseItems = null;
    public List<OptionItem> optionItems = null;

    public Plu(JsonObject jsonObject) {
        try {
            ID = jsonObject.get("ID").getAsInt();
            price = jsonObject.get("Price").getAsDouble();
            // Text fields turn a JSON null into an empty string. If a key is absent altogether,
            // get() returns null and this call throws into the catch, and so does a JSON null on
            // the unchecked numeric and boolean keys.
            priceText = jsonObject.get("PriceText").isJsonNull() ? "" : jsonObject.get("PriceText").getAsString();
            posItemID = jsonObject.get("PosItemID").isJsonNull() ? "" : jsonObject.get("PosItemID").getAsString();
            thumbnail = jsonObject.get("Thumbnail").isJsonNull() ? "" : jsonObject.get("Thumbnail").getAsString();

            photo = jsonObject.get("Photo").isJsonNull() ? "" : jsonObject.get("Photo").getAsString();
            sequence = jsonObject.get("Sequence").getAsInt();
            valid = jsonObject.get("Valid").getAsBoolean();
            notShow = jsonObject.get("NotShow").getAsBoolean();
            minQty = jsonObject.get("minQty").getAsDouble();
            maxQty = jsonObject.get("maxQty").getAsDouble();
            stepQty = jsonObject.get("stepQty").getAsDouble();
            serviceCharge = jsonObject.get("ServiceCharge").getAsInt();
            tax = jsonObject.get("Tax").getAsInt();
            hasCourses = jsonObject.get("hasCourses").getAsBoolean();
            rCategoryID = jsonObject.get("RCategoryID").getAsInt();
            trayCount =jsonObject.get("TrayCount").getAsDouble();
            // RItemID holds a nested object rather than a number, and Item parses it.
            item = new Item(jsonObject.get("RItemID").getAsJsonObject());
            portionSize = jsonObject.get("PortionSizeID").isJsonNull() ? "" : jsonObject.get("PortionSizeID").getAsString();
            // courses stays null when Courses is JSON null. Otherwise each array element must be
            // an object and becomes a Course, kept in array order.
            if(!jsonObject.get("Courses").isJsonNull()){
                if(courses == null) courses = new ArrayList<>();
                JsonArray list = jsonObject.get("Courses").getAsJsonArray();
                for(int i = 0; i<list.size();i++){
                    Course course = new Course(list.get(i).getAsJsonObject());
                    courses.add(course);
                }
            }
            // OptionGroupIDs also holds objects, each parsed into an Option; options stays null
            // when the value is JSON null.
            if(!jsonObject.get("OptionGroupIDs").isJsonNull()){
                if(options == null) options = new ArrayList<>();
                JsonArray list = jsonObject.get("OptionGroupIDs").getAsJsonArray();
                for(int i = 0;i<list.size();i++){
                    Option option = new Option(list.get(i).getAsJsonObject());
                    options.add(option);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends photoName to a fixed photo path. The group segment is the current restaurant's
     * groupID when Global has an instance, and a fixed group otherwise.
     */
    public static String itemImageUrl(String photoName) {
        if (Global.getInstance() != null)
            return "http://cms.example/images/Photos/"+Global.getInstance().currentSelectedRestaurant.groupID+"/"+photoName;
        else return "http://cms.example/images/Photos/356/"+photoName;
    }

}
