/*
 * Holds a member's first and last name as plain public fields.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.transaction;

public class Member {
    public String FirstName;
    public String LastName;
}
