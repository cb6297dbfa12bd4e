/*
 * Holds one Pdpa record. Its ids are boxed Integers, so absent values stay null rather than 0.
 * Content and timestamps are kept as text.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models;

public class Pdpa {
    public Integer id;
    public Integer mobile_group_id;
    public Integer sort_index;
    public Integer pdpa_type;
    public Integer email_sms;
    public String pdpa_content;
    public String created;
    public String updated;
    public String deleted;

    public Pdpa(){

    }
}
