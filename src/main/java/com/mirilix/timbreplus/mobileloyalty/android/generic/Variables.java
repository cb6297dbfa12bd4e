/*
 * Static fields shared across the process: the signed-in profile and login token, which start
 * null, a device id that starts as fixed text, and a flag for hiding the profile.
 */
package com.mirilix.timbreplus.mobileloyalty.android.generic;

import com.mirilix.timbreplus.mobileloyalty.android.models.LoginToken;
import com.mirilix.timbreplus.mobileloyalty.android.models.UserProfile;

public class Variables
{
    public static UserProfile USER_PROFILE = null;
    public static LoginToken LOGIN_TOKEN = null;

    public static String DEVICE_ID = "No device id";

    public static boolean HIDE_USER_PROFILE = false;
}
