/*
 * A vertical widget that shows a course in a grey header row and its course items in a ListView
 * driven by a SpinnerAdapter, so the user can tick items and attach options to them.
 * setSpinnerData hands the item list to the adapter. Each tap runs mItemClickListener, which
 * ignores a sold-out or starred first row; otherwise it clears ticks on other rows in the
 * adapter's shared selection array, may ask through an AlertDialog or open a CourseOptionDialog,
 * and then calls didSelected to rebuild mSelectedCourseItems from that array. Options chosen in
 * the option dialog are kept per item ID in mSelectedCourseOptions and are handed back when that
 * item's dialog is reopened.
 */
package com.mirilix.timbreplus.mobileloyalty.android.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.DimenUtils;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.Course;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.CourseItem;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.Option;

import java.util.List;

public class CourseSpinner extends LinearLayout {

    private Context mContext;
    private TextView mHeadView;
    private ListView mListView;
    /**
     * Ticked items keyed by their list position. didSelected clears and refills this same object,
     * so the map returned by getSelectedData changes with every selection.
     */
    private SparseArray mSelectedCourseItems;
    /**
     * Option selections per course item, keyed by CourseItem.ID; each value is the SparseArray the
     * option dialog reported, and it is passed back into CourseOptionDialog when the same item is
     * opened again.
     */
    private SparseArray mSelectedCourseOptions = new SparseArray();
    private int mHeadViewHeight;
    private int mHeadViewPadding;
    private int mLeftMargin;
    private int mRightMargin;
    private int mListViewHeight;
    private int mListViewTopMargin;
    private boolean mListViewShown;
    private List<CourseItem> courseItems;
    private boolean AllowMultiple;
    private Course course;
    private Dialog dialog;

    public CourseSpinner(Context context) {
        super(context);
        init(context);
    }

    /**
     * dialog and course are set only by this constructor. The click listener reads course.name,
     * maxChoice and noOfChoice, and showOptionWindow takes the display from dialog's window.
     */
    public CourseSpinner(Context context, Dialog dialog, Course course) {
        super(context);
        this.dialog = dialog;
        this.course = course;
        init(context);
    }

    public CourseSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Converts fixed dp sizes to pixels for the current screen density before initView runs,
     * because genHeadView and genListView read these fields while building the children.
     */
    private void init(Context context) {
        mSelectedCourseItems = new SparseArray();
        mContext = context;
        mHeadViewHeight = DimenUtils.dp2px(30, context);
        mLeftMargin = DimenUtils.dp2px(10, context);
        mRightMargin = DimenUtils.dp2px(10, context);
        mHeadViewPadding = DimenUtils.dp2px(5, context);
        mListViewHeight = DimenUtils.dp2px(80, context);
        mListViewTopMargin = DimenUtils.dp2px(1, context);

        setOrientation(VERTICAL);
        initView();
    }

    private void initView() {

        mHeadView = genHeadView();

        mListView = genListView();

        addView(mHeadView);
        addView(mListView);

        mListViewShown = true;
    }

    /**
     * Rebuilds the selection map from scratch: it clears it, walks the adapter's boolean array and
     * stores courseItems.get(i) at key i for each true entry, so ticks at rows 0 and 2 give keys 0
     * and 2. This relies on courseItems and the adapter holding the same list in the same order.
     */
    private void didSelected() {
        SpinnerAdapter adapter = (SpinnerAdapter) mListView.getAdapter();
        boolean selectArray[] = adapter.getSelected();
        mSelectedCourseItems.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (selectArray[i] == true) {
                mSelectedCourseItems.append(i, courseItems.get(i));
            }
        }
    }

    /**
     * Shows the first item's courseName in the header and loads the list into the adapter; an
     * empty list leaves both unchanged. If the adapter reports any entry as ticked after setData,
     * didSelected syncs the map, once per ticked entry, with the same result each time.
     */
    public void setSpinnerData(List<CourseItem> courseItems) {
        this.courseItems = courseItems;
        if (this.courseItems.size() > 0) {
            mHeadView.setText(courseItems.get(0).courseName);
            SpinnerAdapter adapter = (SpinnerAdapter) mListView.getAdapter();
            adapter.setData(courseItems);
            for (int i = 0; i < adapter.getSelected().length; i++) {
                if (adapter.getSelected()[i]) {
                    didSelected();
                }
            }
        }
    }

    public SparseArray getSelectedData() {
        return mSelectedCourseItems;
    }

    public SparseArray getSelectedOptions() {
        return mSelectedCourseOptions;
    }

    /**
     * Counts true entries straight from the adapter's array rather than from the cached selection
     * map.
     */
    public int getSelectedCount() {
        SpinnerAdapter adapter = (SpinnerAdapter) mListView.getAdapter();
        boolean selectArray[] = adapter.getSelected();
        int count = 0;
        for (int i = 0; i < selectArray.length; i++) {
            if (selectArray[i] == true) {
                count++;
            }
        }
        return count;
    }

    /**
     * Header row with a fixed 30dp height and the same 10dp side margins as the list, so the two
     * line up.
     */
    private TextView genHeadView() {
        TextView headView = new TextView(mContext);
        headView.setPadding(mHeadViewPadding, 0, mHeadViewPadding, 0);
        headView.setGravity(Gravity.CENTER_VERTICAL);
        headView.setTextColor(getResources().getColor(R.color.hex_393a47));
        headView.setBackgroundResource(R.drawable.shape_rectangle_lightgray);
        LayoutParams headParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mHeadViewHeight);
        headParams.leftMargin = mLeftMargin;
        headParams.rightMargin = mRightMargin;
        headParams.gravity = Gravity.CENTER_VERTICAL;
        headView.setLayoutParams(headParams);
        return headView;
    }

    /**
     * The adapter is attached before the click listener, so every tap finds a SpinnerAdapter on
     * mListView.
     */
    private ListView genListView() {
        ListView listView = new ListView(mContext);
        LayoutParams listParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listParams.leftMargin = mLeftMargin;
        listParams.rightMargin = mRightMargin;
        listParams.topMargin = mListViewTopMargin;
        listView.setLayoutParams(listParams);
        listView.setBackgroundResource(R.drawable.shape_rectangle_white);
        SpinnerAdapter adapter = new SpinnerAdapter(mContext, listView);
        listView.setAdapter(adapter);
        adapter.setData(courseItems);
        listView.setOnItemClickListener(mItemClickListener);
        return listView;
    }

    /**
     * A tap on an ignored row changes nothing. On any other tap, the loop leaves the tapped row
     * alone. For every other row it sets needTip if that row was ticked, then clears its tick in
     * the adapter's shared array. The exception is when the first option's itemName contains
     * "mandatory" and there are exactly two options: then the other rows keep their ticks and
     * selectable becomes false.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            final SpinnerAdapter adapter = (SpinnerAdapter) mListView.getAdapter();
            boolean selectArray[] = adapter.getSelected();
            // Index 0 is read without a check, so the adapter must hold at least one option.
            CourseItem mandatoryItem = (CourseItem) adapter.getOptions().get(0);
            int optionSize = adapter.getOptions().size();
            final CourseItem courseItem = courseItems.get(position);
            // && binds tighter than ||, so a row is ignored when it is row 0 with a "*" in its
            // itemName, or, for any row, when pluValid is false; other rows keep their ticks.
            if (position == 0 && courseItem.itemName.contains("*") || !courseItem.pluValid)
                return;
            int count = 0;
            boolean selectable = true;
            boolean needTip = false;
            for (int i = 0; i < selectArray.length; i++) {
                if (position == i) {
                    if (selectArray[i] && i != position) {
                        count++;
                    }
                } else {
                    if (selectArray[i])
                        needTip = true;
                    if (mandatoryItem.itemName.contains("mandatory") && optionSize == 2)
                        selectable = false;
                    else
                        selectArray[i] = false;
                }
            }
            if (count >= 1) {
                Toast.makeText(mContext, "Max choice for " + course.name + " is "
                        + String.valueOf(course.maxChoice), Toast.LENGTH_LONG).show();
                return;
            } else if (courseItem.courseItemOptions != null && courseItem.courseItemOptions.size() > 0) {
                if (course.noOfChoice == 0) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The positive button passes the tap to the adapter and then
                                    // rebuilds the selection map.
                                    adapter.onItemClick(position);
                                    didSelected();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    showOptionWindow(courseItem, position, adapter);
                                    break;
                            }
                        }
                    };

                    new AlertDialog.Builder(mContext)
                            .setMessage("Please select an action")
                            .setPositiveButton("Uncheck Selection", listener)
                            .setNegativeButton("Modify Option", listener)
                            .show();
                } else {
                    showOptionWindow(courseItem, position, adapter);
                }
            } else {
                // For an item without options, stop here if the two-option "mandatory" rule
                // blocked the change.
                if (!selectable)
                    return;
                if (courseItem.courseItemOptions != null && courseItem.courseItemOptions.size() > 0) {
                    showOptionWindow(courseItem, position, adapter);
                } else {
                    // A plain item is updated in the adapter and the map is rebuilt; needTip then
                    // tells the user that another row's tick was replaced.
                    adapter.onItemClick(position);
                    didSelected();
                }
                if (needTip)
                    Toast.makeText(mContext, "Choice changed!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens a CourseOptionDialog preloaded with any option array saved earlier under this item's
     * ID (null the first time). On confirm, the listener stores the returned array under that ID.
     * If the item has options, it also copies the chosen Option list onto the item, shows the tick
     * on the row and rebuilds the selection map.
     */
    private void showOptionWindow(final CourseItem courseItem, final int position, final SpinnerAdapter adapter) {
        SparseArray selectedOptionsArray = (SparseArray) mSelectedCourseOptions.get(courseItem.ID);
        final CourseOptionDialog dialog = new CourseOptionDialog(mContext, R.style.FullscreenDialog,
                courseItem, selectedOptionsArray);
        dialog.setListener(new CourseOptionDialog.AddToCourseItemListener() {
            @Override
            public void addToCourseItem(List<Option> selectedOptions, SparseArray optionArray) {
                mSelectedCourseOptions.put(courseItem.ID, optionArray);
                if (courseItem.courseItemOptions.size() > 0) {
                    courseItem.selectedCourseOptions = selectedOptions;
                    adapter.displayTickOnItem(position);
                    didSelected();
                }
            }
        });

        // Sizes the option dialog from the host dialog's display at 90% of its height and 96% of
        // its width; a 1080x1920 display gives 1036x1728 pixels. The attributes are applied before
        // show().
        Display display = CourseSpinner.this.dialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);
        lp.height = (int) (0.9 * size.y);
        lp.width = (int) (0.96 * size.x);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }
}
