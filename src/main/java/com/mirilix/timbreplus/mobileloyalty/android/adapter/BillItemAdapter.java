/*
 * Renders a read-only bill as a list, one row per cart item, from a list handed in through
 * setData. Each row shows the quantity, a multi-line description of the item with its options,
 * course items and course options, and a line total. The total is the item price plus each priced
 * extra, each multiplied by the item quantity. ViewHolder caches the row's three text views so
 * recycled rows skip the lookups.
 */
package com.mirilix.timbreplus.mobileloyalty.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CartItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CourseItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.Option;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.OptionItem;

import java.text.DecimalFormat;
import java.util.List;

public class BillItemAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<CartItem> data;
	
	public BillItemAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Swaps the whole list and asks the list view to redraw; null is allowed and shows no rows.
	 */
	public void setData(List<CartItem> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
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
		// Ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the view lookups happen only for a new row; a recycled row brings its
		// ViewHolder back through the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_bill_items, parent, false);
			holder = new ViewHolder();
			holder.tv_qty = (TextView) convertView.findViewById(R.id.tv_qty);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		CartItem item = getItem(position);
		
		// The "0.#" pattern drops a trailing ".0" and keeps at most one decimal, so 2.0 shows as
		// "2" and 1.5 as "1.5".
		DecimalFormat df=new DecimalFormat("0.#");
		holder.tv_qty.setText(df.format(item.quantity));
		
		StringBuilder nameBuilder = new StringBuilder();
		nameBuilder.append(item.name + " - " + item.portionSizeName);
		
		double nameAmount = item.price * item.quantity; 
		
		holder.tv_price.setText(Helper.Dollar(nameAmount));	
		
		double optionAmount = 0.0;
		
		List<OptionItem> optionItems = item.optionItems;
		if(optionItems != null && optionItems.size() > 0){
			for(int i=0;i<optionItems.size();i++){
				OptionItem option = optionItems.get(i);
				nameBuilder.append("\n - " + option.name);
				// Only options priced above zero count toward the total and get a price tag; free
				// ones are listed by name alone.
				if(optionItems.get(i).price > 0){
					optionAmount += optionItems.get(i).price * item.quantity;
					nameBuilder.append("(+" + Helper.Dollar(optionItems.get(i).price) + ")");
				}
			}
		}
		
		List<CourseItem> courseItems = item.courseItems;
		
		Double courseAmount = 0.0;
		
		if (courseItems!=null && courseItems.size()>0) {
			for(int i=0;i<courseItems.size();i++){
				CourseItem courseItem = courseItems.get(i);
				String itemName ="\n - "+courseItem.itemName;
				
				// A course item's override price counts only when above zero, while its options
				// below add their price whatever its sign.
				if (courseItem.priceOverride>0) {
					courseAmount = courseAmount + courseItem.priceOverride * item.quantity;
					itemName +="(+"+ Helper.Dollar(courseItem.priceOverride)+")";
				}
				
				if (courseItem.selectedCourseOptions!=null && courseItem.selectedCourseOptions.size()>0) {
					for (int j=0; j<courseItem.selectedCourseOptions.size();j++) {
						Option courseOption = courseItem.selectedCourseOptions.get(j);
						for(OptionItem courseOptionItem: courseOption.optionItems){
							itemName +="\n   - "+courseOptionItem.name;
							if (courseOptionItem.price > 0) {
								itemName +="(+"+Helper.Dollar(courseOptionItem.price)+")";
							}
							
							courseAmount = courseAmount+ (courseOptionItem.price * item.quantity);
						}
					}
				}
				
				nameBuilder.append(itemName);
			}
		}
		
		// Remarks follow the options and courses once, whichever of them the item has.
		if(item.remarks != null && item.remarks.trim().length() >= 1)
			nameBuilder.append("\n * " + item.remarks);
		
		// Worked example: price 5.00, quantity 2, one option at 1.50 and one course item
		// overriding 2.00 give 10.00 + 3.00 + 4.00 = 17.00.
		holder.tv_price.setText(Helper.Dollar(nameAmount + courseAmount + optionAmount));
		holder.tv_name.setText(nameBuilder.toString());
		return convertView;
	}
	
	private final class ViewHolder {
		TextView tv_qty;
		TextView tv_name;
		TextView tv_price;
	}
}
