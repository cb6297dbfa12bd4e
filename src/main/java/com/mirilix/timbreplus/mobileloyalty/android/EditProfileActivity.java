/*
 * Shows the signed-in member's photo, name, credit and date of birth from the shared
 * Variables.USER_PROFILE object, and lets them edit only contact number and email. Save checks
 * that both edited fields are non-empty, then updateProfile builds an UpdateProfileRequest and
 * sends it through RestService. Only a successful response writes the new contact and email back
 * into USER_PROFILE. Dismissing the success dialog returns RESULT_OK to the caller and closes the
 * screen, while errors show a message and leave the screen open.
 */
package com.mirilix.timbreplus.mobileloyalty.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Variables;
import com.mirilix.timbreplus.mobileloyalty.android.rest.RestService;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.UpdateProfileRequest;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Profile");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CircleImageView imgPhoto = (CircleImageView) findViewById(R.id.img_photo);
        // The photo is loaded only when fb_photo is non-empty; otherwise the view keeps whatever
        // image the layout gives it, and Glide shows img_profile while a load is in progress.
        if (!Variables.USER_PROFILE.fb_photo.isEmpty())
            Glide.with(this)
                    .load(Variables.USER_PROFILE.fb_photo)
                    .placeholder(R.drawable.img_profile)
                    .crossFade()
                    .into(imgPhoto);

        TextView txtName = (TextView) findViewById(R.id.txt_name);
        txtName.setText(String.format("%s %s", Variables.USER_PROFILE.first_name, Variables.USER_PROFILE.last_name));
        TextView txtValue = (TextView) findViewById(R.id.txt_value);
        // Credit is inserted as-is after a dollar sign, so a credit of "12.50" displays as
        // "$12.50" with no rounding or number formatting here.
        txtValue.setText(String.format("$%s", Variables.USER_PROFILE.credit));
        TextView txtDob = (TextView) findViewById(R.id.txt_dob);
        // An empty dob shows as blank instead of going through changeDateFormatToDisplayFormat.
        txtDob.setText("".equals(Variables.USER_PROFILE.dob) ? "" : Helper.changeDateFormatToDisplayFormat(Variables.USER_PROFILE.dob));


        // Declared final so the anonymous click listener below can read them.
        final EditText
                txt_contact = (EditText) findViewById(R.id.txt_contact),
                txt_email = (EditText) findViewById(R.id.txt_email);

        txt_contact.setText(Variables.USER_PROFILE.contact);
        txt_email.setText(Variables.USER_PROFILE.email);

        Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email is checked before contact, so with both empty only the email error
                // appears, and the early return means no request is sent; a value of only spaces
                // is not empty and passes.
                if(txt_email.getText().toString().isEmpty()){
                    txt_email.setError("Email is required");
                    return;
                }

                if(txt_contact.getText().toString().isEmpty()){
                    txt_contact.setError("Contact is required");
                    return;
                }

                updateProfile(txt_email.getText().toString(), txt_contact.getText().toString());
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing here without setResult gives the caller the default RESULT_CANCELED, so it can
        // tell this apart from a saved edit.
        finish();
        return false;
    }

    private void updateProfile(final String email, final String contact){
        // The unedited fields are copied from USER_PROFILE so the request carries the member's
        // current values next to the two new ones.
        UpdateProfileRequest request = new UpdateProfileRequest();
        request.group_id = "356";
        request.member_id = Variables.USER_PROFILE.id;
        request.first_name = Variables.USER_PROFILE.first_name;
        request.last_name = Variables.USER_PROFILE.last_name;
        request.gender = Variables.USER_PROFILE.gender;
        request.dob = Variables.USER_PROFILE.dob;
        request.contact = contact;
        request.email = email;

        RestService.update_profile(request, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // isSuccessful only checks for a 2xx status, and the response body is not read;
                // any other status leaves USER_PROFILE unchanged.
                if (response.isSuccessful()){
                    Variables.USER_PROFILE.contact = contact;
                    Variables.USER_PROFILE.email = email;

                    Helper.showMessageOK(EditProfileActivity.this, "Update profile details successfully.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // RESULT_OK is set only once the user taps OK, after the cached
                            // profile already holds the new values.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
                else
                    Helper.showMessageOK(EditProfileActivity.this, "Unable to update profile details.", null);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // onFailure covers cases with no usable response, such as a network error; the
                // null listener lets the dialog simply close so the user can try again.
                Helper.showMessageOK(EditProfileActivity.this, "Unable to update profile details. Please try again later.", null);
            }
        });
    }
}
