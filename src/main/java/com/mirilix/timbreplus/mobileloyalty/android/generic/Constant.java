/*
 * App-wide settings: balances are kept as store credit, and the song dedication address is filled
 * in once the server has given it.
 */
package com.mirilix.timbreplus.mobileloyalty.android.generic;

public class Constant {
    public static boolean CREDIT_SYSTEM = true;

    public static String SONG_URL = "";
}
