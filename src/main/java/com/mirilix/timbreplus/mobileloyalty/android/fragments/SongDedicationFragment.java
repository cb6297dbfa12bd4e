/*
 * Lets the signed-in user write and send a song dedication message. When the view is created, the
 * fragment fetches a dedication URL and stores it in the shared Constant.SONG_URL. Submit is
 * refused while the text or that URL is empty; otherwise the message is posted with the user's
 * email. A loading spinner covers each request and is closed in every callback path, and a counter
 * shows how many of 160 characters remain.
 */
package com.mirilix.timbreplus.mobileloyalty.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Constant;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Variables;
import com.mirilix.timbreplus.mobileloyalty.android.rest.RestService;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SongDedicationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SongDedicationFragment extends Fragment {

    private String songURL = "";
    /**
     * Kept as a field so the send callback can clear the text after a successful post.
     */
    private EditText txt_text = null;

    public static SongDedicationFragment newInstance() {
        return new SongDedicationFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the host that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_song_dedication, container, false);
        Button button = (Button)view.findViewById(R.id.btn_submit);
        txt_text = (EditText)view.findViewById(R.id.txt_text);
        final TextView txt_count = (TextView)view.findViewById(R.id.txt_count);

        TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                int countByCharacters = 160;
                // The counter shows 160 minus the current length. For example, 25 characters shows
                // 135, and more than 160 shows a negative number, because this code does not cut
                // the text.
                int remainingChars = countByCharacters - s.length();
                txt_count.setText(Integer.toString(remainingChars));
            }
        };
        txt_text.addTextChangedListener(mTextEditorWatcher);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty-text check comes first, so an empty form reports that even when no URL
                // has been stored.
                if(txt_text.getText().toString().equalsIgnoreCase(""))
                {
                    Helper.showMessageOK(getActivity(), "Unable to send song dedication with empty form.", null);
                }
                else if(Constant.SONG_URL.equalsIgnoreCase(""))
                {
                    Helper.showMessageOK(getActivity(), "Unable to send song dedication. Please try again later.", null);
                }
                else
                {
                    sendSongDedication(txt_text.getText().toString());
                }
            }
        });

        getSongDedicationURL();
        return view;
    }

    private void getSongDedicationURL()
    {
        Helper.showLoadingSpinner(getActivity(), "Please wait...");
        RestService.get_song_dedication_url(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Helper.closeLoadingSpinner();
                if (!response.isSuccessful()) {
                    Helper.showMessageOK(getActivity(), "Unable to retrieve song dedication url.", null);
                    Helper.closeLoadingSpinner();
                    return;
                }

                // The URL is read from the "url_song" field of the object under key "591" in the
                // response body and kept in Constant.SONG_URL for the submit check.
                JsonObject jsonObject = response.body().get("591").getAsJsonObject();
                Constant.SONG_URL = jsonObject.get("url_song").getAsString();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Helper.closeLoadingSpinner();
                Helper.showMessageOK(getActivity(), "Unable to retrieve song dedication url. Please try again later.", null);
            }
        });
    }

    private void sendSongDedication(String text) {
        Map<String, String> params = new HashMap<String, String>();
        // The "number" parameter is filled from the stored profile's email, and "message" holds
        // the typed text.
        params.put("number", Variables.USER_PROFILE.email);
        params.put("message", text);
        Helper.showLoadingSpinner(getActivity(), "Please wait...");
        // A raw Callback is used, and the response body is never read; only success or failure
        // matters here.
        RestService.send_song_dedication(params, new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Helper.closeLoadingSpinner();
                if (!response.isSuccessful()) {
                    Helper.showMessageOK(getActivity(), "Unable to send song dedication. Please try again later.", null);
                    Helper.closeLoadingSpinner();
                    return;
                }

                Helper.showMessageOK(getActivity(), "Song dedication sent successfully!", null);
                // Clearing the text fires the watcher, which resets the counter to 160.
                txt_text.setText("");
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Helper.closeLoadingSpinner();
                Helper.showMessageOK(getActivity(), "Unable to send song dedication. Please try again later.", null);
            }
        });
    }
}
