/*
 * List adapter for a spinner's entries, either OptionItem or CourseItem, with one selection flag
 * per position in mSelected. setData installs the list and, when nothing is flagged, preselects a
 * default. onItemClick and displayTickOnItem change flags, and getView draws each row's label,
 * price suffix, sold-out state and tick from them. Callers read the choices back through
 * getSelected and getOptions.
 */
package com.mirilix.timbreplus.mobileloyalty.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CourseItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.OptionItem;

import java.util.List;

public class SpinnerAdapter<T> extends BaseAdapter {
	private ListView mListView;
	private Context mContext;
	/**
	 * Parallel to options: mSelected[i] marks options.get(i) as chosen.
	 */
	private boolean[] mSelected;
	private List<T> options;

	private static class ViewHolder {
		TextView sizeView;
		ImageView tickView;
		TextView btnView;
		View parent;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public SpinnerAdapter(Context context, ListView listView) {
		this.mContext = context;
		this.mListView = listView;
	}

	/**
	 * Rebuilds the flags for the new list, ticking each position whose key is present in
	 * selectedDatas (e.g. keys 0 and 2 tick the first and third rows), then applies the default
	 * rule.
	 */
	public void setData(List<T> datas, SparseArray selectedDatas) {
		mSelected = new boolean[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			if (selectedDatas.get(i) != null) {
				mSelected[i] = true;
			}
		}
		setData(datas);
	}

	/**
	 * A null list is ignored. Existing flags are kept; new ones are allocated only when none exist
	 * yet.
	 */
	public void setData(List<T> datas) {
		if (datas == null) {
			return;
		}
		options = datas;

		if (mSelected == null) {
			mSelected = new boolean[options.size()];
		}
		boolean selected = false;
		for (boolean b : mSelected) {
			if (b) {
				selected = true;
				break;
			}
		}
		// nothing selected yet: preselect a default entry
		if (!selected) {
			// Expects at least one entry. The class is compared exactly, so subclasses of
			// OptionItem or CourseItem get no default.
			T first = options.get(0);
			if (first.getClass() == OptionItem.class) {
				OptionItem opt = (OptionItem) first;
				// A name containing * marks an entry that is not preselected.
				if (!opt.name.contains("*")) {
					mSelected[0] = true;
				}
			} else if (first.getClass() == CourseItem.class) {
				CourseItem opt = (CourseItem) first;
				if (!opt.itemName.contains("*")) {
					mSelected[0] = true;
				} else if (opt.itemName.contains("mandatory") && options.size() == 2) {
					mSelected[1] = true;
					CourseItem cur = (CourseItem) options.get(1);
					if (!cur.pluValid) {
						mSelected[1] = false;
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	public void onItemClick(int position) {
		// Toggles, so a second click on the same row clears it.
		mSelected[position] = !mSelected[position];
		notifyDataSetChanged();
	}

	public void displayTickOnItem(int position) {
		mSelected[position] = true;
		notifyDataSetChanged();
	}

	/**
	 * Returns the live array, so later clicks show up in it.
	 */
	public boolean[] getSelected() {
		return mSelected;
	}

	public List<T> getOptions() {
		return options;
	}

	@Override
	public int getCount() {
		if (options == null) {
			return 0;
		}
		return options.size();
	}

	@Override
	public T getItem(int position) {
		if (options == null) {
			return null;
		}
		return options.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_option, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.sizeView = (TextView) convertView.findViewById(R.id.tv_portion_size);
			viewHolder.tickView = (ImageView) convertView.findViewById(R.id.iv_tick);
			viewHolder.parent = convertView.findViewById(R.id.ll_parent);
			viewHolder.btnView = (TextView) convertView.findViewById(R.id.btn_done);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Row fields are reset on every call because recycled rows carry the previous row's state.
		viewHolder.parent.setVisibility(View.VISIBLE);

		viewHolder.btnView.setVisibility(View.GONE);

		String optionName = "";
		T opt = getItem(position);
		if (opt.getClass() == OptionItem.class) {
			OptionItem option = (OptionItem) opt;
			optionName = option.name;

			// Only a positive price is appended; 0 or a negative price shows the bare name.
			if (option.price != 0 && option.price > 0) {
				optionName += "   +" + Helper.Dollar(option.price);
			}
		} else if (opt.getClass() == CourseItem.class) {
			CourseItem course = (CourseItem) opt;
			optionName = course.itemName;
			if (course.priceOverride != 0 && course.priceOverride > 0) {
				optionName += " + " + Helper.Dollar(course.priceOverride);
			}
			// Black is restored before the sold-out check so a recycled grey row does not stay
			// grey.
			viewHolder.sizeView.setTextColor(Color.parseColor("#000000"));
			if (!course.pluValid) {
				viewHolder.sizeView.setTextColor(Color.parseColor("#808080"));
				optionName += " (sold out) ";
			}

		}
		viewHolder.sizeView.setText(optionName);

		viewHolder.tickView.setSelected(mSelected[position]);

		return convertView;
	}
}
