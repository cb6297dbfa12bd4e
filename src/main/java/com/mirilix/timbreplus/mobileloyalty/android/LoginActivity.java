/*
 * Runs sign-in for the loyalty app. On start it either restores a saved token and profile and
 * refreshes them, or shows a fragment flow: login choice, phone contact, one-time code and
 * registration. Each fragment hands its input back through a listener method. That method starts a
 * RestService call, and the call's Retrofit callback moves the flow on by swapping fragments or
 * chaining another call. The token and profile are kept in fields and in the shared Variables
 * globals, and Helper persists them under "login_token" and "user_profile". The successful paths
 * end in fetchToken, which stores fresh api and refresh tokens before opening HomeActivity.
 */
package com.mirilix.timbreplus.mobileloyalty.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mirilix.timbreplus.mobileloyalty.android.fragments.ContactFragment;
import com.mirilix.timbreplus.mobileloyalty.android.fragments.LoginFragment;
import com.mirilix.timbreplus.mobileloyalty.android.fragments.OtpFragment;
import com.mirilix.timbreplus.mobileloyalty.android.fragments.RegisterFragment;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Variables;
import com.mirilix.timbreplus.mobileloyalty.android.models.LoginToken;
import com.mirilix.timbreplus.mobileloyalty.android.models.UserProfile;
import com.mirilix.timbreplus.mobileloyalty.android.rest.RestService;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.CheckContactRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.FBLoginRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.FBRegisterRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.FBUpdateIdRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.LoginRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.RegisterRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.VerifyOTPRequest;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the listeners of all four login fragments, so each fragment's result arrives here and
 * this activity alone decides which fragment or request comes next.
 */
public class LoginActivity extends AppCompatActivity implements LoginFragment.OnFragmentInteractionListener, ContactFragment.OnFragmentInteractionListener, OtpFragment.OnFragmentInteractionListener, RegisterFragment.OnFragmentInteractionListener {

    /**
     * Built up across steps: OTP verification, registration and Facebook login each fill
     * session_token or member_id. It is copied into Variables.LOGIN_TOKEN and persisted once a
     * step succeeds.
     */
    private LoginToken token = new LoginToken();
    /**
     * Holds the profile handed over by LoginFragment. After OTP its contact is set, and for a new
     * Facebook user its fb_* fields are copied onto the profile the server returns.
     */
    private UserProfile profile = new UserProfile();
    /**
     * Phone number from ContactFragment, reused later by onRequestNewOtp and onOtpInserted.
     */
    private String contact;
    /**
     * Set only when check_contact reports exist 1. After the code is verified it decides between
     * the registration screen (false) and loginSession (true).
     */
    private boolean contact_exists;

    /**
     * Selects registerFacebook over register in onSubmitRegistration, and enables copying the
     * Facebook id after a session login or member refresh.
     */
    boolean facebook_login;
    /**
     * False when fb_login answers new_fb_user. In that case loginSession and fetchLatestMemberData
     * push the Facebook details to the server through updateFacebookId.
     */
    boolean facebook_user_exists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null result means no saved session, which sends the user to the login flow below.
        // Otherwise the saved token is reused and no screen input is needed.
        Variables.LOGIN_TOKEN = LoginToken.fromJson(Helper.loadStringData(getApplicationContext(), "login_token"));
        if (Variables.LOGIN_TOKEN != null) {
            token = Variables.LOGIN_TOKEN;
            setContentView(R.layout.activity_welcome);
            // The saved profile is parsed back into Variables.USER_PROFILE, because fetchToken and
            // fetchLatestMemberData read its id and tokens from there rather than from the field.
            String profileString = Helper.loadStringData(getApplicationContext(), "user_profile");
            JsonObject o = new Gson().fromJson(profileString, JsonObject.class);
            Variables.USER_PROFILE = new UserProfile(o);
            // With a stored api_token, member data is refreshed first, and that ends in
            // fetchToken(false) and HomeActivity. Without one, a token is fetched first and true
            // asks fetchToken to refresh member data afterwards, giving token, then member data,
            // then token again.
            if (Variables.USER_PROFILE.api_token != null && !Variables.USER_PROFILE.api_token.contentEquals("")) {
                fetchLatestMemberData();
            } else {
                fetchToken(true);
            }
        } else {
            setContentView(R.layout.activity_login);
            // The first fragment is not added to the back stack, so back on this screen leaves the
            // activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment_container, LoginFragment.newInstance()).commit();
        }

    }

    @Override
    public void onBackPressed() {
        // Fragments after the first are pushed with addToBackStack, so back returns to the
        // previous step. Only with an empty stack does the default handling finish the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onLoginResult(int loginType, LoginToken token, UserProfile profile) {
        this.token = token;
        this.profile = profile;
        // Mobile login goes straight to the phone-number step. Any other type is treated as
        // Facebook login.
        if (loginType == LoginFragment.MOBILE_LOGIN_SELECTED) {
            facebook_login = false;
            getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment_container, ContactFragment.newInstance()).addToBackStack(null).commit();
        } else {
            facebook_login = true;
            // loginFacebook reads fb_id from Variables.LOGIN_TOKEN, not from the field, so the
            // global must be assigned before the call.
            Variables.LOGIN_TOKEN = token;
            loginFacebook();
        }
    }

    @Override
    public void onContactInserted(String contact) {
        Helper.showLoadingSpinner(this, "Please wait...");
        this.contact = contact;
        // Reset on every entry, so a result from an earlier number cannot carry over to this one.
        contact_exists = false;
        final CheckContactRequest checkContactRequest = new CheckContactRequest();
        checkContactRequest.contact = contact;
        // The same fixed restaurant and group ids go with every request in this activity.
        checkContactRequest.restaurantid = "591";
        checkContactRequest.groupid = "356";

        RestService.check_contact(checkContactRequest, new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                Helper.closeLoadingSpinner();
                if (!response.isSuccessful()) {
                    //show error message
                    Helper.showMessageOK(LoginActivity.this, "Unable to verify phone number.", null);
                    return;
                }
                JsonObject result = response.body().getAsJsonObject("result");
                // Code 1 means the check passed. Exist 1 marks a known member, exist 2 stops with
                // a suspension message, and any other value is treated as a new member. Every case
                // with code 1 except a suspension moves on to the code-entry screen.
                if(result.get("code").getAsInt() == 1){
                    //verify exist flag
                    if(result.get("exist").getAsInt() == 1){
                        contact_exists = true;
                    }else if(result.get("exist").getAsInt() == 2){
                        Helper.showMessageOK(LoginActivity.this, "Member has been suspended.", null);
                        return;
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment_container, OtpFragment.newInstance()).addToBackStack(null).commit();
                }else{
                    Helper.showMessageOK(LoginActivity.this, "Unable to verify phone number.", null);
                }
            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                Helper.closeLoadingSpinner();
                Helper.showMessageOK(LoginActivity.this, "Unable to verify phone number. Please try again later.", null);
            }
        });
    }

    @Override
    public void onRequestNewOtp() {
        // Sends the same check_contact request again for the number stored by onContactInserted.
        // Neither callback changes the screen or the state.
        final CheckContactRequest checkContactRequest = new CheckContactRequest();
        checkContactRequest.contact = contact;
        checkContactRequest.restaurantid = "591";
        checkContactRequest.groupid = "356";

        RestService.check_contact(checkContactRequest, new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {

            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {

            }
        });
    }

    @Override
    public void onOtpInserted(String otp) {
        VerifyOTPRequest verifyOTPRequest = new VerifyOTPRequest();
        verifyOTPRequest.contact = contact;
        verifyOTPRequest.otp = otp;
        // The device id travels with the code so the server can tie the session to this device.
        verifyOTPRequest.device_id = Variables.DEVICE_ID;
        verifyOTPRequest.restaurant_id = "591";
        verifyOTPRequest.group_id = "356";
        RestService.verify_otp(verifyOTPRequest, new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                Helper.closeLoadingSpinner();
                if (!response.isSuccessful()) {
                    //show error message
                    Helper.showMessageOK(LoginActivity.this, "Unable to verify otp.", null);
                    return;
                }
                JsonObject result = response.body().getAsJsonObject("result");
                // Both fields are optional in the reply. When one is absent, the value already in
                // the token is kept.
                if (result.has("session")) {
                    token.session_token = result.get("session").getAsString();
                }
                if (result.has("member_id")) {
                    token.member_id = result.get("member_id").getAsString();
                }
                profile.contact = contact;
                // A number unknown to check_contact leads to registration, with the profile
                // carrying the verified contact. A known number logs in with the session just
                // received.
                if (!contact_exists) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment_container, RegisterFragment.newInstance(profile)).addToBackStack(null).commit();
                } else {
                    //existing user
                    Variables.LOGIN_TOKEN = token;
                    // loginSession reads the session and member id from Variables.LOGIN_TOKEN, so
                    // the global is set first.
                    loginSession();
                }
            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                Helper.closeLoadingSpinner();
                Helper.showMessageOK(LoginActivity.this, "Unable to verify otp. Please try again later.", null);
            }
        });
    }

    @Override
    public void onSubmitRegistration(UserProfile user_profile) {
        // facebook_login was fixed in onLoginResult, so the same RegisterFragment serves both
        // sign-up kinds.
        if (facebook_login) {
            registerFacebook(user_profile);
        } else {
            register(user_profile);
        }
    }

    private void register(final UserProfile user_profile) {
        Helper.showLoadingSpinner(this, "Please wait...");

        RegisterRequest request = new RegisterRequest();
        request.restaurant_id = "591";
        request.group_id = "356";
        request.device_id = Variables.DEVICE_ID;

        request.member_referral = user_profile.member_referral;
        request.consent_email = user_profile.consent_email;
        request.consent_sms = user_profile.consent_sms;
        request.consent_result = user_profile.consent_result;

        request.Title = user_profile.title;
        request.FirstName = user_profile.first_name;
        request.LastName = user_profile.last_name;
        request.Gender = user_profile.gender;
        request.Email = user_profile.email;
        request.Contact = user_profile.contact;
        request.DOB = user_profile.dob;
        // Card number, NRIC and referral are not collected on this screen and are always sent as
        // "0".
        request.CardNumber = "0";
        request.NRIC = "0";
        request.Referral = "0";

        RestService.register(request, new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                Helper.closeLoadingSpinner();
                if (!response.isSuccessful()) {
                    //show error message
                    Helper.showMessageOK(LoginActivity.this, "Unable to register user.", null);
                    return;
                }
                JsonObject result = response.body().getAsJsonObject("result");
                // Here the session comes from result.session and the member id from
                // result.response.member_id. member_data is itself a JSON string inside the reply,
                // so it is parsed a second time into the profile.
                token.session_token = result.get("session").getAsString();
                token.member_id = result.get("response").getAsJsonObject().get("member_id").getAsString();
                String member_data = result.get("member_data").getAsString();
                JsonObject o = new Gson().fromJson(member_data, JsonObject.class);
                UserProfile profile = new UserProfile(o);

                //save login token
                Variables.LOGIN_TOKEN = token;
                // Both records are saved and the globals set before fetchToken, which reads
                // Variables.USER_PROFILE for the id and refresh token.
                Helper.saveStringData(getApplicationContext(), "login_token", Variables.LOGIN_TOKEN.toJson());
                Helper.saveStringData(getApplicationContext(), "user_profile", member_data);
                Variables.USER_PROFILE = profile;
                // false sends the user to HomeActivity once the tokens arrive, with no further
                // member refresh.
                fetchToken(false);
            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                Helper.closeLoadingSpinner();
                Helper.showMessageOK(LoginActivity.this, "Unable to register user. Please try again later.", null);
            }
        });
    }

    private void registerFacebook(final UserProfile user_profile) {
        //call register_fb webservice
        Helper.showLoadingSpinner(this, "Please wait...");

        FBRegisterRequest request = new FBRegisterRequest();
        request.restaurant_id = "591";
        request.group_id = "356";
        request.device_id = Variables.DEVICE_ID;

        request.member_referral = user_profile.member_referral;
        request.consent_email = user_profile.consent_email;
        request.consent_sms = user_profile.consent_sms;
        request.consent_result = user_profile.consent_result;

        request.title = user_profile.title;
        request.first_name = user_profile.first_name;
        request.last_name = user_profile.last_name;
        request.gender = user_profile.gender;
        request.email = user_profile.email;
        request.contact = user_profile.contact;
        request.dob = user_profile.dob;
        // The Facebook id, photo and access token come from the profile RegisterFragment returns,
        // which started as the LoginFragment profile.
        request.fb_id = user_profile.fb_id;
        request.fb_other_id = user_profile.fb_other_id;
        request.fb_photo = user_profile.fb_photo;
        request.fb_access_token = user_profile.fb_access_token;

        request.card_number = "0";
        request.nric = "0";

        RestService.fb_register(request, new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                Helper.closeLoadingSpinner();
                if (!response.isSuccessful()) {
                    //show error message
                    Helper.showMessageOK(LoginActivity.this, "Unable to register user.", null);
                    return;
                }
                JsonObject result = response.body().getAsJsonObject("result");
                // Unlike register, the session token arrives in result.msg, and the member id is
                // taken from the parsed member_data's id.
                token.session_token = result.get("msg").getAsString();
                String member_data = result.get("member_data").getAsString();
                JsonObject o = new Gson().fromJson(member_data, JsonObject.class);
                UserProfile profile = new UserProfile(o);

                token.member_id = profile.id;

                //save login token
                Variables.LOGIN_TOKEN = token;
                Helper.saveStringData(getApplicationContext(), "login_token", Variables.LOGIN_TOKEN.toJson());
                Helper.saveStringData(getApplicationContext(), "user_profile", member_data);
                Variables.USER_PROFILE = profile;
                fetchToken(false);
            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                Helper.closeLoadingSpinner();
                Helper.showMessageOK(LoginActivity.this, "Unable to register user. Please try again later.", null);
            }
        });
    }

    /**
     * Callers must set Variables.LOGIN_TOKEN before calling, since the session token and member id
     * are read from it.
     */
    public void loginSession() {
        Helper.showLoadingSpinner(this, "Please wait...");

        LoginRequest login = new LoginRequest();
        login.group_id = "356";
        login.device_id = Variables.DEVICE_ID;
        login.session_token = Variables.LOGIN_TOKEN.session_token;
        login.member_id = Variables.LOGIN_TOKEN.member_id;
        login.loyalty_group_id = "356";

        RestService.login(login, new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                Helper.closeLoadingSpinner();
                if (!response.isSuccessful()) {
                    //show error message
                    loginFailed("Unable to login with session.");
                    return;
                }
                JsonObject result = response.body().getAsJsonObject("result");
                // Checks run in order, and each failure ends in loginFailed. They are: msg
                // missing; code missing or 2 (suspended); msg "login_fail" (expired); member_data
                // missing. For example {"msg":"login_fail","code":1} passes the first two and
                // fails with "Session expired."
                if (!result.has("msg")) {
                    loginFailed("Unable to login with session.");
                    return;
                }

                if (!result.has("code") || result.get("code").getAsInt() == 2) {
                    //suspended
                    loginFailed("Member has been suspended.");
                    return;
                }

                if (result.get("msg").getAsString().contentEquals("login_fail")) {
                    //login_fail
                    loginFailed("Session expired.");
                    return;
                }

                if (!result.has("member_data")) {
                    loginFailed("Unable to login with session.");
                    return;
                }

                String member_data = result.get("member_data").getAsString();
                JsonObject o = new Gson().fromJson(member_data, JsonObject.class);
                UserProfile profile = new UserProfile(o);

                //save login token
                Variables.LOGIN_TOKEN = token;
                Helper.saveStringData(getApplicationContext(), "login_token", Variables.LOGIN_TOKEN.toJson());
                Helper.saveStringData(getApplicationContext(), "user_profile", member_data);
                Variables.USER_PROFILE = profile;

                if (facebook_login) {
                    // For a Facebook user new to the server, the fb_* values are copied from the
                    // LoginFragment profile. The new profile is published to Variables first,
                    // because updateFacebookId reads them from there.
                    if (!facebook_user_exists) {
                        //new facebook_user
                        profile.fb_id = LoginActivity.this.profile.fb_id;
                        profile.fb_other_id = LoginActivity.this.profile.fb_other_id;
                        profile.fb_photo = LoginActivity.this.profile.fb_photo;
                        profile.fb_access_token = LoginActivity.this.profile.fb_access_token;
                        Variables.USER_PROFILE = profile;
                        updateFacebookId();
                    }
                }

                // Runs right after updateFacebookId is started, without waiting for its reply.
                fetchToken(false);
            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                Helper.closeLoadingSpinner();
                loginFailed("Unable to login with session. Please try again later.");
            }
        });
    }

    private void loginFacebook() {
        Helper.showLoadingSpinner(this, "Please wait...");
        FBLoginRequest login = new FBLoginRequest();
        // fb_id comes from the token that onLoginResult placed in Variables.LOGIN_TOKEN.
        login.fb_id = Variables.LOGIN_TOKEN.fb_id;
        login.device_id = Variables.DEVICE_ID;
        login.group_id = "356";
        login.loyalty_group_id = "356";
        RestService.fb_login(login, new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                // A non-2xx reply is still read, from its error body, so its code and msg take the
                // same branches. Parse errors, such as a missing body or field, end in the generic
                // Facebook message.
                try {
                    Helper.closeLoadingSpinner();
                    JsonObject result;
                    if (response.isSuccessful()) {
                        result = response.body().getAsJsonObject("result");
                    } else {
                        JsonObject error = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
                        result = error.get("result").getAsJsonObject();
                    }

                    int code = result.get("code").getAsInt();
                    // Code 0 with msg "new_fb_user" starts the phone step for a new account. Code
                    // 0 with any other msg falls through to the generic failure message.
                    if (code == 0 && result.get("msg").getAsString().contentEquals("new_fb_user")) {
                        //new facebook user
                        facebook_user_exists = false;
                        getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment_container, ContactFragment.newInstance()).addToBackStack(null).commit();
                        return;
                    }
                    // For a known Facebook user, msg holds the session token. The phone number is
                    // still verified by code before loginSession runs.
                    if (result.get("code").getAsInt() == 1) {
                        //existing facebook user, session_token is returned
                        facebook_user_exists = true;
                        token.session_token = result.get("msg").getAsString();
                        getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment_container, ContactFragment.newInstance()).addToBackStack(null).commit();
                    } else if (result.get("code").getAsInt() == 2) {
                        Helper.showMessageOK(LoginActivity.this, "Member has been suspended.", null);
                    } else {
                        Helper.showMessageOK(LoginActivity.this, "Unable to login with facebook.", null);
                    }

                } catch (Exception e) {
                    //show error message
                    Helper.showMessageOK(LoginActivity.this, "Unable to login with facebook.", null);
                }
            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                Helper.closeLoadingSpinner();
                Helper.showMessageOK(LoginActivity.this, "Unable to login with facebook. Please try again later.", null);
            }
        });
    }

    private void updateFacebookId() {
        //send facebook details of the member in background
        FBUpdateIdRequest request = new FBUpdateIdRequest();
        request.group_id = "356";
        // All values come from Variables.USER_PROFILE, so callers set the fb_* fields there first.
        // The replies are not acted on, and the login flow continues either way.
        request.member_id = Variables.USER_PROFILE.id;
        request.fb_id = Variables.USER_PROFILE.fb_id;
        request.fb_other_id = Variables.USER_PROFILE.fb_other_id;
        request.fb_photo = Variables.USER_PROFILE.fb_photo;
        request.fb_access_token = Variables.USER_PROFILE.fb_access_token;

        RestService.fb_update_id(request, new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {

            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {

            }
        });
    }

    private void fetchLatestMemberData() {
        // Called only when the profile in Variables already holds an api_token and an id.
        RestService.fetch_latest_member_data(Variables.USER_PROFILE.api_token, Variables.USER_PROFILE.id, new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                // Any failure, here or in onFailure, falls back to fetchToken(false), which gets
                // new tokens and still opens HomeActivity.
                if (!response.isSuccessful()) {
                    fetchToken(false);
                    return;
                }
                // Code "0" marks an invalid user. Any other value counts as success: with code
                // "1", status becomes 1 and member_data is read, as an object here rather than a
                // string as in loginSession.
                int status = response.body().get("code").getAsString().contentEquals("0") ? 0 : 1;
                if (status == 0) {
                    //invalid user
                    fetchToken(false);
                } else {
                    JsonObject o = response.body().getAsJsonObject("member_data");
                    UserProfile profile = new UserProfile(o);

                    if (facebook_login) {
                        if (!facebook_user_exists) {
                            //new facebook_user
                            profile.fb_id = LoginActivity.this.profile.fb_id;
                            profile.fb_other_id = LoginActivity.this.profile.fb_other_id;
                            profile.fb_photo = LoginActivity.this.profile.fb_photo;
                            profile.fb_access_token = LoginActivity.this.profile.fb_access_token;
                            updateFacebookId();
                        }
                    }

                    // The fresh member_data replaces the whole profile object, so the current api
                    // and refresh tokens are saved beforehand and put back onto it.
                    String api_token = Variables.USER_PROFILE.api_token;
                    String refresh_token = Variables.USER_PROFILE.refresh_token;
                    Variables.USER_PROFILE = profile;
                    Variables.USER_PROFILE.api_token = api_token;
                    Variables.USER_PROFILE.refresh_token = refresh_token;


                    //save login token
                    Variables.LOGIN_TOKEN = token;
                    Helper.saveStringData(getApplicationContext(), "login_token", Variables.LOGIN_TOKEN.toJson());
                    // The profile is stored as Gson output of the object, so the saved record
                    // keeps the tokens that member_data lacks.
                    String profileString = new Gson().toJson(Variables.USER_PROFILE);
                    Helper.saveStringData(getApplicationContext(), "user_profile", profileString);
                    fetchToken(false);
                }
            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                fetchToken(false);
            }
        });
    }

    private void fetchToken(final boolean fetchLatestMemberData) {
        // Needs Variables.USER_PROFILE and its id to be set. Every caller assigns the profile
        // before getting here.
        String refreshToken = Variables.USER_PROFILE.refresh_token;
        if (refreshToken == null || refreshToken.contentEquals("")) {
            //fallback refresh token derived from the member id
            refreshToken = Helper.md5_hash((Variables.USER_PROFILE.id.trim() + "PASS_KEY_PLACEHOLDER").trim());
        }

        RestService.fetch_token(Variables.USER_PROFILE.id, refreshToken, new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                // A non-2xx reply is handled like a lost connection: OK closes the activity
                // without going further.
                if (!response.isSuccessful()) {
                    //show error message
                    Helper.showMessageOK(LoginActivity.this, "No internet access, please connect to internet and re-launch the app.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginActivity.this.finish();
                        }
                    });
                    return;
                }

                if (!response.body().has("code")) {
                    return;
                }
                // Code "0" wipes the globals and both saved records. On OK this activity is
                // restarted from its own intent, and onCreate then finds no token and shows the
                // login flow.
                if (response.body().get("code").getAsString().contentEquals("0")) {
                    //invalid user
                    Variables.USER_PROFILE = null;
                    Variables.LOGIN_TOKEN = null;
                    Helper.removeStringData(getApplicationContext(), "login_token");
                    Helper.removeStringData(getApplicationContext(), "user_profile");
                    Helper.showMessageOK(LoginActivity.this, "User token invalid, please login again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = getIntent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            finish();
                            startActivity(intent);
                        }
                    });
                } else {
                    // Requires Variables.LOGIN_TOKEN to be set, because it is saved again together
                    // with the profile that now holds the new tokens.
                    Variables.USER_PROFILE.api_token = response.body().get("api_token").getAsString();
                    Variables.USER_PROFILE.refresh_token = response.body().get("refresh_token").getAsString();
                    //save login token
                    Helper.saveStringData(getApplicationContext(), "login_token", Variables.LOGIN_TOKEN.toJson());
                    String profileString = new Gson().toJson(Variables.USER_PROFILE);
                    Helper.saveStringData(getApplicationContext(), "user_profile", profileString);
                    // True refreshes member data next, and that call ends in fetchToken(false).
                    // False goes straight to HomeActivity.
                    if (fetchLatestMemberData) {
                        fetchLatestMemberData();
                    } else {
                        loginCompleted();
                    }
                }
            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                //show error message
                Helper.showMessageOK(LoginActivity.this, "No internet access, please connect to internet and re-launch the app.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.this.finish();
                    }
                });
            }
        });
    }


    private void loginCompleted() {
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        // Finishing after the start removes this activity, so back from HomeActivity does not
        // return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void loginFailed(String errorMessage) {
        // The token global is cleared and "login_token" is overwritten with an empty string, while
        // "user_profile" keeps its saved value. Logging out of the Facebook SDK clears its session
        // as well.
        Variables.LOGIN_TOKEN = null;
        Helper.saveStringData(getApplicationContext(), "login_token", "");
        Variables.USER_PROFILE = null;
        LoginManager.getInstance().logOut();
        Helper.showMessageOK(LoginActivity.this, errorMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On OK a fresh LoginActivity starts, and this one finishes, so the flow begins
                // again from the first fragment.
                Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
