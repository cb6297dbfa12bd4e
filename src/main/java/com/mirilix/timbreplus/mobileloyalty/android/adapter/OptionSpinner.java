/*
 * A vertical widget that lists the option items of one option group under a header showing the
 * group name, with ticks kept in a SpinnerAdapter. setSpinnerData loads the items together with
 * the current selection map and reads allowMultiple from the first item. Each tap runs
 * mItemClickListener, which in single-choice mode clears other ticks, passes the tap to the
 * adapter and then rebuilds mSelectedArray through didSelected. getSelectedData exposes that map,
 * keyed by list position.
 */
package com.mirilix.timbreplus.mobileloyalty.android.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.DimenUtils;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.OptionItem;

import java.util.List;

public class OptionSpinner extends LinearLayout {

    private Context mContext;
    private TextView mHeadView;
    private ListView mListView;
    /**
     * Ticked option items keyed by list position. When the SparseArray constructor receives a
     * non-null map, that same object is used here and later cleared and refilled by didSelected,
     * so the caller's map follows the selection.
     */
    private SparseArray mSelectedArray;
    private int mHeadViewHeight;
    private int mHeadViewPadding;
    private int mLeftMargin;
    private int mRightMargin;
    private int mListViewHeight;
    private int mListViewTopMargin;
    private boolean mListViewShown;
    private List<OptionItem> optionItems;
    /**
     * Read from the first item in setSpinnerData; it stays false until then, so taps before data
     * is loaded behave as single choice.
     */
    private boolean allowMultiple;

    public OptionSpinner(Context context) {
        super(context);
        init(context);
    }

    public OptionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OptionSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * init runs first and creates an empty map, which a non-null options argument then replaces.
     */
    public OptionSpinner(Context context, SparseArray options) {
        super(context);
        init(context);
        if (options != null) {
            mSelectedArray = options;
        }
    }

    private void init(Context context) {
        mSelectedArray = new SparseArray();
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
     * Clears the map and stores optionItems.get(i) at key i for every true entry in the adapter's
     * array, which assumes both hold the same list in the same order.
     */
    private void didSelected() {
        SpinnerAdapter adapter = (SpinnerAdapter) mListView.getAdapter();
        boolean selectArray[] = adapter.getSelected();
        mSelectedArray.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (selectArray[i] == true) {
                mSelectedArray.append(i, optionItems.get(i));
            }
        }
    }

    /**
     * An empty list changes nothing. Otherwise the header shows the first item's optionGroupName,
     * and the current selection map is passed to the adapter along with the items.
     */
    public void setSpinnerData(List<OptionItem> optionItems) {
        this.optionItems = optionItems;
        if (this.optionItems.size() > 0) {
            mHeadView.setText(this.optionItems.get(0).optionGroupName);
            SpinnerAdapter adapter = (SpinnerAdapter) mListView.getAdapter();
            if (mSelectedArray != null) {
                adapter.setData(optionItems, mSelectedArray);
            } else
                adapter.setData(optionItems);
            allowMultiple = optionItems.get(0).allowMultiple;
            // If any row is ticked after loading, didSelected syncs the map, repeating once per
            // ticked row with the same result.
            for (int i = 0; i < adapter.getSelected().length; i++) {
                if (adapter.getSelected()[i]) {
                    didSelected();
                }
            }
        }
    }

    public SparseArray getSelectedData() {
        return mSelectedArray;
    }

    /**
     * Counts true entries straight from the adapter's array rather than from the cached map.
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
        adapter.setData(optionItems);
        listView.setOnItemClickListener(mItemClickListener);
        return listView;
    }

    /**
     * In single-choice mode every other row is unticked in the adapter's shared array, and needTip
     * records whether one was ticked, so "Choice changed!" can be shown. In multiple-choice mode
     * no other row is touched.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SpinnerAdapter adapter = (SpinnerAdapter) mListView.getAdapter();
            boolean selectArray[] = adapter.getSelected();
            Integer count = 0;
            boolean needTip = false;
            for (int i = 0; i < selectArray.length; i++) {
                if (allowMultiple || position == i) {
                    if (selectArray[i] && i != position) {
                        count++;
                    }
                } else {
                    if (selectArray[i])
                        needTip = true;
                    selectArray[i] = false;
                }
            }
            // The tapped row is passed to the adapter only after the other rows are cleared, and
            // didSelected runs last so the map sees the final state.
            adapter.onItemClick(position);
            if (!allowMultiple && needTip)
                Toast.makeText(mContext, "Choice changed!", Toast.LENGTH_SHORT).show();

            didSelected();
        }
    };
}
