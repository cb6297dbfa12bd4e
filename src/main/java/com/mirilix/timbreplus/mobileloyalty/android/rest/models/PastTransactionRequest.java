/*
 * Request body of past_transaction: the member's transactions from date_from to date_to, both yyyy-MM-dd.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest.models;

public class PastTransactionRequest {
    public String member_id;
    public String group_id;
    public String date_from;
    public String date_to;
}
