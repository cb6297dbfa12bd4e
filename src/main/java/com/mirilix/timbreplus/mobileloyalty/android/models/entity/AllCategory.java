/*
 * Flattens the shared main category list into one list of rows, with each main category followed
 * by its sub categories that have PLUs. Each row records where it sits: mainCatePlacement is the
 * main category's index, and subCatePlacement is the sub category's index in that main category's
 * subCategories, or -1 for a main row.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.entity;

import com.mirilix.timbreplus.mobileloyalty.android.generic.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllCategory {
    public int ID;
    public String name;
    public int mainCatePlacement;
    public int subCatePlacement;
    public int parentID;

    public static List<AllCategory> generateCategoryList(){
        List<AllCategory> returnLists = new ArrayList<>();

        int i = 0;
        int j = 0;

        // Collections.sort reorders the shared list itself, so every other reader of
        // mainCategories sees the new order too.
        Collections.sort(Global
                .getInstance()
                .mainCategories);

        for(MainCategory mainCate : Global
                .getInstance()
                .mainCategories){
            AllCategory cate1 = new AllCategory();

            cate1.ID = mainCate.ID;
            cate1.name = mainCate.name;
            // Main rows use parentID 0, while sub rows copy their sub category's own parentID.
            cate1.parentID = 0;
            cate1.mainCatePlacement = i;
            cate1.subCatePlacement = -1;

            // add into lists
            returnLists.add(cate1);

            // no sub categories to add for this main category
            if(mainCate.subCategories == null){
                i++;
                continue;
            }else if(mainCate.subCategories.size() == 0){
                i++;
                continue;
            }

            for(SubCategory subCate : mainCate.subCategories){
                // sub categories with an empty plu list are ignored
                if(subCate.plus.size() == 0){
                    j++;
                    continue;
                }

                AllCategory cate2 = new AllCategory();
                cate2.ID = subCate.ID;
                cate2.name = subCate.name;
                cate2.parentID = subCate.parentID;
                cate2.mainCatePlacement = i;
                cate2.subCatePlacement = j;

                // add into lists
                returnLists.add(cate2);

                j++;
            }

            // j restarts at 0 for each main category. i counts every main category, including
            // those with no sub rows.
            j=0;
            i++;
        }

        return returnLists;
    }
}
