/*
 * Shows the signed-in user's profile from the shared Variables.USER_PROFILE and keeps a membership
 * QR code and balance current by polling a REST endpoint. While the fragment is resumed, a Timer
 * calls refreshQrCode at once and then every minute, and a local "notification" broadcast restarts
 * that schedule and shows its message. Each response updates the balance text and stores credit,
 * points and the QR string back into USER_PROFILE. The QR image is drawn off the main thread by
 * GenerateQrTask, and the balance is reported to the host activity through
 * OnFragmentInteractionListener. The lifecycle methods, the receiver and the callbacks all share
 * qr_timer, qr_task and retryCount.
 */
package com.mirilix.timbreplus.mobileloyalty.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.HomeActivity;
import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Constant;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Variables;
import com.mirilix.timbreplus.mobileloyalty.android.rest.RestService;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; the callbacks check it for null
     * because a response can arrive after detach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Every place that creates a timer first cancels and nulls the previous one. onPause,
     * onDestroyView, onDetach and failed responses stop it.
     */
    private Timer qr_timer;
    private TimerTask qr_task;
    /**
     * Counts consecutive failed or incomplete responses from 0. The fifth failure in a row sees a
     * value above 3, shows a message and resets it to 0.
     */
    private int retryCount;

    /**
     * Kept as fields because updateProfileHidden and the refresh callbacks write to them after
     * onCreateView.
     */
    private TextView txt_value, txt_dob, txt_contact, txt_email;
    private ImageView img_barcode;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all displayed data comes from Variables.USER_PROFILE.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        CircleImageView img_photo = (CircleImageView) view.findViewById(R.id.img_photo);
        // The photo is loaded only for a non-empty fb_photo; otherwise the layout's image stays.
        // fb_photo must be non-null, since isEmpty is called on it.
        if (!Variables.USER_PROFILE.fb_photo.isEmpty()) {
            Glide.with(this)
                    .load(Variables.USER_PROFILE.fb_photo)
                    .placeholder(R.drawable.img_profile)
                    .dontAnimate()
                    .into(img_photo);
        }
        TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
        // For example, first name "Ada" and last name "Lee" give "Ada Lee".
        txt_name.setText(String.format("%s %s", Variables.USER_PROFILE.first_name, Variables.USER_PROFILE.last_name));

        txt_value = (TextView) view.findViewById(R.id.txt_value);

        txt_dob = (TextView) view.findViewById(R.id.txt_dob);
        // An empty dob stays empty instead of being passed to the date formatter.
        // updateProfileHidden below may mask this value straight away.
        txt_dob.setText(Variables.USER_PROFILE.dob.contentEquals("") ? "" : Helper.changeDateFormatToDisplayFormat(Variables.USER_PROFILE.dob));
        txt_contact = (TextView) view.findViewById(R.id.txt_contact);
        txt_contact.setText(Variables.USER_PROFILE.contact);
        txt_email = (TextView) view.findViewById(R.id.txt_email);
        txt_email.setText(Variables.USER_PROFILE.email);

        img_barcode = (ImageView) view.findViewById(R.id.img_barcode);

        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("notification"));

        ((HomeActivity) getActivity()).setmListener(new HomeActivity.onRefreshHideData() {
            // HomeActivity calls this when the hide setting changes, so the fields are re-masked
            // or restored without rebuilding the view.
            @Override
            public void onRefresh() {
                updateProfileHidden();
            }
        });

        // Applied once now so the fields match Variables.HIDE_USER_PROFILE from the start.
        updateProfileHidden();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Replaces date of birth, contact and email with six asterisks when
     * Variables.HIDE_USER_PROFILE is set, and otherwise restores the same values onCreateView
     * shows. It needs the view fields, so it must only run after onCreateView.
     */
    public void updateProfileHidden() {
        if (Variables.HIDE_USER_PROFILE) {
            txt_dob.setText("******");
            txt_contact.setText("******");
            txt_email.setText("******");
        } else {
            txt_dob.setText(Variables.USER_PROFILE.dob.contentEquals("") ? "" : Helper.changeDateFormatToDisplayFormat(Variables.USER_PROFILE.dob));
            txt_contact.setText(Variables.USER_PROFILE.contact);
            txt_email.setText(Variables.USER_PROFILE.email);
        }
    }

    // On a notification, restart the periodic QR refresh and show the message
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // The message extra is read with getStringExtra, so it is null when absent, and is passed
        // to Helper.showMessageOK unchanged.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (qr_timer != null) {
                qr_timer.cancel();
            }
            qr_timer = null;
            qr_task = null;

            qr_timer = new Timer();
            qr_task = new TimerTask() {
                @Override
                public void run() {
                    refreshQrCode();
                }
            };
            // A delay of 0 sends the first request immediately, then one every 60000 ms at a fixed
            // rate.
            qr_timer.scheduleAtFixedRate(qr_task, 0, 60000);

            String message = intent.getStringExtra("message");
            Helper.showMessageOK(getActivity(), message, null);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener fails here at attach time rather than later during a
        // refresh.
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

        // Stops polling so no request starts after the fragment leaves its activity.
        if (qr_timer != null) {
            qr_timer.cancel();
        }
        qr_timer = null;
        qr_task = null;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps a notification from restarting the timer while the view is
        // torn down. The HomeActivity listener is cleared for the same reason.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        ((HomeActivity) getActivity()).setmListener(null);
        super.onDestroyView();

        if (qr_timer != null) {
            qr_timer.cancel();
        }
        qr_timer = null;
        qr_task = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Polling runs only between onResume and onPause.
        if (qr_timer != null) {
            qr_timer.cancel();
        }
        qr_timer = null;
        qr_task = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cancels any timer that a notification started while the fragment was paused, since the
        // receiver stays registered then.
        if (qr_timer != null) {
            qr_timer.cancel();
        }
        qr_timer = null;
        qr_task = null;

        qr_timer = new Timer();
        qr_task = new TimerTask() {
            @Override
            public void run() {
                refreshQrCode();
            }
        };
        qr_timer.scheduleAtFixedRate(qr_task, 0, 60000);
    }

    /**
     * Sends api_token, the user id, and a check value produced by Helper.md5_hash. That value is
     * built from id, device id and refresh token joined and trimmed, so id "7", device "abc" and
     * token "xyz" hash "7abcxyz". The timer's thread calls it, and so do the retry paths inside
     * the callbacks.
     */
    private void refreshQrCode() {
        // Captured when the request is sent; getActivity returns null if the fragment is already
        // detached.
        final Context context = getActivity();

        String api_token = Variables.USER_PROFILE.api_token;
        String check = Variables.USER_PROFILE.id + Variables.DEVICE_ID + Variables.USER_PROFILE.refresh_token;
        check = Helper.md5_hash(check.trim());
        RestService.qr_code(api_token, Variables.USER_PROFILE.id, check, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // Marks a body that lacks the field the current mode needs. It stops the QR
                    // branch from adding a second retry or resetting the count.
                    boolean balanceMissing = false;
                    String credit = "0.00";
                    String points = "0.00";
                    // Constant.CREDIT_SYSTEM picks the field: credit mode reads credit, points
                    // mode reads points and expiring. A field belonging to the other mode counts
                    // as missing.
                    if (response.body().has("credit") && Constant.CREDIT_SYSTEM) {
                        credit = response.body().get("credit").getAsString();
                    } else if (response.body().has("points") && !Constant.CREDIT_SYSTEM) {
                        // Points "120" with expiring "15" give "120 (15 expiring in 60 days)". The
                        // expiring field must be present whenever points is.
                        points = response.body().get("points").getAsString() + " (" + response.body().get("expiring").getAsString() + " expiring in 60 days)";
                    } else {
                        balanceMissing = true;
                        if (retryCount > 3) {
                            String detail = Constant.CREDIT_SYSTEM ? "credit" : "points";
                            Helper.showMessageOK(context, "Unable to retrieve " + detail + " balance.", null);
                            retryCount = 0;
                        } else {
                            retryCount += 1;
                            // This retry fires a new request at once, with no delay. Execution
                            // still continues below, so this response's QR field is also
                            // processed, but the QR branch neither resets nor retries then.
                            refreshQrCode();
                        }
                    }
                    // Both are written each time; the field of the inactive mode keeps its "0.00"
                    // default.
                    Variables.USER_PROFILE.credit = credit;
                    Variables.USER_PROFILE.points = points;
                    if (Constant.CREDIT_SYSTEM) {
                        txt_value.setText(String.format("$ %s", credit));
                    } else {
                        txt_value.setText(String.format("$ %s", points));
                    }

                    // The bitmap is drawn in the background and set on img_barcode when ready.
                    if (response.body().has("qr")) {
                        String qr_string = response.body().get("qr").getAsString();
                        Variables.USER_PROFILE.qr_code = qr_string;

                        new GenerateQrTask().execute(qr_string);

                        // A received QR code resets retryCount unless the balance lookup above
                        // is missing, whose own retries and message then stand.
                        if (!balanceMissing) retryCount = 0;
                    } else if (!balanceMissing) {
                        // A missing qr with a good balance uses the same five-attempt limit as
                        // failed requests.
                        if (retryCount > 3) {
                            Helper.showMessageOK(context, "Unable to retrieve QR code.", null);
                            retryCount = 0;
                        } else {
                            retryCount += 1;
                            refreshQrCode();
                        }
                    }
                    // Reports the same string shown in txt_value, which is the "0.00" default when
                    // the balance field was missing.
                    if (mListener != null) {
                        if (Constant.CREDIT_SYSTEM) {
                            mListener.onCreditRefreshed(credit);
                        } else {
                            mListener.onCreditRefreshed(points);
                        }
                    }

                } else {
                    // A non-success status stops the periodic timer. Only the immediate retries
                    // below continue, until onResume or a notification starts polling again.
                    if (qr_timer != null) {
                        qr_timer.cancel();
                    }
                    qr_timer = null;
                    qr_task = null;

                    // Clears any open message and blanks the QR image so a stale code is not left
                    // on screen.
                    Helper.hideMessageOK();
                    img_barcode.setImageResource(android.R.color.transparent);
                    // Only credit is reset here, and it is reported to the listener in either
                    // mode.
                    Variables.USER_PROFILE.credit = "0.00";
                    txt_value.setText(String.format("$ %s", Variables.USER_PROFILE.credit));

                    if (mListener != null) {
                        mListener.onCreditRefreshed(Variables.USER_PROFILE.credit);
                    }

                    if (retryCount > 3) {
                        Helper.showMessageOK(context, "Unable to retrieve QR code.", null);
                        retryCount = 0;
                    } else {
                        retryCount += 1;
                        refreshQrCode();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failure is handled like a non-success status. The
                // difference is that points mode reports the stored points value to the listener.
                if (qr_timer != null) {
                    qr_timer.cancel();
                }
                qr_timer = null;
                qr_task = null;

                Helper.hideMessageOK();
                img_barcode.setImageResource(android.R.color.transparent);
                Variables.USER_PROFILE.credit = "0.00";
                txt_value.setText(String.format("$ %s", Variables.USER_PROFILE.credit));

                if (mListener != null) {
                    if (Constant.CREDIT_SYSTEM) {
                        mListener.onCreditRefreshed(Variables.USER_PROFILE.credit);
                    } else {
                        mListener.onCreditRefreshed(Variables.USER_PROFILE.points);
                    }
                }

                if (retryCount > 3) {
                    Helper.showMessageOK(context, "Unable to retrieve QR code.", null);
                    retryCount = 0;
                } else {
                    retryCount += 1;
                    refreshQrCode();
                }
            }
        });
    }

    /**
     * Encodes on a background thread and sets the image on the main thread. A null bitmap leaves
     * the previous image in place.
     */
    private class GenerateQrTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return generateQrCode(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                img_barcode.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Encodes the string as a 512 by 512 QR matrix and copies it into an RGB_565 bitmap sized by
     * the matrix, black for set modules and white otherwise. Returns null when encoding throws
     * WriterException.
     */
    private Bitmap generateQrCode(String qr_content) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        try {
            BitMatrix bitMatrix = qrCodeWriter.encode(qr_content, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Implemented by the host activity. It receives the balance string after every response,
     * including the reset value after failures.
     */
    public interface OnFragmentInteractionListener {
        void onCreditRefreshed(String credit);
    }

}
