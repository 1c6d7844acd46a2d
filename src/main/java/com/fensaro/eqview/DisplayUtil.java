package com.fensaro.eqview;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for the curve's paints.
 */
public class DisplayUtil {
    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, so 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
