/*
 * Holds the C2D_MESSAGE permission name as a string constant for use elsewhere.
 */
package com.mirilix.timbreplus.mobileloyalty.android;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.mirilix.feedtheworld.android.permission.C2D_MESSAGE";
    }
}
