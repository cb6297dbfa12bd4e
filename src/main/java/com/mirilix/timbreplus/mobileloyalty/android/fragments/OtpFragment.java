package com.mirilix.timbreplus.mobileloyalty.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mirilix.timbreplus.mobileloyalty.android.R;

/**
 * Asks for the one-time code sent to the member's number, or for a new code, and hands either to
 * the host, which must implement {@link OtpFragment.OnFragmentInteractionListener}.
 */
public class OtpFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    public OtpFragment() {
        // Required empty public constructor
    }

    public static OtpFragment newInstance() {
        return new OtpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otp, container, false);
        final EditText txt_otp = (EditText) view.findViewById(R.id.txt_otp);
        Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = txt_otp.getText().toString().trim();
                if (otp.isEmpty()) {
                    txt_otp.setError("OTP is required");
                    return;
                }
                if (mListener != null) {
                    mListener.onOtpInserted(otp);
                }
            }
        });
        Button btn_resend = (Button) view.findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRequestNewOtp();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    public interface OnFragmentInteractionListener {
        void onOtpInserted(String otp);

        void onRequestNewOtp();
    }
}
