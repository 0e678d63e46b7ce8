// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK, not served): banner sizes in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    /** Full screen width; 32, 50 or 90 dp high by the screen height (up to 400 dp, up to 720 dp, above). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (width == -1) return metrics.widthPixels;
        return Math.round(width * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (height == -2) {
            float screenDp = metrics.heightPixels / metrics.density;
            int dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
            return Math.round(dp * metrics.density);
        }
        return Math.round(height * metrics.density);
    }
}
