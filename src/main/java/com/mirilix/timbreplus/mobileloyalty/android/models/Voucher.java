/*
 * Holds a voucher tied to a group and a restaurant, with its value, expiry date, PLU and POS item
 * ids and image, all kept as text.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models;

public class Voucher {
    public String voucher_id;
    public String group_id;
    public String restaurant_id;
    public String name;
    public String description;
    public String voucher_value;
    public String expiry_date;
    public String pluID;
    public String posItemID;
    public String voucherImage;

    public Voucher() {
    }
}
