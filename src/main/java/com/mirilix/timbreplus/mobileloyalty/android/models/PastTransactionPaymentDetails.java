/*
 * Gson target for one payment_data entry, holding a name and an amount as text.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models;

public class PastTransactionPaymentDetails {
    public  String name;
    public  String amount;
}
