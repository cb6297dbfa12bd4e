package com.mirilix.timbreplus.mobileloyalty.android.models;

public class Notification {
    public String id;
    public String title;
    public String message;
    public String status;
    public String created;
    public String deleted;

    public Notification(){

    }
}
