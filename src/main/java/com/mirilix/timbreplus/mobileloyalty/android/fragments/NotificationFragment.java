/*
 * Loads the member's notifications from the REST service, hides those marked deleted, and lists
 * them in a RecyclerView with swipe-to-delete. onCreateView sets up the list view and starts
 * getNotification, whose callback stores the result in list and sets a new
 * NotificationRecyclerViewAdapter. A swiped row's Delete button calls deleteNotification with the
 * row position. That method asks the server to delete the notification and, on success, removes it
 * from list and sets a fresh adapter. The list and recyclerView fields are shared by all these
 * callbacks, and onStart sets an adapter from list when one is already loaded.
 */
package com.mirilix.timbreplus.mobileloyalty.android.fragments;

import android.content.Context;
import android.graphics.Color;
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
import com.mirilix.timbreplus.mobileloyalty.android.generic.SwipeHelper;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Variables;
import com.mirilix.timbreplus.mobileloyalty.android.models.Notification;
import com.mirilix.timbreplus.mobileloyalty.android.rest.RestService;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.DeleteNotificationRequest;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.NotificationRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class NotificationFragment extends Fragment {

    /**
     * Null until the first successful load; adapter rows match its indexes because every adapter
     * is built directly from it.
     */
    private ArrayList<Notification> list;
    private RecyclerView recyclerView;

    /**
     * Hosting activity, handed to each adapter this fragment creates.
     */
    private OnListFragmentInteractionListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NotificationFragment() {
    }

    public static NotificationFragment newInstance() {
        NotificationFragment fragment = new NotificationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the activity's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);

        // List setup runs only when the layout root is itself a RecyclerView.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;

            final LinearLayoutManager manager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(manager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, manager.getOrientation());
            recyclerView.addItemDecoration(dividerItemDecoration);

            SwipeHelper swipeHelper = new SwipeHelper(getContext(), recyclerView) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                    // Each swiped row gets a single Delete underlay button, whose click passes its
                    // position to deleteNotification.
                    underlayButtons.add(new SwipeHelper.UnderlayButton("Delete", 0, Color.parseColor("#FF3C30"),
                            new UnderlayButtonClickListener() {
                                @Override
                                public void onClick(int pos) {
                                    deleteNotification(pos);
                                }
                            }));
                }
            };
        }

        // The fetch starts on every view creation, so returning to this screen reloads from the
        // server.
        getNotification();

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
    public void onStart() {
        super.onStart();

        // Sets an adapter again when the view is recreated and list is already loaded.
        if (list != null) {
            recyclerView.setAdapter(new NotificationRecyclerViewAdapter(list, mListener));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void getNotification(){
        Helper.showLoadingSpinner(getActivity(), "Please wait...");
        NotificationRequest request = new NotificationRequest();
        // Needs Variables.USER_PROFILE to be set before this fragment loads.
        request.member_id = Variables.USER_PROFILE.id;
        request.group_id = "356";

        RestService.get_notification(request, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Helper.closeLoadingSpinner();

                if (response.isSuccessful()){
                    // Expects a body shaped like {"result": {"data": [...]}}; Gson maps that array
                    // into Notification objects through the TypeToken's generic type.
                    JsonArray jsonDataArray = response.body().get("result").getAsJsonObject().get("data").getAsJsonArray();
                    Type listType = new TypeToken<ArrayList<Notification>>(){}.getType();
                    list = new Gson().fromJson(jsonDataArray.toString(), listType);
                    // drop notifications that are marked as deleted
                    for(int i = 0; i < list.size(); i++) {
                        // A null or empty deleted field keeps the row, and any other value removes
                        // it. The i-- re-checks the element that shifted into index i: with [A,
                        // B-deleted, C-deleted, D], B is removed at index 1, and C, now at index
                        // 1, is checked next.
                        if (list.get(i).deleted != null && !"".equals(list.get(i).deleted)){
                            list.remove(i);
                            i--;
                        }
                    }
                    recyclerView.setAdapter(new NotificationRecyclerViewAdapter(list, mListener));
                }else {
                    Helper.showMessageOK(getActivity(), "Unable to retrieve notification.",null);
                    // An empty adapter replaces any earlier rows, while list keeps its previous
                    // value.
                    recyclerView.setAdapter(new NotificationRecyclerViewAdapter(new ArrayList<Notification>(), mListener));
                    Helper.closeLoadingSpinner();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Helper.closeLoadingSpinner();
                Helper.showMessageOK(getActivity(), "Unable to retrieve notification. Please try again later.", null);
                // A network failure is handled the same way: a message and an empty adapter.
                recyclerView.setAdapter(new NotificationRecyclerViewAdapter(new ArrayList<Notification>(), mListener));
            }
        });
    }

    /**
     * arrayIndex is the row position from the swipe button; it indexes list because the adapter
     * was built from list.
     */
    private void deleteNotification(final int arrayIndex){
        Helper.showLoadingSpinner(getActivity(), "Please wait...");
        DeleteNotificationRequest request = new DeleteNotificationRequest();
        // The id is read before the call, so the request targets the row that was swiped.
        request.notification_id = list.get(arrayIndex).id;

        RestService.delete_notification(request, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Helper.closeLoadingSpinner();

                if (response.isSuccessful()){
                    // The row is removed locally only after the server confirms, by position, and
                    // the adapter is then rebuilt.
                    list.remove(arrayIndex);
                    Helper.showMessageOK(getActivity(), "Delete notification successfully.", null);
                    recyclerView.setAdapter(new NotificationRecyclerViewAdapter(list, mListener));
                    Helper.closeLoadingSpinner();
                }else {
                    Helper.closeLoadingSpinner();
                    Helper.showMessageOK(getActivity(), "Unable to delete notification.",null);
                    // After a failed delete the screen shows list again, with every row kept.
                    recyclerView.setAdapter(new NotificationRecyclerViewAdapter(list, mListener));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Helper.closeLoadingSpinner();
                Helper.showMessageOK(getActivity(), "Unable to delete notification. Please try again later.", null);
                // A network failure leaves list unchanged and redraws it.
                recyclerView.setAdapter(new NotificationRecyclerViewAdapter(list, mListener));
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Implemented by the host activity; this listener is passed to every
         * NotificationRecyclerViewAdapter the fragment creates.
         */
        void onViewNotification(Notification item);
    }
}
