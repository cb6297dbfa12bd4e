/*
 * Binds a list of MobileGroupRestaurant entries to list rows, each showing the name on an
 * alternating background and an image that ImageLoader fetches from a path built from the
 * restaurant ID and the image file name. The constructor sets up the shared ImageLoader and its
 * display options: a placeholder while loading, for an empty URI and on failure, with disc caching
 * only. getView fills each row and wires a row click that passes a copy of the image, its window
 * location and the row index to the registered HolderClickListener.
 */
package com.mirilix.timbreplus.mobileloyalty.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.models.MobileGroupRestaurant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class RestaurantAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; a null list gives zero rows.
	 */
	private List<MobileGroupRestaurant> mobileGroupRestaurants;
	private LayoutInflater layoutInflater;
	/**
	 * Optional; while it is null, row clicks do nothing.
	 */
	private HolderClickListener mHolderClickListener;
	private Context mContext;
	
	private DisplayImageOptions options;
	public RestaurantAdapter(Context context,List<MobileGroupRestaurant> mobileGroupRestaurants) {
		mContext = context;
		this.mobileGroupRestaurants =mobileGroupRestaurants;
		layoutInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_item)
				.showImageForEmptyUri(R.drawable.img_default_item)
				.showImageOnFail(R.drawable.img_default_item).cacheInMemory(false)
				.cacheOnDisc(true).build();
	}

	/**
	 * Screen width in pixels of the default display; above HONEYCOMB_MR1 it reads Display.getSize
	 * into a Point, and older releases fall back to Display.getWidth.
	 */
	public static int getWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			Point size = new Point();
			display.getSize(size);
			return size.x;
		} else {
			return display.getWidth();
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		if (mobileGroupRestaurants == null) {
			return 0;
		}
		return mobileGroupRestaurants.size();
	}

	/**
	 * Caches the three views of a row and is stored as the row's tag.
	 */
	final class ViewHolder {
		ImageView iv_restaurant; // restaurant

		TextView tv_restaurant;
		RelativeLayout rl_restaurant;

	}

	@Override
	public View getView(final int selectedIndex, View convertView, ViewGroup parent) {
		final MobileGroupRestaurant restaurant = mobileGroupRestaurants.get(selectedIndex);
		final ViewHolder viewHolder;

		// Only a fresh row is inflated; a recycled convertView is reused, so every field below
		// must be reset for the current position.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.listview_restaurant, null);
		}

		viewHolder = new ViewHolder();
		viewHolder.rl_restaurant = (RelativeLayout) convertView.findViewById(R.id.rl_restaurant);
		viewHolder.iv_restaurant = (ImageView) convertView.findViewById(R.id.iv_restaurant);
		viewHolder.tv_restaurant = (TextView) convertView.findViewById(R.id.tv_restaurant);
		convertView.setTag(viewHolder);

		// alternate row colours
		if(selectedIndex%2 == 1){
			// Odd positions (1, 3, 5…) get this colour; even positions, including 0, get the
			// other.
			viewHolder.rl_restaurant.setBackgroundColor(Color.parseColor("#D92B00"));
		}else{
			viewHolder.rl_restaurant.setBackgroundColor(Color.parseColor("#F58435"));
		}

		// The placeholder goes in first so a recycled row never keeps the previous restaurant's
		// image while the new one loads or when this row has none.
		viewHolder.iv_restaurant.setImageResource(R.drawable.img_default_item);
		viewHolder.tv_restaurant.setText(restaurant.name);
		String image = restaurant.image;
		// A null or empty image name hides the view, and INVISIBLE keeps its space; otherwise the
		// URL is the base path, the restaurant ID and the file name, e.g. ID 7 and "a.png" give
		// .../7/a.png.
		if(image != null && !image.equals("")){
			String URL = "http://cms.example/images/menu/" + restaurant.restaurantID + "/"	+ image;
			imageLoader.displayImage(URL, viewHolder.iv_restaurant, options, null);
			viewHolder.iv_restaurant.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_restaurant.setVisibility(View.INVISIBLE);
		}
		
		BitmapDrawable drawable = (BitmapDrawable) viewHolder.iv_restaurant.getDrawable();
		Bitmap originalBitmap = drawable.getBitmap();

		// A new listener replaces the one set for the row's previous position, so the click
		// reports this selectedIndex.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHolderClickListener != null) {
					int[] location = new int[2];
					viewHolder.iv_restaurant.getLocationInWindow(location);
					// newDrawable gives a separate drawable from the same constant state, so the
					// listener does not share the ImageView's instance.
					Drawable drawable = viewHolder.iv_restaurant.getDrawable().getConstantState().newDrawable();
					mHolderClickListener.onHolderClick(drawable, location, selectedIndex);
					viewHolder.iv_restaurant.setScaleType(ImageView.ScaleType.FIT_END);
				}
			}
		});
		viewHolder.tv_restaurant.setGravity(Gravity.CENTER_VERTICAL);
		return convertView;
	}

	/**
	 * Sizes the view to the full screen width and scales the height by the same factor to keep the
	 * bitmap's aspect ratio: a 540×300 bitmap on a 1080-pixel screen gives scale 2 and 1080×600
	 * params.
	 */
	private void setImageBitmap(Bitmap iconBitmap, ImageView imageView) {
		float width = getWidth(mContext);
		float scale = width / iconBitmap.getWidth();
		float height = scale * iconBitmap.getHeight();
		FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams((int) width, (int) height);
		imageView.setLayoutParams(rl);
		imageView.setImageBitmap(iconBitmap);
	}

	/**
	 * Receives a drawable copy of the row image, its window coordinates as {x, y} and the row
	 * position.
	 */
	public interface HolderClickListener {
		public void onHolderClick(Drawable originalBitmap, int[] location, int selectedIndex);
	}

	/**
	 * Replaces any earlier listener; null turns row clicks off.
	 */
	public void SetOnSetHolderClickListener(HolderClickListener holderClickListener) {
		this.mHolderClickListener = holderClickListener;
	}

	private ImageLoader imageLoader;

}
