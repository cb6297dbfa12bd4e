/*
 * Describes one side menu entry as text fields, with its disabled flag also kept as text. It holds
 * a list of articles.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models;

import java.util.ArrayList;
import java.util.List;

public class SideMenu {
    public String ID;
    public String Name;
    public String sequence;
    public String iconFile;
    public String isDisabled;
    public String MenuType;
    public String defaultIcon;
    /**
     * The article list starts empty rather than null.
     */
    public List<Article> articles = new ArrayList<>();

    public SideMenu(){

    }
}
