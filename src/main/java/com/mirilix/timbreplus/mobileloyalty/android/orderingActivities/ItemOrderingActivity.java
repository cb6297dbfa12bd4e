/*
 * Shows one restaurant's menu as a category dropdown over a list of Plu items, read from
 * Global.getInstance().mainCategories, which must be filled before this screen starts. Tapping an
 * item adds it to the shared Global cart list at once, or first opens SetMealDialog when the item
 * has courses or options. Each add flies the item's image to the cart icon and raises the badge
 * count when the flight ends. The badge is recounted from cart quantities on resume. The animation
 * overlay is cleared once no flights remain running.
 */
package com.mirilix.timbreplus.mobileloyalty.android.orderingActivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.adapter.CategoryAdapter;
import com.mirilix.timbreplus.mobileloyalty.android.adapter.ItemAdapter;
import com.mirilix.timbreplus.mobileloyalty.android.adapter.SetMealDialog;
import com.mirilix.timbreplus.mobileloyalty.android.generic.AnimationHelper;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Global;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.AllCategory;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CartItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CourseItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.OptionItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.Plu;

import java.util.ArrayList;
import java.util.List;

public class ItemOrderingActivity extends Activity {
	//views
	private TextView tv_title;
	private ImageView iv_arrow_down;
	private ImageView iv_back;
	private ListView lv_item;
	private ImageView iv_cart;
	private TextView tv_item_count;
	private RelativeLayout rl_cart;
	private FrameLayout vg_animation;
	//adapter
	private CategoryAdapter categoryAdapter = null;
	private ItemAdapter itemAdapter = null;
	private List<AllCategory> categoryList = null;
	private List<Plu> pluList = null;
	//item animation
	private int animationCounts = 0;
	/**
	 * Set while an overlay clear is pending or under way, and read by itemAnimateToCart to decide
	 * whether to empty the overlay before starting a flight.
	 */
	private boolean completedClean = false;
	/**
	 * Running badge total, rebuilt from the cart in onResume and raised as each flight ends.
	 */
	private int itemCounts = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_ordering);
		initView();
		// After a 200 ms delay this runs the same toggle as a tap on the title, so the category
		// dropdown opens by itself; it does nothing if the arrow is GONE.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tv_title.performClick();
			}
		}, 200);
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_arrow_down = (ImageView) findViewById(R.id.iv_arrow_down);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_item = (ListView) findViewById(R.id.lv_item);
		iv_cart = (ImageView) findViewById(R.id.iv_cart);
		tv_item_count = (TextView) findViewById(R.id.tv_item_count);
		vg_animation = AnimationHelper.createAnimLayout(this);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_cart = (RelativeLayout) findViewById(R.id.rl_cart);
		rl_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty cart shows a message instead of opening the cart screen.
				if (Global.getInstance().cartItems == null || Global.getInstance().cartItems.size() == 0) {
					Helper.showMessageOK(ItemOrderingActivity.this, "Empty cart!", null);
					return;
				}
				Intent intent = new Intent(ItemOrderingActivity.this, CartActivity.class);
				startActivity(intent);
			}
		});

		initCategoryView();
		initItemView();
	}

	private void initCategoryView() {
		categoryList = AllCategory.generateCategoryList();
		//find and set default category name
		for (int i = 0; i < categoryList.size(); i++) {
			// Entries with parentID 0 act as headers and cannot be picked, so the title starts as
			// the first entry with a non-zero parentID; if there is none, the title is left
			// unchanged.
			if (categoryList.get(i).parentID != 0) {
				tv_title.setText(categoryList.get(i).name);
				break;
			}
		}
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The dropdown is 40% of the display height, e.g. 1920 px tall gives 768.
		int height = (int) (size.y * 0.40);
		//set adapter
		categoryAdapter = new CategoryAdapter(this, categoryList);
		categoryAdapter.setHeight(height);
		categoryAdapter.setItemOnClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AllCategory category = categoryList.get(position);
				// Tapping a header does nothing and leaves the dropdown open.
				if (category.parentID == 0) {
					return;
				}
				categoryAdapter.dismiss();
				tv_title.setText(category.name);
				// The placement indexes pick the main category, then its subcategory, and the item
				// list is replaced so later item taps index into the new pluList.
				pluList = Global.getInstance().mainCategories.get(category.mainCatePlacement).subCategories.get(category.subCatePlacement).plus;
				itemAdapter.setList(pluList);
				categoryAdapter.RefreshCategory(categoryList);
			}
		});
		tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title toggles the dropdown only while the arrow is shown; the arrow's own
				// listener has no such check.
				if (iv_arrow_down.getVisibility() == View.GONE) {
					return;
				} else if (categoryAdapter.isOpen()) {
					categoryAdapter.dismiss();
				} else {
					categoryAdapter.RefreshCategory(categoryList);
					categoryAdapter.show(v);
				}
			}
		});
		iv_arrow_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (categoryAdapter.isOpen()) {
					categoryAdapter.dismiss();
				} else {
					categoryAdapter.RefreshCategory(categoryList);
					categoryAdapter.show(v);
				}
			}
		});
	}

	private void initItemView() {
		int selectCat = -1;
		//find default category
		for (int i = 0; i < categoryList.size(); i++) {
			if (categoryList.get(i).parentID != 0) {
				selectCat = i;
				break;
			}
		}
		// With no pickable category, an error is shown, itemAdapter stays null and the list gets
		// no adapter.
		if (selectCat == -1) {
			Helper.showMessageOK(this, "Error Encountered", null);
			return;
		}
		pluList = Global.getInstance().mainCategories.get(categoryList.get(selectCat).mainCatePlacement).subCategories.get(categoryList.get(selectCat).subCatePlacement).plus;

		itemAdapter = new ItemAdapter(this, pluList);
		itemAdapter.SetOnSetHolderClickListener(new ItemAdapter.HolderClickListener() {
			@Override
			public void onHolderClick(final Drawable drawable, final int[] start_location, int pos) {
				final Plu plu = pluList.get(pos);
				// Only a Plu with neither courses nor options skips the dialog; both lists are
				// dereferenced here, so they must be non-null.
				if (plu.courses.size() == 0 && plu.options.size() == 0) {
					addToCart(plu,drawable, start_location);
				} else {
					SetMealDialog setMealDialog = new SetMealDialog(ItemOrderingActivity.this, R.style.FullscreenDialog, drawable,plu);
					setMealDialog.setListener(new SetMealDialog.AddToOrderListener() {
						@Override
						public void addToOrder(Plu plu, List<CourseItem> courseItems, List<OptionItem> optionItems, String remarks) {
							// The choices are written onto the shared Plu object itself, which
							// addToCart then reads; they stay on that Plu after the dialog closes.
							plu.courseItems = courseItems;
							plu.optionItems = optionItems;
							plu.remarks = remarks;
							addToCart(plu, drawable,start_location);
						}
					});
					Display display = getWindowManager().getDefaultDisplay();
					WindowManager.LayoutParams lp = setMealDialog.getWindow().getAttributes();
					Point size = new Point();
					display.getSize(size);
					// Dialog size is 90% of the height and 96% of the width, e.g. 1080x1920 gives
					// 1036x1728.
					lp.height = (int) (size.y * 0.9);
					lp.width = (int) (size.x * 0.96);
					setMealDialog.getWindow().setAttributes(lp);
					setMealDialog.show();
				}
			}
		});
		lv_item.setAdapter(itemAdapter);
	}

	/**
	 * Merges into an existing cart line only when both that line and the Plu count as having no
	 * choices, meaning both lists are null or one is null and the other is empty. Two non-null
	 * empty lists do not count, so the item then gets a separate line.
	 */
	private void addToCart(Plu plu, Drawable drawable, final int[] start_location)
	{
		if (Global.getInstance().cartItems == null) {
			Global.getInstance().cartItems = new ArrayList<>();
		}
		int position = -1;
		CartItem cartItem = new CartItem();
		for (CartItem temp : Global.getInstance().cartItems) {
			if (temp.pluID == plu.ID && ((temp.courseItems == null && temp.optionItems == null)
					|| (temp.courseItems == null && temp.optionItems != null && temp.optionItems.size() == 0)
					|| (temp.optionItems == null && temp.courseItems != null && temp.courseItems.size() == 0))
					&& ((plu.courseItems == null && plu.optionItems == null)
					|| (plu.courseItems == null && plu.optionItems != null && plu.optionItems.size() == 0)
					|| (plu.optionItems == null && plu.courseItems != null && plu.courseItems.size() == 0))) {
				//replace
				cartItem = temp;
				position = Global.getInstance().cartItems.indexOf(temp);
				break;
			}
		}
		// Adding stops once the matched line is at plu.maxQty, e.g. with maxQty 3 a line at
		// quantity 3 is left unchanged and a message shown.
		if (cartItem.quantity >= plu.maxQty) {
			Helper.showMessageOK(ItemOrderingActivity.this, "Reach item's maximum quantity.", null);
			return;
		}

		// Every field is copied from the Plu on each add, so a merged line takes the current price
		// and restaurant data.
		cartItem.quantity += 1;
		cartItem.pluID = plu.ID;
		cartItem.itemID = plu.item.itemID;
		cartItem.name = plu.item.name;
		cartItem.portionSizeName = plu.portionSize;
		cartItem.tax = plu.tax;
		cartItem.serviceCharge = plu.serviceCharge;
		cartItem.price = plu.price;
		cartItem.priceText = plu.priceText;
		cartItem.trayCount = plu.trayCount;
		cartItem.minQuantity = plu.minQty;
		cartItem.maxQuantity = plu.maxQty;
		cartItem.isSetMeal = 0;
		// plu.remarks must be non-null; a blank remark leaves any remark already on the line.
		if (!plu.remarks.contentEquals(""))
			cartItem.remarks = plu.remarks;
		if (plu.optionItems != null && plu.optionItems.size() != 0) {
			cartItem.optionItems = plu.optionItems;
		}
		if (plu.courseItems != null && plu.courseItems.size() != 0) {
			// A line is marked as a set meal only when course choices exist; options alone leave
			// isSetMeal at 0.
			cartItem.isSetMeal = 1;
			cartItem.courseItems = plu.courseItems;
		}
		//set restaurant info
		cartItem.restaurantID = Global.getInstance().currentSelectedRestaurant.restaurantID;
		cartItem.restaurantName = Global.getInstance().currentSelectedRestaurant.name;
		cartItem.paymentTypeID = Global.getInstance().currentSelectedRestaurant.paymentTypeID;
		cartItem.salesType = Global.getInstance().currentSelectedRestaurant.salesType;
		cartItem.discountID = Global.getInstance().currentSelectedRestaurant.discountID;
		cartItem.discountAmount = Global.getInstance().currentSelectedRestaurant.discountAmount;
		cartItem.discountType = Global.getInstance().currentSelectedRestaurant.discountType;
		//add to shopping cart
		if (position != -1) {
			Global.getInstance().cartItems.set(position, cartItem);
		} else {
			Global.getInstance().cartItems.add(cartItem);
		}
		// Passing 1 makes the badge rise by one only when this flight ends, not at once.
		itemAnimateToCart(drawable, start_location, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After 200 ms the badge is rebuilt as the sum of cart quantities, e.g. lines of 2 and 1
		// show 3; a null cart leaves the badge as it was.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Global.getInstance().cartItems == null)
					return;
				itemCounts = 0;
				for (int i = 0; i < Global.getInstance().cartItems.size(); i++) {
					itemCounts += Global.getInstance().cartItems.get(i).quantity;
				}
				if (itemCounts > 0) {
					tv_item_count.setVisibility(View.VISIBLE);
					tv_item_count.setText(String.valueOf(itemCounts));
				} else {
					tv_item_count.setVisibility(View.INVISIBLE);
					tv_item_count.setText(String.valueOf(0));
				}
			}
		}, 200);
	}

	/**
	 * Message 0 is sent when the last running flight ends; the overlay is emptied here and the
	 * pending flag reset.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					vg_animation.removeAllViews();
				} catch (Exception e) {
				}
				completedClean = false;
			}
		}
	};

	@Override
	public void onLowMemory() {
		// The flag is raised around the clear and then lowered again.
		completedClean = true;
		try {
			vg_animation.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		completedClean = false;
		super.onLowMemory();
	}

	private void itemAnimateToCart(Drawable drawable,final int[] start_location,final int qty) {
		int cart_loc[] = new int[2];
		// The flight ends at the cart icon's position in the window.
		iv_cart.getLocationInWindow(cart_loc);
		final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animationCounts++;
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				animationCounts--;
				// Reaching zero means no flight is still drawing, so the overlay can be emptied
				// through myHandler.
				if (animationCounts == 0) {
					completedClean = true;
					myHandler.sendEmptyMessage(0);
				}

				// The badge changes at each flight's end, so several quick taps each raise it as
				// their own flight lands.
				itemCounts+=qty;
				if(itemCounts>0)
				{
					tv_item_count.setVisibility(View.VISIBLE);
					tv_item_count.setText(String.valueOf(itemCounts));
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		};

		// When a clear is pending, the overlay is emptied here first; the flag is then set back to
		// true in finally whether or not the flight started.
		if (!completedClean) {
			AnimationHelper.setAnim(ItemOrderingActivity.this, vg_animation, drawable, start_location, cart_loc, animationListener);
		} else {
			try {
				vg_animation.removeAllViews();
				completedClean = false;
				AnimationHelper.setAnim(ItemOrderingActivity.this, vg_animation, drawable, start_location, cart_loc, animationListener);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				completedClean = true;
			}
		}
	}

}
