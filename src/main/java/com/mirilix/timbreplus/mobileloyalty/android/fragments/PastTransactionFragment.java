package com.mirilix.timbreplus.mobileloyalty.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Variables;
import com.mirilix.timbreplus.mobileloyalty.android.models.PastTransaction;
import com.mirilix.timbreplus.mobileloyalty.android.rest.RestService;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.PastTransactionRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's transactions from a month before today up to today, under a header with the range
 * and the totals. Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class PastTransactionFragment extends Fragment {

    private RecyclerView recyclerView;

    private OnListFragmentInteractionListener mListener;

    public PastTransactionFragment() {
    }

    public static PastTransactionFragment newInstance() {
        return new PastTransactionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_past_transaction_list, container, false);

        Context context = view.getContext();
        recyclerView = (RecyclerView) view;
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, manager.getOrientation()));

        getPastTransaction();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void getPastTransaction() {
        Calendar calendar = Calendar.getInstance();
        final Date dateTo = calendar.getTime();
        calendar.add(Calendar.MONTH, -1);
        final Date dateFrom = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Helper.showLoadingSpinner(getActivity(), "Please wait...");
        PastTransactionRequest request = new PastTransactionRequest();
        request.member_id = Variables.USER_PROFILE.id;
        request.group_id = "356";
        request.date_from = format.format(dateFrom);
        request.date_to = format.format(dateTo);

        RestService.get_past_transaction(request, new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                Helper.closeLoadingSpinner();
                List<PastTransaction> list = new ArrayList<>();
                if (response.isSuccessful()) {
                    for (JsonElement element : response.body()) {
                        list.add(new PastTransaction(element.getAsJsonObject()));
                    }
                } else {
                    Helper.showMessageOK(getActivity(), "Unable to retrieve past transactions.", null);
                }
                recyclerView.setAdapter(new MyPastTransactionRecyclerViewAdapter(dateFrom, dateTo, list, mListener));
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Helper.closeLoadingSpinner();
                Helper.showMessageOK(getActivity(), "Unable to retrieve past transactions. Please try again later.", null);
                recyclerView.setAdapter(new MyPastTransactionRecyclerViewAdapter(dateFrom, dateTo, new ArrayList<PastTransaction>(), mListener));
            }
        });
    }

    public interface OnListFragmentInteractionListener {
        void onViewReceipt(PastTransaction item);
    }
}
