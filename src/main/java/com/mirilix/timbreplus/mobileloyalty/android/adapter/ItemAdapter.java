/*
 * Turns a list of Plu records into rows of the listview_item layout, showing name, portion size,
 * price and a photo loaded through Universal Image Loader. Label rows only get their name. Other
 * rows get the full set of fields, an image view resized to the screen width and a click handler.
 * Tapping a non-label row reports a copy of the row's image, its window position and the row index
 * to the HolderClickListener registered with SetOnSetHolderClickListener. setList swaps the data
 * and redraws.
 */
package com.mirilix.timbreplus.mobileloyalty.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.Plu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ItemAdapter extends BaseAdapter {
    private List<Plu> plus;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private HolderClickListener mHolderClickListener;
    private FavoriteIconClickListener mFavoriteIconClickListener;
    private ImageLoader imageLoader;
    /**
     * Shared display options: the default item image shows while loading, for an empty URI and on
     * failure, and images are cached on disc but not in memory.
     */
    private DisplayImageOptions options; // imageloader para configuraciones
    // por
    // defecto

    // constructor
    public ItemAdapter(Context context, List<Plu> plus) {
        this.plus = plus;
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance(); // instanciar imageloader
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_default_item)
                .showImageForEmptyUri(R.drawable.img_default_item)
                .showImageOnFail(R.drawable.img_default_item)
                .cacheInMemory(false).cacheOnDisc(true).build();
    }

    /**
     * Returns the default display's width in pixels; setImageBitmap uses it as the target width
     * for each photo.
     */
    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();

        display.getSize(size);
        return size.x;

    }

    /**
     * Replaces the list reference and asks the view to redraw; a null list gives zero rows through
     * getCount.
     */
    public void setList(List<Plu> plus) {
        this.plus = plus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (plus == null)
            return 0;
        else
            return plus.size();
    }

    /**
     * Rows are looked up by position in plus inside getView, not through getItem, which always
     * returns null here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new ViewHolder is built on every call and filled from convertView. listview_item is
     * inflated when no recycled view is supplied and for every label row, so a label never shows
     * the price, photo or tap of the row it would reuse; both branches inflate that same layout.
     */
    @Override
    public View getView(final int selectedIndex, View convertView,
                        ViewGroup parent) {
        final Plu plu = plus.get(selectedIndex);
        final ViewHolder viewHolder = new ViewHolder();
        if (convertView == null || plu.item.isLabel) {
            if (plu.item.isLabel)
                convertView = layoutInflater
                        .inflate(R.layout.listview_item, null);
            else
                convertView = layoutInflater.inflate(
                        R.layout.listview_item, null);
        }
        // Label rows look up only the name and price views; every other row also finds the photo,
        // the not-available marker and the featured icons.
        if (plu.item.isLabel) {
            viewHolder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            viewHolder.tv_price = (TextView) convertView
                    .findViewById(R.id.tv_price);
            convertView.setTag(viewHolder);
        } else {
            // content & layout
            viewHolder.iv_food = (ImageView) convertView
                    .findViewById(R.id.iv_item);
            viewHolder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            viewHolder.tv_price = (TextView) convertView
                    .findViewById(R.id.tv_price);
            // not available
            viewHolder.iv_valid = (ImageView) convertView.findViewById(R.id.iv_not_available);
            convertView.setTag(viewHolder);
            viewHolder.ll_featured = (LinearLayout) convertView
                    .findViewById(R.id.featured);
            viewHolder.iv_featured2 = (ImageView) convertView
                    .findViewById(R.id.featured2);
            viewHolder.iv_featured3 = (ImageView) convertView
                    .findViewById(R.id.featured3);
            viewHolder.iv_featured4 = (ImageView) convertView
                    .findViewById(R.id.featured4);
            viewHolder.iv_featured5 = (ImageView) convertView
                    .findViewById(R.id.featured5);
            viewHolder.iv_featured6 = (ImageView) convertView
                    .findViewById(R.id.featured6);
        }

        if (!plu.item.isLabel) {
            // For non-label rows, a non-empty portion size is appended after two spaces and a
            // dash, so "Latte" with "Large" shows "Latte  - Large"; contentEquals requires
            // portionSize to be non-null.
            if (!plu.portionSize.contentEquals(""))
                viewHolder.tv_name.setText(plu.item.name + "  - " + plu.portionSize);
            else
                viewHolder.tv_name.setText(plu.item.name);

            // A non-empty priceText takes the place of the numeric price, which otherwise is
            // formatted by Helper.Dollar.
            if (plu.priceText != null && !plu.priceText.contentEquals(""))
                viewHolder.tv_price.setText(plu.priceText);
            else
                viewHolder.tv_price.setText(Helper.Dollar(plu.price));

            // The placeholder is set before the photo request. The cast that follows reads
            // whatever bitmap the ImageView holds at that moment, so it expects a BitmapDrawable.
            viewHolder.iv_food.setImageResource(R.drawable.img_default_item);
        } else
            viewHolder.tv_name.setText(plu.item.name);

        // For non-label rows, only a non-empty photo name starts a load, with its URL built by
        // Plu.itemImageUrl and no loading listener. The ImageView is then resized to the screen
        // width using the aspect ratio of the bitmap it currently holds.
        if (!plu.item.isLabel) {
            if (plu.item.photo != null && !plu.item.photo.contentEquals(""))
                imageLoader.displayImage(Plu.itemImageUrl(plu.item.photo), viewHolder.iv_food,
                        options, null); // imageloader instancia
            // img

            setImageBitmap(((BitmapDrawable) viewHolder.iv_food.getDrawable()).getBitmap(),
                    viewHolder.iv_food);

            // The listener captures this call's viewHolder and selectedIndex. When a
            // HolderClickListener is set, it receives a new drawable from the image's constant
            // state rather than the ImageView's own instance, together with the image's window
            // coordinates and the row index; the image then switches to FIT_XY.
            convertView.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    if (mHolderClickListener != null) {
                        int[] imageview_array = new int[2];
                        viewHolder.iv_food
                                .getLocationInWindow(imageview_array);
                        Drawable drawable = viewHolder.iv_food.getDrawable()
                                .getConstantState().newDrawable();
                        mHolderClickListener.onHolderClick(drawable, // 点击的view
                                // 传过去图片的内容
                                // 和图片的位置
                                imageview_array, selectedIndex);
                        viewHolder.iv_food.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * holder点击事件的回调，传递图片的内容、位置和对应的食物位置
     */
    public interface HolderClickListener {
        /**
         * imageview_array holds x then y in window coordinates, as filled by getLocationInWindow.
         */
        public void onHolderClick(Drawable imageview_background,
                                  int[] imageview_array, int foodPosition);
    }

    /**
     * 设置Holder的点击事件回调
     */
    public void SetOnSetHolderClickListener(HolderClickListener l) {
        mHolderClickListener = l;
    }

    /**
     * favorite icon回调
     */
    public interface FavoriteIconClickListener {
        void onFavoriteIconClick(int position, boolean isChecked);
    }

    /*
     * 设置favorite icon动作回调
     */
    public void SetOnSetFavoriteIconClickListener(
            FavoriteIconClickListener l) {
        mFavoriteIconClickListener = l;
    }

    /**
     * Fields stay null for any view a row type does not look up; label rows fill only tv_name and
     * tv_price.
     */
    final class ViewHolder { // display on listview
        ImageView iv_food;
        ImageView iv_valid;
        TextView tv_name;
        TextView tv_description;
        TextView tv_price;
        LinearLayout ll_featured;
        ImageView iv_featured2;
        ImageView iv_featured3;
        ImageView iv_featured4;
        ImageView iv_featured5;
        ImageView iv_featured6;
    }

    /**
     * Scales the ImageView to the screen width while keeping the bitmap's aspect ratio. For a
     * 1080-pixel screen and a 200x150 bitmap the ratio is 5.4 and the height 810. The FrameLayout
     * parameters assume the ImageView sits inside a FrameLayout.
     */
    private void setImageBitmap(Bitmap b, ImageView iv) {

        float ratio = ((float) getWidth(mContext))
                / (float) b.getWidth();
        float newHeight = b.getHeight() * ratio;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getWidth(mContext), (int) newHeight);
        iv.setLayoutParams(params);
        iv.setImageBitmap(b);
    }
}
