/*
 * Shows the editable shopping cart, one row per cart item, with quantity, a multi-line description
 * and a line total. The total is worked out the same way as on the bill: base price, priced
 * options, course overrides and course options, each times the quantity. Each row also has
 * decrease, increase and delete icons whose clicks are forwarded, with the row position, to the
 * DelIconClickListener set through SetOnDelIconClickListener. The caller updates its list and
 * calls setData again to redraw.
 */
package com.mirilix.timbreplus.mobileloyalty.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CartItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CourseItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.Option;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.OptionItem;

import java.text.DecimalFormat;
import java.util.List;

public class CartAdapter extends BaseAdapter {
	private Context mContext;
	private List<CartItem> data;

	public CartAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void setData(List<CartItem> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Callbacks receive the adapter position of the row that was tapped, which indexes the list
	 * last passed to setData.
	 */
	public interface DelIconClickListener {
		/**
		 * Fired by the delete icon.
		 */
		public void onRemoveIconClick(int position);

		/**
		 * Fired by the decrease icon.
		 */
		public void onDelIconClick(int position);

		/**
		 * Fired by the increase icon.
		 */
		public void onIncIconClick(int position);
	}

	/**
	 * Read at click time, so it has to be set before any row's icons are tapped.
	 */
	private DelIconClickListener mDelIconClickListener;

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public CartItem getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// New rows are inflated and their eight views looked up once; recycled rows bring them
		// back through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_cart, parent, false);
			holder = new ViewHolder();
			holder.tv_qty = (TextView) convertView.findViewById(R.id.tv_qty);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.ll_quantity = (LinearLayout) convertView
					.findViewById(R.id.ll_quantity);
			holder.iv_decrease = (ImageView) convertView
					.findViewById(R.id.iv_decrease);
			holder.iv_increase = (ImageView) convertView
					.findViewById(R.id.iv_increase);
			holder.ll_remove = (LinearLayout) convertView
					.findViewById(R.id.ll_remove);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CartItem item = getItem(position);

		// Both visibilities are reset on each bind because a recycled row may carry another state.
		holder.ll_remove.setVisibility(View.GONE);
		holder.ll_quantity.setVisibility(View.VISIBLE);

		// The "0.#" pattern shows 3.0 as "3" and 0.5 as "0.5".
		DecimalFormat df = new DecimalFormat("0.#");
		holder.tv_qty.setText(df.format(item.quantity));

		StringBuilder nameBuilder = new StringBuilder();

		nameBuilder.append(item.name + " - " + item.portionSizeName);

		double nameAmount = item.price * item.quantity;

		holder.tv_price.setText(Helper.Dollar(nameAmount));

		double optionAmount = 0.0;

		List<OptionItem> optionItems = item.optionItems;
		if (optionItems != null && optionItems.size() > 0) {
			for (int i = 0; i < optionItems.size(); i++) {
				OptionItem option = optionItems.get(i);
				nameBuilder.append("\n - " + option.name);
				// Only positive option prices are charged and labelled; free options are listed by
				// name alone.
				if (optionItems.get(i).price > 0) {
					optionAmount += optionItems.get(i).price * item.quantity;
					nameBuilder.append("(+"
							+ Helper.Dollar(optionItems.get(i).price) + ")");
				}
			}
		}

		List<CourseItem> courseItems = item.courseItems;

		Double courseAmount = 0.0;

		if (courseItems != null && courseItems.size() > 0) {
			for (int i = 0; i < courseItems.size(); i++) {
				CourseItem courseItem = courseItems.get(i);
				String itemName = "\n - " + courseItem.itemName;

				// The override counts only above zero, while each course option's price is added
				// below whatever its sign, though only positive ones get a label.
				if (courseItem.priceOverride > 0) {
					courseAmount = courseAmount + courseItem.priceOverride * item.quantity;
					itemName += "(+"
							+ Helper.Dollar(courseItem.priceOverride) + ")";
				}

				if (courseItem.selectedCourseOptions != null
						&& courseItem.selectedCourseOptions.size() > 0) {
					for (int j = 0; j < courseItem.selectedCourseOptions
							.size(); j++) {
						Option courseOption = courseItem.selectedCourseOptions
								.get(j);
						for (OptionItem courseOptionItem : courseOption.optionItems) {
							itemName += "\n   - " + courseOptionItem.name;
							if (courseOptionItem.price > 0) {
								itemName += "(+"
										+ Helper.Dollar(courseOptionItem.price) + ")";
							}

							courseAmount = courseAmount
									+ (courseOptionItem.price * item.quantity);
						}
					}
				}

				nameBuilder.append(itemName);
			}
		}

		// Remarks follow the options and courses once, whichever of them the item has.
		if (item.remarks != null && item.remarks.trim().length() >= 1)
			nameBuilder.append("\n * " + item.remarks);

		// Example: price 4.00, quantity 3, one option at 0.50 and no courses give 12.00 + 1.50 =
		// 13.50.
		holder.tv_price.setText(Helper.Dollar(nameAmount + courseAmount + optionAmount));
		holder.tv_name.setText(nameBuilder.toString());
		// Listeners are set on every bind so that a recycled row reports its new position rather
		// than the one it was first built for.
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CartAdapter.this.mDelIconClickListener
						.onRemoveIconClick(position);
			}
		});
		holder.iv_decrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CartAdapter.this.mDelIconClickListener.onDelIconClick(position);
			}
		});

		holder.iv_increase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CartAdapter.this.mDelIconClickListener.onIncIconClick(position);
			}
		});

		return convertView;
	}

	private final class ViewHolder {
		TextView tv_qty;
		TextView tv_name;
		TextView tv_price;
		LinearLayout ll_quantity;
		LinearLayout ll_remove;
		ImageView iv_decrease;
		ImageView iv_increase;
		ImageView iv_delete;
	}
	
	/**
	 * Replaces any earlier listener; all three icon callbacks go to this one object.
	 */
	public void SetOnDelIconClickListener(DelIconClickListener delIconClickListener) {
		this.mDelIconClickListener = delIconClickListener;
	}
}
