package com.mirilix.timbreplus.mobileloyalty.android.generic;

import android.content.Context;

public class DimenUtils {
    /** Density-independent pixels to pixels on this screen, rounded. */
    public static int dp2px(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
