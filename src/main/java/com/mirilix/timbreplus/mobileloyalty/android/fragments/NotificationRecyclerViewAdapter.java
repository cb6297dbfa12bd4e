package com.mirilix.timbreplus.mobileloyalty.android.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.models.Notification;

import java.util.List;

/**
 * One row a notification: title, message and date. A tap on a row hands its notification to the
 * listener.
 */
public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<NotificationRecyclerViewAdapter.ViewHolder> {

    private final List<Notification> mValues;
    private final NotificationFragment.OnListFragmentInteractionListener mListener;

    public NotificationRecyclerViewAdapter(List<Notification> items, NotificationFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mTitle.setText(holder.mItem.title);
        holder.mMessage.setText(holder.mItem.message);
        holder.mDate.setText(holder.mItem.created);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onViewNotification(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public final TextView mMessage;
        public final TextView mDate;
        public Notification mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = (TextView) view.findViewById(R.id.txt_title);
            mMessage = (TextView) view.findViewById(R.id.txt_message);
            mDate = (TextView) view.findViewById(R.id.txt_date);
        }
    }
}
