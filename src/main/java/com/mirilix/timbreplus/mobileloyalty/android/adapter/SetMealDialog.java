/*
 * Dialog that builds a set meal or an optioned item from a Plu before it is added to an order.
 * genContentView shows the item's image, name and price and adds one spinner per course, or, when
 * the Plu has no courses, one per option group, each with id index + 100. When Add to Order is
 * pressed, the shared click listener reads those spinners back by the same ids and checks the
 * required choices. It then passes the selections and the trimmed request text to the
 * AddToOrderListener and dismisses; a failed check shows a toast and leaves the dialog open.
 */
package com.mirilix.timbreplus.mobileloyalty.android.adapter;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.DimenUtils;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.Course;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CourseItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.Option;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.OptionItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.Plu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SetMealDialog extends Dialog {
	private ImageView ivClose;

	private EditText etRequest;
	private TextView btAddToOrder;
	private Context mContext;
	private TextView tag_textview;

	private FrameLayout fl_food;
	private TextView tv_Name;
	private TextView tv_price;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private AddToOrderListener listener;
	private Drawable fooddrawable;

	/**
	 * drawable and plu are stored before initDialog because building the content view reads both.
	 */
	public SetMealDialog(Context context, int themeResId, Drawable drawable, Plu plu) {
		super(context, themeResId);
		this.fooddrawable = drawable;
		this.plu = plu;
		initDialog(context);
	}

	private void initDialog(Context context) {
		this.mContext = context;
		setContentView(genContentView());
	}

	/**
	 * Receives the Plu with either course items and a null option list, or option items and a null
	 * course list, plus the trimmed request, which may be empty.
	 */
	public interface AddToOrderListener {
		public void addToOrder(Plu plu, List<CourseItem> courseItems, List<OptionItem> optionItems,
				String request);
	}

	/**
	 * Without a listener, a valid Add to Order still dismisses the dialog but reports nothing.
	 */
	public void setListener(AddToOrderListener listener) {
		this.listener = listener;
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private View genContentView() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_item_setmeal, null);
		contentView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_popup));
		ivClose = (ImageView) contentView.findViewById(R.id.iv_close);

		etRequest = (EditText) contentView.findViewById(R.id.et_request);

		btAddToOrder = (TextView) contentView.findViewById(R.id.bt_add_to_order);

		spinnersParent = (LinearLayout) contentView.findViewById(R.id.SpinnersParent);

		fl_food = (FrameLayout) contentView.findViewById(R.id.fl_food);
		tv_Name = (TextView) contentView.findViewById(R.id.tv_name);

		tv_price = (TextView) contentView.findViewById(R.id.tv_price);
		tag_textview = (TextView) contentView.findViewById(R.id.tv_Modifer);

		fl_food.setBackground(fooddrawable);
		tv_Name.setText(plu.item.name);

		tv_price.setText(Helper.Dollar(plu.price));

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_item)
				.showImageForEmptyUri(R.drawable.img_default_item)
				.showImageOnFail(R.drawable.img_default_item).cacheInMemory(false)
				.cacheOnDisc(true).build();

		// Counts the option spinners added; every option group gets one, so their ids match the i
		// + 100 lookups in the click handler.
		int spinnerCount = 0;
		// Courses take priority: options are shown only when the Plu has no courses.
		if (plu.courses.size() != 0) {
			tag_textview.setText("Course");
			for (int i = 0; i < plu.courses.size(); i++) {
				Course course = plu.courses.get(i);
				List<CourseItem> items = plu.courses.get(i).courseItems;
				// Hidden or empty courses get no spinner, so their id is skipped; the click
				// handler mirrors this test and also null-checks the lookup.
				if (items.size() > 0 && !course.notShow) {
					CourseSpinner spinner = new CourseSpinner(mContext, this, course);
					// id follows the course index so the click handler can find it
					spinner.setId(i + 100);
					spinner.setSpinnerData(items);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// The height fits a 35 dp header plus 54 dp per item, e.g. 3 items give 197
					// dp, converted to pixels.
					layoutParams.height = DimenUtils.dp2px(35 + items.size() * 54, mContext);
					layoutParams.topMargin = -5;
					layoutParams.bottomMargin = 10;
					// Each pass installs a new LayoutTransition on the parent, replacing the
					// previous one.
					LayoutTransition transition = new LayoutTransition();
					spinnersParent.setLayoutTransition(transition);
					spinnersParent.addView(spinner, layoutParams);
				}
			}
		} else {
			tag_textview.setText("Option");
			List<Option> optionGroups = plu.options;
			if (optionGroups.size() > 0) {
				for (int i = 0; i < optionGroups.size(); i++) {
					OptionSpinner spinner = new OptionSpinner(mContext);
					spinner.setId(spinnerCount + 100);
					spinner.setSpinnerData(optionGroups.get(i).optionItems);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.height = DimenUtils.dp2px(35 + optionGroups.get(i).optionItems.size()
							* 54, mContext);
					layoutParams.topMargin = -5;
					layoutParams.bottomMargin = 10;
					LayoutTransition transition = new LayoutTransition();
					spinnersParent.setLayoutTransition(transition);
					spinnersParent.addView(spinner, layoutParams);
					spinnerCount++;
				}
			}
		}

		// mListener is a field initializer, which Java runs before the constructor body, so it is
		// already set here.
		ivClose.setOnClickListener(mListener);
		btAddToOrder.setOnClickListener(mListener);

		return contentView;
	}

	private LinearLayout spinnersParent;
	public Plu plu;

	/**
	 * Handles both the Add to Order button and the close icon by view id.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.bt_add_to_order:
				String request = etRequest.getText().toString().trim();
				if (plu.courses.size() > 0) {
					for (int i = 0; i < plu.courses.size(); i++) {
						Course course = plu.courses.get(i);
						List<CourseItem> items = plu.courses.get(i).courseItems;
						if (!course.notShow && items.size() != 0) {
							CourseSpinner spinner = (CourseSpinner) spinnersParent
									.findViewById(i + 100);
							if (spinner != null) {
								SparseArray<CourseItem> arr = spinner.getSelectedData();
								int minChoice = 0;
								// A course with setMealID 0 and noOfChoice above 0 needs one pick;
								// otherwise the course's own minChoice applies.
								if (course.setMealID == 0 && course.noOfChoice > 0) {
									minChoice = 1;
								} else {
									minChoice = course.minChoice;
								}
								// Only courses with more than one item are checked, so a
								// single-item course passes with no selection. E.g. minChoice 2
								// with one pick shows the min-choice toast, and no pick shows
								// "Please select".
								if (items.size() > 0 && !course.notShow && minChoice > 0
										&& items.size() > 1) {
									if (arr.size() == 0) {
										Toast.makeText(mContext, "Please select " + course.name,
												Toast.LENGTH_SHORT).show();
										// Returning leaves the dialog open so the user can change
										// the selection.
										return;
									} else if (arr.size() < minChoice) {
										Toast.makeText(mContext,
												"Min choice for " + course.name + " is "
														+ course.minChoice, Toast.LENGTH_SHORT)
												.show();
										return;
									}
								}
							}
						}
					}

					if (listener != null) {
						List<CourseItem> items = new ArrayList<CourseItem>();
						// Walks all course indices; ids with no spinner (hidden or empty courses)
						// return null and are skipped.
						for (int i = 0; i < plu.courses.size(); i++) {
							CourseSpinner spinner = (CourseSpinner) spinnersParent
									.findViewById(i + 100);
							if (spinner != null) {
								SparseArray<CourseItem> arr = spinner.getSelectedData();
								for (int j = 0; j < arr.size(); j++) {
									// Entries are read by key, so gaps in the sparse array's keys
									// don't matter; null values are dropped.
									CourseItem item = arr.get(arr.keyAt(j));
									if (item != null)
										items.add(item);
								}
							}
						}
						listener.addToOrder(plu, items, null, request);
					}
				} else {
					for (int i = 0; i < plu.options.size(); i++) {
						Option option_group = plu.options.get(i);
						List<OptionItem> optionItems = plu.options.get(i).optionItems;
						OptionSpinner spinner = (OptionSpinner) spinnersParent.findViewById(i + 100);
						SparseArray<OptionItem> arr = spinner.getSelectedData();
						// Fails only when a group has items, is not optional and has nothing
						// ticked.
						if (optionItems.size() > 0 && !option_group.allowOptional && arr.size() == 0) {
							Toast.makeText(mContext, "Please select " + option_group.optionGroupName,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}

					if (listener != null) {
						List<OptionItem> items = new ArrayList<OptionItem>();
						for (int i = 0; i < plu.options.size(); i++) {
							OptionSpinner spinner = (OptionSpinner) spinnersParent.findViewById(i + 100);
							SparseArray<OptionItem> arr = spinner.getSelectedData();
							for (int j = 0; j < arr.size(); j++) {
								OptionItem item = arr.get(arr.keyAt(j));
								// An item named none, ignoring case and surrounding spaces, stands
								// for no choice and is not passed on.
								if (item != null && !item.name.trim().toLowerCase().contentEquals("none")){
									items.add(item);
								}
							}
						}
						listener.addToOrder(plu, null, items, request);
					}
				}
				// Reached only after every check passes.
				dismiss();
				break;
			case R.id.iv_close:
				dismiss();
				break;
			}
		}
	};
}
