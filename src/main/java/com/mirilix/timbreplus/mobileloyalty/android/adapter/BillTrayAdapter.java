/*
 * Lists tray summaries on a bill, one row per entry given to setData, showing the restaurant name
 * and its tray count. getView inflates a row only when none can be recycled, and reuses the cached
 * text views held in ViewHolder through the row's tag.
 */
package com.mirilix.timbreplus.mobileloyalty.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.models.transaction.TraySummary;

import java.util.List;

public class BillTrayAdapter extends BaseAdapter{
	private Context mContext;
	private List<TraySummary> data;
	
	public BillTrayAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Replaces the list and triggers a redraw; a null list gives zero rows.
	 */
	public void setData(List<TraySummary> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public TraySummary getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder, so only new rows are inflated and
		// searched.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_bill_trays, parent, false);
			holder = new ViewHolder();
			holder.tv_restaurant_name = (TextView) convertView.findViewById(R.id.tv_restaurant_name);
			holder.tv_tray_count = (TextView) convertView.findViewById(R.id.tv_tray_count);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		TraySummary item = getItem(position);
		
		holder.tv_tray_count.setText(item.trayCount);
		holder.tv_restaurant_name.setText(item.name);
		
		return convertView;
	}
	
	private final class ViewHolder {
		TextView tv_restaurant_name;
		TextView tv_tray_count;
	}
}
