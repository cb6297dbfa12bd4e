/*
 * Pairs a menu id with an article id, both kept as text.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models;

public class Link {
    public String MenuID;
    public String ArticleID;

    public Link(){

    }
}
