/*
 * Wraps a full-width dropdown PopupWindow listing categories, rather than being a list adapter
 * itself. The constructor inflates a list view, fills it through the inner ListViewAdapter and
 * sets up the window. After that, show, dismiss, setHeight, RefreshCategory and
 * setItemOnClickListener can be called at once. The opened flag follows the window's showing
 * state, and isOpen re-reads that state on each call.
 */
package com.mirilix.timbreplus.mobileloyalty.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.AllCategory;

import java.util.List;

public class CategoryAdapter {
	
	private boolean opened;
	private PopupWindow window;
	
	private int width;
	private int height;
	private Context context;
	private ListViewAdapter adapter;
	private ListView listView;
	private List<AllCategory> data;

	public CategoryAdapter(Context context, List<AllCategory> data) {
		super();
		this.context = context;
		this.data = data;
		// The popup spans the screen width in pixels, taken once here.
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		this.init();
	}
	
	private void init(){
		window = new PopupWindow();
		window.setContentView(this.getContentView());
		// Starts 400 pixels tall until setHeight changes it.
		window.setHeight(400);
		window.setWidth(width);
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup close it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}
	
	/**
	 * Points the inner adapter at the new list and redraws; the popup itself is kept.
	 */
	public void RefreshCategory(List<AllCategory> data){
		adapter.mData = data;
		adapter.notifyDataSetChanged();
	}
	
	public void show(View view){
		if(window != null && view != null){
			// Drops the popup just below the given view; a null view does nothing.
			window.showAsDropDown(view);
			window.setAnimationStyle(R.style.category_animation_style);
			opened = true;
		}
	}
	
	public void setHeight(int height){
		window.setHeight(height);
	}
	
	public void dismiss(){
		if(window != null && window.isShowing()){
			window.dismiss();
			opened = false;
		}
	}
	
	public boolean isOpen(){
		// Returns the window's current state, so a popup closed by an outside tap reports false
		// even though dismiss was not called.
		if(window.isShowing()){
			opened = true;
		}else{
			opened = false;
		}
		return opened;
	}
	
	public void setItemOnClickListener(AdapterView.OnItemClickListener listener){
		if(listView != null){
			listView.setOnItemClickListener(listener);
		}
	}
	
	private View getContentView(){
		View view = LayoutInflater.from(context).inflate(R.layout.listview_category, null);
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new ListViewAdapter(context, data);
		listView.setAdapter(adapter);
		
		return view;
	}
	
	private static class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List<AllCategory> mData;
		
		public ListViewAdapter(Context context, List<AllCategory> data) {
			super();
			this.mContext = context;
			this.mData = data;
		}

		@Override
		public int getCount() {
			if(mData != null){
				return mData.size();
			}
			
			return 0;
		}

		@Override
		public AllCategory getItem(int position) {
			// Positions at or past the end return null, as does a null list.
			if(mData != null && position < mData.size()){
				return mData.get(position);
			}
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			AllCategory item = getItem(position);
			
			if(convertView == null){
				holder = new ItemHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_category_item, parent, false);
				holder.textView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			}else{
				holder = (ItemHolder) convertView.getTag();
			}
			
			//设置主分类背景色
			if(item.parentID == 0){
				// Both branches set every style so that a recycled row never keeps the look of its
				// previous category: parentID 0 rows get white, bold, 20sp text on gray, others
				// black, normal, 15sp text on white.
				holder.textView.setBackground(new ColorDrawable(Color.GRAY));
				holder.textView.setTextColor(Color.WHITE);
				holder.textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}else{
				holder.textView.setBackground(new ColorDrawable(Color.WHITE));
				holder.textView.setTextColor(Color.BLACK);
				holder.textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
				holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}
			
			holder.textView.setText(item.name);
			
			return convertView;
		}
	}
	
	private static class ItemHolder {
		TextView textView;
	}
}
