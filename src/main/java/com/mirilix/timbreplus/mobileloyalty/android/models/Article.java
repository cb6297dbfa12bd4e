/*
 * Plain holder for an article's id, name, sequence and content, all kept as text.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models;

public class Article {
    public String ID;
    public String Name;
    public String sequence;
    public String Content;

    public Article(){

    }
}
