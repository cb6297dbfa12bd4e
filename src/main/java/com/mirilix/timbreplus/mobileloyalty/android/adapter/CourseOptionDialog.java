/*
 * Dialog where a customer picks options for one course item. It adds one OptionSpinner per option
 * that has items, giving each the id 100 plus the option's index and restoring its earlier choice
 * from the nested SparseArray passed in. The Add button checks required options, then builds
 * Option copies that hold only the chosen items. It hands them, with the saved selection state, to
 * AddToCourseItemListener and then closes; the close icon just dismisses.
 */
package com.mirilix.timbreplus.mobileloyalty.android.adapter;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.DimenUtils;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CourseItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.Option;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.OptionItem;

import java.util.ArrayList;
import java.util.List;

public class CourseOptionDialog extends Dialog {
	/**
	 * Saved selection state, indexed by option group ID, then by option ID, then the chosen items
	 * from OptionSpinner.
	 */
	SparseArray<SparseArray<SparseArray<OptionItem>>> mSelectedArray = new SparseArray<SparseArray<SparseArray<OptionItem>>>();

	private android.content.Context mContext;

	private int width;
	private int height;
	private CourseItem courseItem;
	private LinearLayout spinnersParent;
	private ImageView ivClose;
	private TextView btAdd;
	private AddToCourseItemListener listener;
	private List<String> maxGroupIDArr;
	private List<Option> options = new ArrayList<Option>();

	/**
	 * A null selection state keeps the empty map made at the field, so every spinner opens with
	 * nothing restored.
	 */
	public CourseOptionDialog(Context context, int theme, CourseItem courseItem,
			SparseArray mSelectedArray) {
		super(context, theme);
		this.courseItem = courseItem;
		this.options = courseItem.courseItemOptions;

		if (mSelectedArray != null)
			this.mSelectedArray = mSelectedArray;

		init(context);
	}

	/**
	 * This constructor runs no init, so the dialog gets no content and an empty option list.
	 */
	public CourseOptionDialog(Context context) {
		super(context);
	}

	private void init(Context context) {
		this.mContext = context;

		// mContext is set above because genContentView reads it; the screen size is kept in width
		// and height.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;

		setContentView(genContentView());
	}

	private View genContentView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_course_item_option, null);
		view.setBackground(mContext.getResources().getDrawable(
				R.drawable.bg_popup));

		spinnersParent = (LinearLayout) view
				.findViewById(R.id.SpinnersParent);
		ivClose = (ImageView) view.findViewById(R.id.iv_close);
		btAdd = (TextView) view.findViewById(R.id.bt_add_to_order);

		// spinner ids are 100 + the option's index; options without items get no spinner
		for (int i = 0; i < options.size(); i++) {
			Option option = options.get(i);
			List<OptionItem> optionItems = options.get(i).optionItems;

			// Options with no items get no spinner, so their id 100 + i is never found and later
			// loops skip them.
			if (optionItems.size() > 0) {
				OptionItem optionItem = optionItems.get(0);
				// Restores this spinner's earlier selection: first by the group ID of its first
				// item, then by the option's ID, under which the Add button stored it.
				SparseArray<OptionItem> mSelected = mSelectedArray.get(
						optionItem.optionGroupID, new SparseArray<SparseArray<OptionItem>>())
						.get(option.ID);
				OptionSpinner spinner = new OptionSpinner(mContext, mSelected);

				spinner.setId(i + 100);
				spinner.setSpinnerData(option.optionItems);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// Height grows with the item count: three items give 60 × 3 + 35 = 215 dp,
				// converted to pixels.
				params.height = DimenUtils.dp2px(
						60 * option.optionItems.size() + 35, mContext);
				params.topMargin = -5;
				params.bottomMargin = 10;
				spinnersParent.setLayoutTransition(new LayoutTransition());
				spinnersParent.addView(spinner, params);
			}

		}

		ivClose.setOnClickListener(mListener);
		btAdd.setOnClickListener(mListener);
		return view;
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_close:
				dismiss();
				break;
			case R.id.bt_add_to_order:

				// Validation runs over all spinners before anything is built, so one missing
				// required choice aborts the whole add.
				for (int i = 0; i < options.size(); i++) {
					List<OptionItem> optionItems = options.get(i).optionItems;
					OptionSpinner spinner = (OptionSpinner) spinnersParent
							.findViewById(i + 100);
					if (spinner == null)
						continue;
					SparseArray selected = spinner.getSelectedData();

					if (optionItems.size() > 0) {
						Option option = options.get(i);
						// A required option with nothing chosen shows a toast naming its group and
						// returns, leaving the dialog open.
						if (!option.allowOptional && selected.size() == 0) {
							Toast.makeText(mContext,
									"Please select " + option.optionGroupName,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}

				// Without a listener the choices are dropped and the dialog just closes.
				if (listener != null) {
					List<Option> optLst = new ArrayList<Option>();
					SparseArray<SparseArray<OptionItem>> optionRefresh = new SparseArray<SparseArray<OptionItem>>();

					for (int i = 0; i < options.size(); i++) {
						OptionSpinner spinner = (OptionSpinner) spinnersParent
								.findViewById(i + 100);
						if (spinner == null)
							continue;
						SparseArray selected = spinner.getSelectedData();
						// Each spinner's selection is stored under its option ID. The same
						// optionRefresh map is then appended to mSelectedArray under every option
						// ID, so each entry ends up pointing at all options' selections.
						optionRefresh.append(options.get(i).ID, selected);
						// The copy keeps the option's ID, group name, restaurant, choice limits
						// and flags, but not the items of the source option.
						Option option = new Option(options.get(i).ID,
								options.get(i).optionGroupName,
								options.get(i).restaurantID,
								options.get(i).maxChoice,
								options.get(i).allowMultiple,
								options.get(i).allowOptional);
						option.optionItems = new ArrayList<OptionItem>();
						for (OptionItem item : option.optionItems) {
							item = new OptionItem(item.ID, item.optionGroupID,
									item.name, item.price,
									item.optionGroupName, item.allowMultiple);
							option.optionItems.add(item);
						}

						option.optionItems = new ArrayList<OptionItem>();

						// The copy gets only the chosen items, in the ascending key order of the
						// spinner's SparseArray.
						for (int j = 0; j < selected.size(); j++) {
							OptionItem optionItem = (OptionItem) selected
									.get(selected.keyAt(j));
							option.optionItems.add(optionItem);
						}
						optLst.add(option);
						mSelectedArray.append(options.get(i).ID,
								optionRefresh);
					}

					// restoreValues is the same mSelectedArray this dialog read from, which the
					// constructor accepts back to restore choices.
					listener.addToCourseItem(optLst, mSelectedArray);
				}
				dismiss();
			}
		}
	};

	/**
	 * Must be set before Add is tapped, or the selection is not reported.
	 */
	public void setListener(AddToCourseItemListener listener) {
		this.listener = listener;
	}

	public interface AddToCourseItemListener {
		void addToCourseItem(List<Option> options, SparseArray restoreValues);

	}
}
