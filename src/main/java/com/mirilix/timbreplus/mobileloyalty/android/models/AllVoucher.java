/*
 * Plain holder for a voucher's id, name, description, PLU and POS item ids and image, all kept as
 * text.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models;

public class AllVoucher {
    public String ID;
    public String Name;
    public String Description;
    public String PLUID;
    public String POSItemID;
    public String VoucherImage;

    public AllVoucher(){

    }
}
