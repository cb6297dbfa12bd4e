/*
 * Every call to the back end. Each method sends its request and hands the answer to callback on
 * the main thread. The back end's address is the setting "rest.base_url" (a system property),
 * http://localhost:8080/ when it is not set.
 */
package com.mirilix.timbreplus.mobileloyalty.android.rest;

import com.mirilix.timbreplus.mobileloyalty.android.generic.Constant;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.CalculateOrderRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.CheckContactRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.DeleteNotificationRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.FBLoginRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.FBRegisterRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.FBUpdateIdRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.LoginRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.NotificationRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.PastTransactionRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.PullAllDataRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.RegisterRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.UpdateProfileRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.VerifyOTPRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public class RestService {
    /**
     * api() reads this property anew on every request, so changing it between calls moves later
     * requests to the new address. Retrofit rejects a base URL whose path does not end in a slash,
     * so the value needs one, as the default has.
     */
    public static final String BASE_URL_SETTING = "rest.base_url";

    /**
     * The client last built and the address it was built for. Both are read and written only
     * inside the synchronized api(), so they change together.
     */
    private static Api api;
    private static String apiBaseUrl;

    interface Api {
        @POST("check_contact") Call<JsonObject> check_contact(@Body CheckContactRequest request);
        @POST("verify_otp") Call<JsonObject> verify_otp(@Body VerifyOTPRequest request);
        @POST("register") Call<JsonObject> register(@Body RegisterRequest request);
        @POST("fb_register") Call<JsonObject> fb_register(@Body FBRegisterRequest request);
        @POST("login") Call<JsonObject> login(@Body LoginRequest request);
        @POST("fb_login") Call<JsonObject> fb_login(@Body FBLoginRequest request);
        @POST("fb_update_id") Call<JsonObject> fb_update_id(@Body FBUpdateIdRequest request);

        @FormUrlEncoded @POST("fetch_latest_member_data")
        Call<JsonObject> fetch_latest_member_data(@Field("api_token") String api_token, @Field("id") String id);

        @FormUrlEncoded @POST("fetch_token")
        Call<JsonObject> fetch_token(@Field("id") String id, @Field("refresh_token") String refresh_token);

        @FormUrlEncoded @POST("qr_code")
        Call<JsonObject> qr_code(@Field("api_token") String api_token, @Field("id") String id, @Field("check") String check);

        @GET("pdpa/{mobile_group_id}") Call<JsonArray> pdpa(@Path("mobile_group_id") String mobile_group_id);
        @POST("update_profile") Call<JsonObject> update_profile(@Body UpdateProfileRequest request);
        @POST("get_notification") Call<JsonObject> get_notification(@Body NotificationRequest request);
        @POST("delete_notification") Call<JsonObject> delete_notification(@Body DeleteNotificationRequest request);
        @GET("get_song_dedication_url") Call<JsonObject> get_song_dedication_url();

        @FormUrlEncoded @POST
        Call<ResponseBody> send_song_dedication(@Url String url, @FieldMap Map<String, String> params);

        @GET("mobile_group_restaurants/{mobile_group_id}") Call<JsonArray> mobile_group_restaurants(@Path("mobile_group_id") String mobile_group_id);
        @POST("get_all_data") Call<JsonObject> get_all_data(@Body PullAllDataRequest request);
        @POST("calculate_order") Call<JsonObject> calculate_order(@Body CalculateOrderRequest request);

        @FormUrlEncoded @POST("confirm_order")
        Call<JsonObject> confirm_order(@Field("reference_id") String reference_id);

        /**
         * Like pdpa and mobile_group_restaurants, past_transaction answers with a JSON array, not
         * an object.
         */
        @POST("past_transaction") Call<JsonArray> past_transaction(@Body PastTransactionRequest request);
    }

    /** The client for the current setting, made anew when the setting changes. */
    private static synchronized Api api() {
        String baseUrl = System.getProperty(BASE_URL_SETTING, "http://localhost:8080/");
        // A new client is built when there is none yet or when the property differs from the
        // cached address. For example, switching to base + "down/" and back builds two clients,
        // and each request goes to whichever address was set when it was sent.
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            // If Retrofit rejects the address, the exception leaves this method before either
            // field is assigned, so the old client and address stay paired.
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Api.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }

    /**
     * Each wrapper fetches the client again, so the property is checked per request, and enqueue
     * returns at once. Retrofit calls onResponse for any HTTP answer, error statuses included, and
     * onFailure only when the request or the parsing of its answer fails.
     */
    public static void check_contact(CheckContactRequest request, Callback<JsonObject> callback) {
        api().check_contact(request).enqueue(callback);
    }

    public static void verify_otp(VerifyOTPRequest request, Callback<JsonObject> callback) {
        api().verify_otp(request).enqueue(callback);
    }

    public static void register(RegisterRequest request, Callback<JsonObject> callback) {
        api().register(request).enqueue(callback);
    }

    public static void fb_register(FBRegisterRequest request, Callback<JsonObject> callback) {
        api().fb_register(request).enqueue(callback);
    }

    public static void login(LoginRequest request, Callback<JsonObject> callback) {
        api().login(request).enqueue(callback);
    }

    public static void fb_login(FBLoginRequest request, Callback<JsonObject> callback) {
        api().fb_login(request).enqueue(callback);
    }

    public static void fb_update_id(FBUpdateIdRequest request, Callback<JsonObject> callback) {
        api().fb_update_id(request).enqueue(callback);
    }

    /**
     * The token and id travel as form fields, not in a JSON body.
     */
    public static void fetch_latest_member_data(String api_token, String id, Callback<JsonObject> callback) {
        api().fetch_latest_member_data(api_token, id).enqueue(callback);
    }

    /**
     * Sends id and refresh_token as form fields; unlike fetch_latest_member_data and qr_code, it
     * carries no api_token.
     */
    public static void fetch_token(String id, String refresh_token, Callback<JsonObject> callback) {
        api().fetch_token(id, refresh_token).enqueue(callback);
    }

    public static void qr_code(String api_token, String id, String check, Callback<JsonObject> callback) {
        api().qr_code(api_token, id, check).enqueue(callback);
    }

    public static void pdpa(String mobile_group_id, Callback<JsonArray> callback) {
        api().pdpa(mobile_group_id).enqueue(callback);
    }

    public static void update_profile(UpdateProfileRequest request, Callback<JsonObject> callback) {
        api().update_profile(request).enqueue(callback);
    }

    public static void get_notification(NotificationRequest request, Callback<JsonObject> callback) {
        api().get_notification(request).enqueue(callback);
    }

    public static void delete_notification(DeleteNotificationRequest request, Callback<JsonObject> callback) {
        api().delete_notification(request).enqueue(callback);
    }

    public static void get_song_dedication_url(Callback<JsonObject> callback) {
        api().get_song_dedication_url().enqueue(callback);
    }

    /** Posts params as a form to the dedication address that get_song_dedication_url gave. */
    public static void send_song_dedication(Map<String, String> params, Callback<ResponseBody> callback) {
        // Constant.SONG_URL is read at the moment of the call, so it must already hold the
        // address; the answer is handed back unparsed.
        api().send_song_dedication(Constant.SONG_URL, params).enqueue(callback);
    }

    /**
     * The Api method it calls is named mobile_group_restaurants, without the get_ prefix, and
     * answers with an array.
     */
    public static void get_mobile_group_restaurants(String mobile_group_id, Callback<JsonArray> callback) {
        api().mobile_group_restaurants(mobile_group_id).enqueue(callback);
    }

    public static void get_all_data(PullAllDataRequest request, Callback<JsonObject> callback) {
        api().get_all_data(request).enqueue(callback);
    }

    public static void calculate_order(CalculateOrderRequest request, Callback<JsonObject> callback) {
        api().calculate_order(request).enqueue(callback);
    }

    /**
     * Only the reference id is sent, as a form field.
     */
    public static void confirm_order(String reference_id, Callback<JsonObject> callback) {
        api().confirm_order(reference_id).enqueue(callback);
    }

    public static void get_past_transaction(PastTransactionRequest request, Callback<JsonArray> callback) {
        api().past_transaction(request).enqueue(callback);
    }
}
