/*
 * Presents two login paths and reports the outcome to the hosting activity through
 * OnFragmentInteractionListener.onLoginResult. The mobile button reports MOBILE_LOGIN_SELECTED at
 * once, with a Session-type LoginToken and an empty UserProfile. The Facebook button starts a
 * web-only Facebook login. The SDK's result comes back through onActivityResult into
 * callbackManager, whose registered callback issues a Graph "me" request. When that request
 * completes, the callback builds a UserProfile and a Facebook-type token and reports
 * FB_LOGIN_SUCCESS. mListener is set in onAttach and cleared in onDetach, so each report is
 * guarded by a null check.
 */
package com.mirilix.timbreplus.mobileloyalty.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.models.LoginToken;
import com.mirilix.timbreplus.mobileloyalty.android.models.UserProfile;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LoginFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginFragment extends Fragment {
    /**
     * Hosting activity, cast in onAttach and set to null in onDetach; a callback that arrives
     * after detach finds it null and drops its result.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Passed as the first argument of onLoginResult so the listener can tell which login path
     * produced the token and profile.
     */
    public static final int FB_LOGIN_SUCCESS = 1;
    public static final int MOBILE_LOGIN_SELECTED = 2;

    /**
     * Created in initFacebookLogin during onCreateView; onActivityResult forwards to it, so it
     * must exist before any activity result arrives.
     */
    private CallbackManager callbackManager;
    private Button fbLoginButton;
    private Button mobileLoginButton;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and puts nothing into the fragment's arguments bundle.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Runs on the inflated view because it looks up fb_login_button there and creates
        // callbackManager.
        initFacebookLogin(view);

        mobileLoginButton = (Button) view.findViewById(R.id.mobile_login_button);
        mobileLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile path sends a Session token with no other fields set and a fresh
                // UserProfile, leaving the listener to gather mobile details.
                LoginToken token = new LoginToken();
                token.tokenType = LoginToken.eTokenType.Session;
                if (mListener != null) {
                    mListener.onLoginResult(MOBILE_LOGIN_SELECTED, token, new UserProfile());
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a host without the interface fail at attach time rather than on the
        // first login.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Facebook SDK can deliver it to the callback registered in
        // initFacebookLogin; callbackManager is non-null only once onCreateView has run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initFacebookLogin(View view) {
        // Logs out any existing Facebook session each time the view is built, so every button
        // press starts a fresh login instead of reusing a cached one.
        LoginManager.getInstance().logOut();

        callbackManager = CallbackManager.Factory.create();
        // Read permissions requested at login; the email permission is what lets the Graph request
        // return the "email" field read in onCompleted.
        final List<String> fb_permissions = Arrays.asList("email", "public_profile");

        fbLoginButton = (Button) view.findViewById(R.id.fb_login_button);
        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WEB_ONLY makes the SDK use a web dialog rather than a native app login.
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
                // Passing the fragment, not its activity, makes the result arrive in this
                // fragment's onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, fb_permissions);
            }
        });

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The login result carries only the access token; the profile fields come from
                // this asynchronous Graph call, answered in onCompleted.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            UserProfile profile = new UserProfile();
                            // getString throws when a key is absent, so id, first_name, last_name,
                            // email and the picture chain are required: if any is missing, control
                            // jumps to the outer catch and no result is reported.
                            profile.fb_id = object.getString("id");
                            profile.first_name = object.getString("first_name");
                            profile.last_name = object.getString("last_name");
                            profile.email = object.getString("email");
                            // Birthday is optional and is reformatted from MM/dd/yyyy text into
                            // yyyy-MM-dd, reordering to year, month, day. A parse failure only
                            // logs and leaves dob unset, and the rest of the login goes on.
                            if (object.has("birthday")) {
                                String backendFormat = "yyyy-MM-dd";
                                String fbFormat = "MM/dd/yyyy";
                                SimpleDateFormat fbDate = new SimpleDateFormat(fbFormat);
                                SimpleDateFormat backendDate = new SimpleDateFormat(backendFormat);
                                String fbDateString = object.getString("birthday");
                                try {
                                    Date date = fbDate.parse(fbDateString);
                                    String backendDateString = backendDate.format(date);
                                    profile.dob = backendDateString;
                                } catch (Exception e) {
                                    Log.e("LoginFragment", "Facebook birthday is not in correct format");
                                }
                            }
                            // Gender is matched case-insensitively against the gender_array
                            // resource and stored in the resource's own spelling; if nothing
                            // matches, gender stays unset.
                            if (object.has("gender")) {
                                String fbGender = object.getString("gender");
                                String[] gender_array = getResources().getStringArray(R.array.gender_array);
                                for (String gender : gender_array) {
                                    if (fbGender.toLowerCase().contentEquals(gender.toLowerCase())) {
                                        profile.gender = gender;
                                        break;
                                    }
                                }
                            }
                            if (object.has("third_party_id")) {
                                profile.fb_other_id = object.getString("third_party_id");
                            }
                            profile.fb_access_token = loginResult.getAccessToken().getToken();
                            // Photo URL is read from the nested picture.data.url object; a missing
                            // level throws into the outer catch like a missing required field.
                            profile.fb_photo = object.getJSONObject("picture").getJSONObject("data").getString("url");

                            // The token carries only fb_id; the full profile travels as the third
                            // argument.
                            LoginToken token = new LoginToken();
                            token.tokenType = LoginToken.eTokenType.Facebook;
                            token.fb_id = profile.fb_id;
                            if (mListener != null) {
                                Log.i("FB Login", "Success, calling login result callback");
                                mListener.onLoginResult(FB_LOGIN_SUCCESS, token, profile);
                            }
                        } catch (Exception e) {
                            // Catches missing required fields and a null object, for example when
                            // the Graph call itself fails; the listener is then not called.
                            Log.e("FB Login", "Error : " + e.getMessage());
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Selects which user fields the Graph "me" request returns; fields not listed here
                // never appear in object.
                parameters.putString("fields", "picture,id,name,first_name,last_name,email,birthday,gender,third_party_id");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // A cancelled login is ignored: the listener gets no result and the user stays on this
            // screen.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                // Login errors are only logged; the listener is not notified.
                Log.e("Graph Request", error.getMessage());
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * resultCode is FB_LOGIN_SUCCESS or MOBILE_LOGIN_SELECTED as sent by this fragment.
         */
        void onLoginResult(int resultCode, LoginToken token, UserProfile profile);
    }
}
