/*
 * Checks that AllCategory.generateCategoryList turns the main categories held in Global, each with
 * its child subcategories, into one flat list of rows. In that list each main row is followed by
 * the rows of its subcategories.
 */
package com.mirilix.timbreplus.mobileloyalty.android;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Global;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.AllCategory;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.MainCategory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllCategoryTest {
    /**
     * One minimal menu item in the JSON shape the category parser reads; a subcategory gets it
     * only when built with withPlu true.
     */
    private static final String PLU = "{\"ID\":1,\"Price\":1,\"PriceText\":\"\",\"PosItemID\":\"\",\"Thumbnail\":\"\",\"Photo\":\"\",\"Sequence\":1,"
            + "\"Valid\":true,\"NotShow\":false,\"minQty\":1,\"maxQty\":1,\"stepQty\":1,\"ServiceCharge\":0,\"Tax\":0,\"hasCourses\":false,"
            + "\"RCategoryID\":0,\"TrayCount\":1,\"RItemID\":{\"ID\":1,\"ItemID\":1,\"Name\":\"\",\"Photo\":\"\",\"Featured2\":false,"
            + "\"Featured3\":false,\"Featured4\":false,\"Featured5\":false,\"Featured6\":false,\"isLabel\":false,\"Valid\":true,\"Sequence\":1},"
            + "\"PortionSizeID\":\"\",\"Courses\":[],\"OptionGroupIDs\":[]}";

    private static MainCategory main(int id, int sequence, String children) {
        return new MainCategory(new Gson().fromJson("{\"ID\":" + id + ",\"Name\":\"M" + id + "\",\"AlternateName\":\"\",\"Photo\":\"\","
                + "\"DisplayPhoto\":\"\",\"Thumbnail\":\"\",\"Valid\":1,\"ParentID\":0,\"GroupID\":356,\"Sequence\":" + sequence
                + ",\"Child\":[" + children + "],\"PLUData\":[]}", JsonObject.class));
    }

    private static String sub(int id, int parent, boolean withPlu) {
        return "{\"ID\":" + id + ",\"Name\":\"S" + id + "\",\"AlternateName\":\"\",\"Photo\":\"\",\"DisplayPhoto\":\"\",\"Thumbnail\":\"\","
                + "\"Valid\":1,\"ParentID\":" + parent + ",\"GroupID\":356,\"Sequence\":1,\"PLUData\":[" + (withPlu ? PLU : "") + "]}";
    }

    @Test
    public void flattensSortedMainsEachFollowedByItsSubsWithItems() {
        // The mains are given out of order, and S21 is the only subcategory without an item.
        Global.getInstance().mainCategories = new ArrayList<>(Arrays.asList(
                main(4, 0, ""),
                main(2, 2, sub(21, 2, false) + "," + sub(22, 2, true)),
                main(1, 1, sub(11, 1, true) + "," + sub(12, 1, true)),
                main(3, 3, "")));
        List<AllCategory> rows = AllCategory.generateCategoryList();
        StringBuilder flat = new StringBuilder();
        for (AllCategory row : rows) {
            // Each row becomes name:parentID/mainCatePlacement/subCatePlacement, so one string
            // compares the whole list at once.
            flat.append(row.name).append(':').append(row.parentID).append('/').append(row.mainCatePlacement).append('/').append(row.subCatePlacement).append(' ');
        }
        // Traced: the mains come out as M1, M2, M3, M4, with mainCatePlacement 0 to 3 and
        // subCatePlacement -1. S21 is dropped for lacking items, yet S22 keeps placement 1, its
        // index among all of M2's children. M4, whose Sequence is 0, still ends last.
        assertEquals("M1:0/0/-1 S11:1/0/0 S12:1/0/1 M2:0/1/-1 S22:2/1/1 M3:0/2/-1 M4:0/3/-1 ", flat.toString());
    }
}
