/*
 * Collects a member's registration details into a UserProfile and hands the completed profile to
 * the host activity. The profile to prefill arrives as a JSON string in the fragment arguments;
 * onCreate turns it back into an object and onCreateView copies its fields into the form.
 * onCreateView also sets up the title, gender and date pickers and starts a REST fetch of consent
 * (Pdpa) items, whose rows are appended to ll_content and record their state in pdpaResult. On
 * submit, the form is validated, the fields are copied back into profile, consent_result is built
 * from pdpaResult, and the profile goes to onSubmitRegistration.
 */
package com.mirilix.timbreplus.mobileloyalty.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.models.Pdpa;
import com.mirilix.timbreplus.mobileloyalty.android.models.UserProfile;
import com.mirilix.timbreplus.mobileloyalty.android.rest.RestService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link RegisterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegisterFragment extends Fragment {

    // the fragment initialization parameter
    private static final String ARG_PROFILE = "contact";
    /**
     * Consent state keyed by Pdpa id. Type 0 rows are stored as false. Type 2 rows hold true or
     * false. Type 1 rows have a key only while checked. Every row starts out as true, so a missing
     * key for a type 1 item is how submit detects an unchecked required box.
     */
    private Map<Integer, Boolean> pdpaResult = new HashMap<Integer, Boolean>();
    /**
     * Items from the last successful fetch, replaced as a whole on each response; submit walks
     * this list to find the required (type 1) items.
     */
    private List<Pdpa> pdpaList = new ArrayList<Pdpa>();
    private EditText txt_title;
    private EditText txt_first_name;
    private EditText txt_last_name;
    private EditText txt_gender;
    private EditText txt_dob;
    private EditText txt_email;
    private EditText txt_contact;
    private Button btn_register;
    private LinearLayout ll_content;
    /**
     * Starts as an empty profile so the views can read its fields when no arguments were set;
     * onCreate replaces it when a JSON argument exists.
     */
    private UserProfile profile = new UserProfile();

    /**
     * Set in onAttach and cleared in onDetach, so submit checks it for null before calling back.
     */
    private OnFragmentInteractionListener mListener;

    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param user the user profile to prefill the form with.
     * @return A new instance of fragment RegisterFragment.
     */
    public static RegisterFragment newInstance(UserProfile user) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        // The profile is stored as a Gson JSON string under ARG_PROFILE; onCreate reads the same
        // key and deserializes it back into a UserProfile.
        args.putString(ARG_PROFILE, new Gson().toJson(user));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_PROFILE);
            profile = new Gson().fromJson(json, UserProfile.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        ll_content = (LinearLayout)view.findViewById(R.id.ll_content);
        txt_title = (EditText)view.findViewById(R.id.txt_title);
        txt_title.setText(profile.title);
        txt_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle("Select Title")
                        .setItems(R.array.title_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The handler gets the same array resource that setItems shows, so
                                // the index which points at the label the user picked.
                                String[] array = getResources().getStringArray(R.array.title_array);
                                txt_title.setText(array[which]);
                            }
                        });
                builder.create().show();
            }
        });
        txt_first_name = (EditText)view.findViewById(R.id.txt_first_name);
        txt_first_name.setText(profile.first_name);
        txt_last_name = (EditText)view.findViewById(R.id.txt_last_name);
        txt_last_name.setText(profile.last_name);
        txt_email = (EditText)view.findViewById(R.id.txt_email);
        txt_email.setText(profile.email);
        txt_gender = (EditText)view.findViewById(R.id.txt_gender);
        txt_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle("Select Gender")
                        .setItems(R.array.gender_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String[] array = getResources().getStringArray(R.array.gender_array);
                                txt_gender.setText(array[which]);
                            }
                        });
                builder.create().show();
            }
        });
        txt_gender.setText(profile.gender);
        txt_dob = (EditText)view.findViewById(R.id.txt_dob);
        txt_dob.setText(profile.dob);
        txt_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One pattern both parses the existing text and formats the new pick, so a value
                // written here parses again next time; Locale.US keeps the digits ASCII.
                final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // Uses the inflater parameter of onCreateView, captured by this listener; the
                // dialog layout gets no parent.
                View layout = inflater.inflate(R.layout.dialog_datepicker, null, false);
                final DatePicker datepicker = (DatePicker)layout.findViewById(R.id.datePicker);
                // The upper bound is the current moment, so no future birth date can be picked.
                datepicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
                // Existing text presets the picker. For example, "1990-05-17" becomes year 1990,
                // Calendar month 4, day 17.
                if(!txt_dob.getText().toString().isEmpty())
                {
                    try {
                        Date date = dateFormatter.parse(txt_dob.getText().toString());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        datepicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    }
                    catch(Exception ex){
                        // Text that does not parse falls back to 1 January 1980.
                        datepicker.updateDate(1980, Calendar.JANUARY, 1);
                    }
                }
                else {
                    // An empty field opens the picker at 1 January 1980.
                    datepicker.updateDate(1980, Calendar.JANUARY, 1);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle("Select Date")
                        .setView(layout)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Calendar calendar = Calendar.getInstance();
                                // DatePicker months are zero-based like Calendar, so they pass
                                // straight through. For example, 1990 / 4 / 17 formats to
                                // "1990-05-17".
                                calendar.set(datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth());
                                txt_dob.setText(dateFormatter.format(calendar.getTime()));
                            }
                        })
                        .setNegativeButton("Cancel", null);
                builder.create().show();
            }
        });
        txt_contact = (EditText)view.findViewById(R.id.txt_contact);
        txt_contact.setText(profile.contact);
        btn_register = (Button) view.findViewById(R.id.btn_register);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validate the form.
                if (txt_title.getText().toString().isEmpty()) {
                    // Checks run in form order and return at the first empty field, so only one
                    // error shows per tap; date of birth and contact are not required.
                    txt_title.setError("Title is required");
                    return;
                }
                if (txt_first_name.getText().toString().isEmpty()) {
                    txt_first_name.setError("First Name is required");
                    return;
                }
                if (txt_last_name.getText().toString().isEmpty()) {
                    txt_last_name.setError("Last Name is required");
                    return;
                }
                if (txt_gender.getText().toString().isEmpty()) {
                    txt_gender.setError("Gender is required");
                    return;
                }
                if (txt_email.getText().toString().isEmpty()) {
                    txt_email.setError("Email is required");
                    return;
                }
                // Validate if all check has been checked.
                for(Pdpa pdpa : pdpaList)
                {
                    // Only type 1 items are mandatory. Their row is found through the "pdpa_<id>"
                    // tag set in getPdpaView, and the error is shown on that checkbox.
                    if(pdpa.pdpa_type == 1) {
                        if(!pdpaResult.containsKey(pdpa.id)) {
                            CheckedTextView cb_content = (CheckedTextView) ll_content.findViewWithTag(String.format("pdpa_%d", pdpa.id));
                            cb_content.setError("Check is required");
                            return;
                        }
                    }
                }

                // Get all the input data.
                profile.title = txt_title.getText().toString();
                profile.first_name = txt_first_name.getText().toString();
                profile.last_name = txt_last_name.getText().toString();
                // Only the first character of the chosen label is stored, so a label such as
                // "Male" is saved as "M"; the earlier check guarantees the text is not empty.
                profile.gender = txt_gender.getText().toString().substring(0, 1);
                profile.email = txt_email.getText().toString();
                profile.dob = txt_dob.getText().toString();
                profile.contact = txt_contact.getText().toString();
                // The referral value is derived by passing the trimmed contact text to
                // Helper.sha256.
                profile.member_referral = Helper.sha256(profile.contact.trim());
                // The consent strings are reset on each submit; the email and SMS ones stay empty
                // and consent_result is filled below.
                profile.consent_email = "";
                profile.consent_sms = "";
                profile.consent_result = "";

                try {
                    // A TreeMap orders the entries by id, so the array lists consents in ascending
                    // id order. For example, {7:true, 3:false} gives
                    // [{"id":3,"result":0},{"id":7,"result":1}]. Type 0 items appear with result
                    // 0.
                    Map<Integer, Boolean> sortedMap = new TreeMap<Integer, Boolean>(pdpaResult);
                    JSONArray jsonArray = new JSONArray();
                    for(int i = 0; i < sortedMap.size(); i++) {
                        // The key set is turned into an array on every pass so that the i-th key
                        // in sorted order can be picked.
                        Integer key = (Integer)sortedMap.keySet().toArray()[i];
                        Boolean result = sortedMap.get(key);
                        JSONObject object = new JSONObject();
                        object.put("id", key);
                        object.put("result", result ? 1 : 0);
                        jsonArray.put(object);
                    }
                    // If building the JSON throws, the catch below leaves consent_result as the
                    // empty string set above and submission still goes ahead.
                    profile.consent_result = jsonArray.toString();
                }
                catch(Exception ex)
                {

                }

                // The filled profile is delivered only while the fragment is attached to a
                // listener.
                if (mListener != null) {
                    mListener.onSubmitRegistration(profile);
                }
            }
        });

        // The consent fetch starts each time the view is created; rows are added later, when the
        // response arrives.
        getPdpa();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context fails here with a
        // RuntimeException.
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

    private void getPdpa(){
        RestService.pdpa("12", new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // Rows are built with the activity's inflater, so a response that arrives after
                // the fragment has left its activity is ignored.
                if (!response.isSuccessful() || getActivity() == null) {
                    return;
                }

                // Add all the pdpa to the content layout.
                JsonArray jsonArray = response.body().getAsJsonArray();
                // The TypeToken keeps the generic element type, so Gson builds Pdpa objects rather
                // than untyped maps.
                Type listType = new TypeToken<ArrayList<Pdpa>>(){}.getType();
                List<Pdpa> list = new Gson().fromJson(jsonArray.toString(), listType);
                pdpaList.clear();
                pdpaList.addAll(list);
                for(Pdpa pdpa : pdpaList)
                {
                    View view = getPdpaView(pdpa);
                    ll_content.addView(view);
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // On failure the error is only logged: no rows are added and pdpaList stays as it
                // was, so submit finds no new required items.
                Log.e("Pdpa", "Error");
            }
        });
    }

    private View getPdpaView(final Pdpa data) {
        View rowView = getActivity().getLayoutInflater().inflate(R.layout.listview_pdpa_item, null);
        Integer pdpaID = data.id;
        final CheckedTextView cb_content = (CheckedTextView)rowView.findViewById(R.id.cb_content);
        // The tag is how the submit handler finds this row's checkbox by item id.
        cb_content.setTag(String.format("pdpa_%d", data.id));
        // Every row starts checked, and its state is recorded as true before the type-specific
        // branches below adjust it.
        cb_content.setChecked(true);
        pdpaResult.put(pdpaID, true);
        cb_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click handler flips the checkmark by hand and keeps pdpaResult in step with
                // what is shown.
                if(cb_content.isChecked())
                {
                    cb_content.setChecked(false);
                    // Unchecking a required item removes its key, which submit treats as not
                    // agreed; an optional type 2 item keeps a false entry so its refusal is still
                    // sent.
                    if(data.pdpa_type == 1)
                    {
                        if (pdpaResult.containsKey(pdpaID)) {
                            pdpaResult.remove(pdpaID);
                        }
                    }
                    else if(data.pdpa_type == 2)
                    {
                        pdpaResult.put(pdpaID, false);
                    }
                }
                else
                {
                    // Re-checking any item records true again.
                    cb_content.setChecked(true);
                    pdpaResult.put(pdpaID, true);
                }
            }
        });
        TextView tv_text = (TextView) rowView.findViewById(R.id.tv_text);
        // Type 0 is plain text with the checkbox hidden and a stored result of false. Type 1 is
        // marked with "* ". Any type outside 0 to 2 keeps both views visible and stays recorded as
        // true.
        if(data.pdpa_type == 0) {
            tv_text.setText(data.pdpa_content);
            cb_content.setVisibility(View.GONE);
            pdpaResult.put(pdpaID, false);
        }
        else if(data.pdpa_type == 1) {
            cb_content.setText("* " + data.pdpa_content);
            tv_text.setVisibility(View.GONE);
        }
        else if(data.pdpa_type == 2) {
            cb_content.setText(data.pdpa_content);
            tv_text.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the profile after validation, with the form fields and consent_result filled
         * in.
         */
        void onSubmitRegistration(UserProfile user);
    }
}
