/*
 * The fly-to-cart animation: a copy of the item's picture moves from where it was tapped to the
 * cart icon on a see-through layer laid over the whole screen.
 */
package com.mirilix.timbreplus.mobileloyalty.android.generic;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class AnimationHelper {
    private static final int DURATION = 600;

    /** Adds an empty layer over the activity's whole window and returns it. */
    public static FrameLayout createAnimLayout(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(activity);
        animLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Moves a small copy of drawable from start_location to end_location, both window positions
     * as {x, y}, shrinking it on the way; listener hears when it starts and ends.
     */
    public static void setAnim(Activity activity, ViewGroup animLayout, Drawable drawable, int[] start_location, int[] end_location, Animation.AnimationListener listener) {
        int size = DimenUtils.dp2px(48, activity);
        ImageView view = new ImageView(activity);
        view.setImageDrawable(drawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.leftMargin = start_location[0];
        params.topMargin = start_location[1];
        animLayout.addView(view, params);

        TranslateAnimation translate = new TranslateAnimation(0, end_location[0] - start_location[0], 0, end_location[1] - start_location[1]);
        translate.setInterpolator(new AccelerateInterpolator());
        ScaleAnimation scale = new ScaleAnimation(1f, 0.3f, 1f, 0.3f);
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(scale);
        set.addAnimation(translate);
        set.setDuration(DURATION);
        set.setAnimationListener(listener);
        view.startAnimation(set);
    }
}
