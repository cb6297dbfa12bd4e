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
 * Asks for the member's mobile number and hands it to the host, which must implement
 * {@link ContactFragment.OnFragmentInteractionListener}.
 */
public class ContactFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    public ContactFragment() {
        // Required empty public constructor
    }

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        final EditText txt_contact = (EditText) view.findViewById(R.id.txt_contact);
        Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contact = txt_contact.getText().toString().trim();
                if (contact.isEmpty()) {
                    txt_contact.setError("Contact is required");
                    return;
                }
                if (mListener != null) {
                    mListener.onContactInserted(contact);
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
        void onContactInserted(String contact);
    }
}
