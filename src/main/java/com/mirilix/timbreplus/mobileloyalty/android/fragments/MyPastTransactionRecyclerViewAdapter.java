/*
 * Shows past transactions in a RecyclerView with one summary header above them. Position 0 is the
 * header and position n (n ≥ 1) shows mValues element n−1, so an empty list still shows the
 * header. The header shows the date range and totals summed over the whole list, and
 * Constant.CREDIT_SYSTEM decides which totals appear. Each item row shows shop, date and time, and
 * amount, and tapping a row passes its transaction to the listener's onViewReceipt.
 */
package com.mirilix.timbreplus.mobileloyalty.android.fragments;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Constant;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.models.PastTransaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyPastTransactionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;

    /**
     * Held as given, not copied; both the header totals and the item rows read from this same
     * list.
     */
    private final List<PastTransaction> mValues;
    private final PastTransactionFragment.OnListFragmentInteractionListener mListener;
    /**
     * Used only for the header text; the adapter does not filter mValues by these bounds.
     */
    private final Date dateFrom;
    private final Date dateTo;

    public MyPastTransactionRecyclerViewAdapter(Date dateFrom, Date dateTo, List<PastTransaction> items, PastTransactionFragment.OnListFragmentInteractionListener listener) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.mValues = items;
        this.mListener = listener;
    }

    /**
     * Only position 0 is the header; every other position is an item.
     */
    @Override
    public int getItemViewType(int position)
    {
        // Similarly add Logic for 3 Or More Type of Views if you want

        if(position == 0)
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        if (viewType == TYPE_HEADER)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_past_transaction_header, parent, false);
            return new HeaderHolder(v);
        }
        else if (viewType == TYPE_ITEM)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_past_transaction, parent, false);
            return new ItemHolder(view);
        }

        // Reached only for a viewType other than the two constants, which getItemViewType never
        // returns.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof HeaderHolder) {
            final HeaderHolder headerHolder = (HeaderHolder) holder;
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // Dates are formatted as "dd/MM/yyyy" with Locale.US first, because that is the form
            // passed to Helper.changeDateFormatToDisplayFormat.
            headerHolder.mDateRange.setText(String.format("%s - %s", Helper.changeDateFormatToDisplayFormat(format.format(dateFrom)), Helper.changeDateFormatToDisplayFormat(format.format(dateTo))));

            // Totals are recomputed on every header bind by walking all of mValues.
            double totalTopup = 0;
            double totalSpend = 0;
            double nonCreditGain = 0;
            for (PastTransaction transaction : mValues) {
                // is_expense "0" marks a top-up, summed from data.credit; any other value counts
                // as an expense. parseDouble throws on null or non-numeric text.
                if (transaction.is_expense.contentEquals("0")) {
                    totalTopup += Double.parseDouble(transaction.data.credit);
                }
                else {
                    // "store credit" must match exactly after lowercasing and counts only in the
                    // credit system. "points" matches as a substring and counts only outside it.
                    // For example, with CREDIT_SYSTEM false, a "Points" payment of "12.50" adds
                    // 12.5 to nonCreditGain, while a "Store Credit" payment adds nothing.
                    if (transaction.payment_type != null) {
                        if (transaction.payment_type.toLowerCase(Locale.US).contentEquals("store credit"))
                        {
                            if (Constant.CREDIT_SYSTEM) {
                                totalSpend += Double.parseDouble(transaction.data.amount_paid);
                            }
                        }
                    }

                    if (transaction.payment_type != null) {
                        if (transaction.payment_type.toLowerCase(Locale.US).contains("points")) {
                            if (!Constant.CREDIT_SYSTEM) {
                                nonCreditGain += Double.parseDouble(transaction.data.amount_paid);
                            }
                        }
                    }
                }
            }

            // In credit mode the header shows spend and top-up. Otherwise it puts the points total
            // in the spend field and hides both the top-up value and its label.
            if (Constant.CREDIT_SYSTEM) {
                headerHolder.mTotalSpend.setText(String.format("$%,.2f", totalSpend));
                headerHolder.mTotalTopup.setText(String.format("$%,.2f", totalTopup));
            }
            else {
                headerHolder.mTotalSpend.setText(String.format("$%,.2f", nonCreditGain));
                headerHolder.mTotalTopup.setVisibility(View.GONE);
                headerHolder.mLblTopup.setVisibility(View.GONE);
            }
        }
        else if (holder instanceof ItemHolder) {
            // Offset by one because position 0 is taken by the header.
            PastTransaction currentItem = mValues.get(position - 1);
            final ItemHolder itemHolder = (ItemHolder) holder;

            itemHolder.mItem = currentItem;
            itemHolder.mShopName.setText(currentItem.restaurant_name);
            // created_at goes through changeTimestampToDateFormat and then
            // changeDateFormatToDisplayFormat for the date part, and through
            // changeDateFormatToTimeFormat for the time part.
            itemHolder.mDatetime.setText(Helper.changeDateFormatToDisplayFormat(Helper.changeTimestampToDateFormat(currentItem.created_at)) + " " + Helper.changeDateFormatToTimeFormat(currentItem.created_at));

            // Top-up rows show data.credit with the top-up icon; expense rows show
            // data.amount_paid with the paid icon, and each kind gets its own text colour.
            if (currentItem.is_expense.contentEquals("0")) {
                itemHolder.mIcon.setImageResource(R.drawable.ico_topup);
                itemHolder.mAmount.setText(String.format("$%,.2f", Double.parseDouble(currentItem.data.credit)));
                itemHolder.mAmount.setTextColor(Color.parseColor("#00C000"));
            }
            else {
                itemHolder.mIcon.setImageResource(R.drawable.ico_paid);
                itemHolder.mAmount.setText(String.format("$%,.2f", Double.parseDouble(currentItem.data.amount_paid)));
                itemHolder.mAmount.setTextColor(Color.parseColor("#D92B00"));
            }

            // The click handler reads itemHolder.mItem at click time, so a recycled holder reports
            // the transaction it is currently bound to.
            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onViewReceipt(itemHolder.mItem);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the header row.
        return mValues.size() + 1;
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mDateRange;
        public final TextView mTotalSpend;
        public final TextView mTotalTopup;
        /**
         * Label for the top-up total, hidden together with mTotalTopup outside the credit system.
         */
        public final TextView mLblTopup;

        public HeaderHolder(View view)
        {
            super(view);

            mView = view;
            mDateRange = (TextView) view.findViewById(R.id.txt_daterange);
            mTotalSpend = (TextView) view.findViewById(R.id.txt_total_spend);
            mTotalTopup = (TextView) view.findViewById(R.id.txt_total_topup);
            mLblTopup = (TextView) view.findViewById(R.id.lbl_total_topup);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDateRange.getText() + "'";
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mShopName;
        public final TextView mDatetime;
        public final ImageView mIcon;
        public final TextView mAmount;
        /**
         * Not final because it is replaced on each bind.
         */
        public PastTransaction mItem;

        public ItemHolder(View view) {
            super(view);
            mView = view;
            mIcon = (ImageView) view.findViewById(R.id.img_icon);
            mShopName = (TextView) view.findViewById(R.id.txt_shop_name);
            mDatetime = (TextView) view.findViewById(R.id.txt_datetime);
            mAmount = (TextView) view.findViewById(R.id.txt_amount);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mShopName.getText() + "'";
        }
    }
}
