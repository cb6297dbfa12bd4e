/*
 * Lists a past transaction's payment lines, one row per PastTransactionPaymentDetails showing its
 * name and amount. setData replaces the list and redraws. getView reuses recycled rows through a
 * ViewHolder stored as the view tag.
 */
package com.mirilix.timbreplus.mobileloyalty.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.models.PastTransactionPaymentDetails;

import java.util.List;

public class PastTransactionReceiptFooterAdapter extends BaseAdapter {
    private List<PastTransactionPaymentDetails> data;
    private Context mContext;

    public PastTransactionReceiptFooterAdapter(Context context) {
        mContext = context;
    }

    /**
     * null is accepted; getCount then reports no rows and getItem returns null.
     */
    public void setData(List<PastTransactionPaymentDetails> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public PastTransactionPaymentDetails getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with parent and false applies the layout's parameters without attaching
            // the row, which the ListView does itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_receipt_footer_details, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txt_payment_type);
            holder.amount = (TextView) convertView.findViewById(R.id.txt_payment_ammount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PastTransactionPaymentDetails pastTransactionPaymentDetails = getItem(position);
        holder.name.setText(pastTransactionPaymentDetails.name);
        // amount is a string parsed as a double and shown with a dollar sign, grouping separators
        // and two decimals in the default locale, so "1234.5" becomes $1,234.50. A non-numeric
        // string throws NumberFormatException.
        holder.amount.setText(String.format("$%,.2f", Double.parseDouble(pastTransactionPaymentDetails.amount)));
        return convertView;
    }

    private final class ViewHolder {
        TextView name;
        TextView amount;
    }
}
