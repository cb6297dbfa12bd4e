/*
 * Converts a login token, of session or Facebook type, to and from JSON with Gson.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models;

import com.google.gson.Gson;

public class LoginToken {
    public enum eTokenType {Session, Facebook};

    public String session_token;
    public String member_id;
    public String fb_id;
    public eTokenType tokenType;

    public static LoginToken fromJson(String json)
    {
        // Null or whitespace-only input such as "  " returns null before Gson runs, so callers
        // must handle a null token.
        if ((json == null) || (json.trim().isEmpty()))
        {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json, LoginToken.class);
    }

    public String toJson()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
