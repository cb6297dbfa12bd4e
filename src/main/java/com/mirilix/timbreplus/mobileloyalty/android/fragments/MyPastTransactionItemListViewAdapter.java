/*
 * Binds Transaction items to receipt rows in a ListView, showing each item's name, its quantity
 * with unit price, and the line total.
 */
package com.mirilix.timbreplus.mobileloyalty.android.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.models.transaction.Transaction;

import java.util.List;

public class MyPastTransactionItemListViewAdapter extends ArrayAdapter<Transaction> {
    public MyPastTransactionItemListViewAdapter(Context context, int resource) {
        super(context, resource);
    }

    public MyPastTransactionItemListViewAdapter(Context context, int resource, List<Transaction> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Inflates only when no recycled row is supplied; a recycled row is reused and all three
        // texts are overwritten.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.listview_receipt_item, null);
        }

        Transaction transaction = getItem(position);

        // A null item leaves whatever text the row already had.
        if (transaction != null) {
            TextView txtItemName = (TextView) v.findViewById(R.id.txt_item_name);
            txtItemName.setText(transaction.itemName);

            TextView txtPrice = (TextView) v.findViewById(R.id.txt_quantity_price);
            // For example, quantity 3 at price 1234.5 shows "3 x $1,234.50"; the comma flag adds
            // thousands grouping.
            txtPrice.setText(String.format("%d x $%,.2f", transaction.quantity, transaction.price));

            TextView txtTotalPrice = (TextView) v.findViewById(R.id.txt_total_price);
            // The total is computed here, not stored: 3 × 1234.5 shows "$3,703.50".
            txtTotalPrice.setText(String.format("$%,.2f", transaction.quantity * transaction.price));
        }

        return v;
    }
}
