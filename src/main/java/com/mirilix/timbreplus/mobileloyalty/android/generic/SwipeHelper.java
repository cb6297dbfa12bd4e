/*
 * Swiping a row of a list to the left uncovers the buttons that instantiateUnderlayButton gives for
 * it, side by side in the space the row leaves; the row stops once they all show. A tap on one of
 * them calls its listener with the row's position; a tap anywhere else lets the row slide back.
 */
package com.mirilix.timbreplus.mobileloyalty.android.generic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {
    private final RecyclerView recyclerView;
    private final int buttonWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<UnderlayButton> buttons = new ArrayList<>();
    private int swipedPos = -1;

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.buttonWidth = DimenUtils.dp2px(80, context);
        paint.setTextSize(DimenUtils.dp2px(14, context));
        paint.setTextAlign(Paint.Align.CENTER);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                View row = swipedRow();
                if (row == null || row.getTranslationX() >= 0) {
                    return;
                }
                float width = -row.getTranslationX() / buttons.size();
                float left = row.getRight() + row.getTranslationX();
                for (UnderlayButton button : buttons) {
                    paint.setColor(button.color);
                    c.drawRect(left, row.getTop(), left + width, row.getBottom(), paint);
                    paint.setColor(Color.WHITE);
                    c.drawText(button.text, left + width / 2, (row.getTop() + row.getBottom() + paint.getTextSize()) / 2, paint);
                    left += width;
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return e.getActionMasked() == MotionEvent.ACTION_UP && onTap(e.getX(), e.getY());
            }
        });
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    /** Adds the buttons that a swipe of viewHolder's row uncovers, from left to right. */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The row stays open on its buttons until the next tap.
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (dX < 0) {
            int pos = viewHolder.getAdapterPosition();
            if (pos != swipedPos) {
                closeSwipedRow();
                swipedPos = pos;
                buttons = new ArrayList<>();
                instantiateUnderlayButton(viewHolder, buttons);
            }
            dX = Math.max(dX, -buttonWidth * buttons.size());
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    private View swipedRow() {
        RecyclerView.ViewHolder holder = swipedPos < 0 ? null : recyclerView.findViewHolderForAdapterPosition(swipedPos);
        return holder == null || buttons.isEmpty() ? null : holder.itemView;
    }

    /** Returns true when the tap hit a button, which then has had its click. */
    private boolean onTap(float x, float y) {
        View row = swipedRow();
        if (row == null || row.getTranslationX() >= 0) {
            return false;
        }
        float left = row.getRight() + row.getTranslationX();
        float width = -row.getTranslationX() / buttons.size();
        int pos = swipedPos;
        List<UnderlayButton> shown = buttons;
        closeSwipedRow();
        if (x < left || x > row.getRight() || y < row.getTop() || y > row.getBottom()) {
            return false;
        }
        shown.get(Math.min((int) ((x - left) / width), shown.size() - 1)).clickListener.onClick(pos);
        return true;
    }

    private void closeSwipedRow() {
        int pos = swipedPos;
        swipedPos = -1;
        buttons = new ArrayList<>();
        if (pos >= 0 && recyclerView.getAdapter() != null && pos < recyclerView.getAdapter().getItemCount()) {
            recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    public static class UnderlayButton {
        private final String text;
        private final int color;
        private final UnderlayButtonClickListener clickListener;

        /** imageResId is not drawn: each button shows its text on its colour. */
        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.color = color;
            this.clickListener = clickListener;
        }
    }
}
